/*
 * Server stand-in endpoints of the mall's shop screens: the shop's ad banner (ads of a place, their
 * pictures), goods categories, the goods of a category, the search by name, a good's detail, and the
 * goods each user follows. Goods live in the "goods" table (shared with OrdersApi, their pictures are
 * its placeholder), categories in "goodsCategories", follows in "follows" (focusId, userId, goodsId).
 * The new goods screen's ads come from EarnApi's "ad/adinfo/list".
 *
 * List results are {data: [...], page: {pageNo, total}, message}, the screens reading the result's
 * "data"; a good's detail is {data: good} (no data when there is no such good); following or unfollowing
 * answers {data: {focusId}}.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class GoodsApi {

    static final int AD_PARAMETER = 11001;
    static final int NO_USER = 11002;
    static final int BAD_PARAMETER = 11008;

    static final int PAGE_SIZE = 10;
    static final int BANNER_SIZE = 5;

    static final String PICTURE = OrdersApi.HOST + OrdersApi.GOODS_ICON;

    static void register(final PortalServer server) {
        final State state = server.state;

        // the ads of a place (1002 the index's banner, 1003 the shop's), at most pageSize
        server.on("ad/adinfo/place/list", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String placeId = request.get("placeId");
                if (placeId == null) {
                    return PortalServer.Reply.fail(AD_PARAMETER);
                }
                int size = request.data.getIntValue("pageSize") > 0 ? request.data.getIntValue("pageSize") : BANNER_SIZE;
                JSONArray ads = new JSONArray();
                for (Object row : state.table("ads")) {
                    JSONObject ad = (JSONObject) row;
                    if (placeId.equals(ad.getString("placeId")) && ads.size() < size) {
                        JSONObject view = (JSONObject) ad.clone();
                        view.remove("downloadUrl");
                        ads.add(view);
                    }
                }
                JSONObject result = new JSONObject();
                result.put("data", ads);
                return PortalServer.Reply.ok(result);
            }
        });

        // an ad's picture, asked for with the viewer's phone info and {userId, adId}
        server.on("ad/adinfo/showAdImg", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                if (state.find("ads", "adId", request.get("adId")) == null) {
                    return PortalServer.Reply.fail(AD_PARAMETER);
                }
                return PortalServer.placeholder();
            }
        });

        // the categories of a state (0: shown)
        server.on("mall/category/list", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String wanted = request.get("state");
                if (wanted == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                JSONArray categories = new JSONArray();
                for (Object row : state.table("goodsCategories")) {
                    JSONObject category = (JSONObject) row;
                    if (wanted.equals(category.getString("state"))) {
                        JSONObject item = new JSONObject();
                        item.put("catId", category.getString("catId"));
                        item.put("catName", category.getString("catName"));
                        categories.add(item);
                    }
                }
                JSONObject result = new JSONObject();
                result.put("data", categories);
                result.put("message", "");
                return PortalServer.Reply.ok(result);
            }
        });

        // the goods of a category, ten a page
        server.on("mall/category/goodsInfos", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String catId = request.get("catId");
                String pageText = request.get("page");
                if (catId == null || pageText == null || !pageText.matches("\\d+")) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                List<JSONObject> goods = new ArrayList<JSONObject>();
                for (Object row : state.table("goods")) {
                    if (catId.equals(((JSONObject) row).getString("catId"))) {
                        goods.add((JSONObject) row);
                    }
                }
                return PortalServer.Reply.ok(page(goods, Integer.parseInt(pageText)));
            }
        });

        // the goods whose names hold every one of the words (split at blanks), ten a page
        server.on("mall/goodsinfo/list", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String words = request.get("goodsName");
                String pageText = request.get("page");
                if (words == null || pageText == null || !pageText.matches("\\d+")) {
                    return PortalServer.Reply.fail(AD_PARAMETER);
                }
                List<JSONObject> goods = new ArrayList<JSONObject>();
                for (Object row : state.table("goods")) {
                    String name = ((JSONObject) row).getString("goodsName");
                    boolean holds = true;
                    for (String word : words.trim().split("\\s+")) {
                        holds &= name.contains(word);
                    }
                    if (holds) {
                        goods.add((JSONObject) row);
                    }
                }
                return PortalServer.Reply.ok(page(goods, Integer.parseInt(pageText)));
            }
        });

        // a good's detail with its pictures, whether the user follows it and the user's default address;
        // each look counts as a hit
        server.on("mall/goodsinfo/show", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String goodsId = request.get("goodsId");
                if (goodsId == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                JSONObject result = new JSONObject();
                JSONObject goods = state.find("goods", "goodsId", goodsId);
                if (goods == null) {
                    return PortalServer.Reply.ok(result);
                }
                goods.put("hitCount", goods.getIntValue("hitCount") + 1);
                String userId = request.get("userId");
                JSONObject detail = goodsView(goods);
                detail.put("images", new String[] {PICTURE, PICTURE});
                JSONObject content = new JSONObject();
                content.put("content", goods.getString("content"));
                detail.put("mallGoodsContent", content);
                JSONArray files = new JSONArray();
                JSONObject file = new JSONObject();
                file.put("filePath", PICTURE);
                files.add(file);
                detail.put("mallGoodsFileSet", files);
                JSONObject follow = follow(state, userId, goodsId);
                detail.put("isFocus", follow == null ? 0 : 1);
                detail.put("focusId", follow == null ? null : follow.getString("focusId"));
                JSONArray addresses = new JSONArray();
                for (JSONObject address : OrdersApi.rows(state, "addresses", "userId", userId)) {
                    if (address.getIntValue("isDefault") == 1) {
                        JSONObject item = (JSONObject) address.clone();
                        item.remove("userId");
                        item.put("addressId", address.getIntValue("addressId"));
                        item.put("headAddress", OrdersApi.headAddress(state, address));
                        addresses.add(item);
                    }
                }
                detail.put("defaultAddress", addresses);
                result.put("data", detail);
                return PortalServer.Reply.ok(result);
            }
        });

        // the user follows a good (following it again keeps the one follow)
        server.on("ucenter/userinfo/collectGoods", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String userId = request.get("userId");
                String goodsId = request.get("goodsId");
                if (state.find("users", "userId", userId) == null) {
                    return PortalServer.Reply.fail(NO_USER);
                }
                if (state.find("goods", "goodsId", goodsId) == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                JSONObject follow = follow(state, userId, goodsId);
                if (follow == null) {
                    follow = new JSONObject();
                    follow.put("focusId", state.newId());
                    follow.put("userId", userId);
                    follow.put("goodsId", goodsId);
                    follow.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
                    state.table("follows").add(follow);
                }
                return focus(follow.getString("focusId"));
            }
        });

        // the user stops following (the follow of focusId must be the user's)
        server.on("ucenter/userinfo/removeCollectGoods", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String userId = request.get("userId");
                JSONObject follow = state.find("follows", "focusId", request.get("focusId"));
                if (follow == null || userId == null || !userId.equals(follow.getString("userId"))) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                state.table("follows").remove(follow);
                return focus(follow.getString("focusId"));
            }
        });

        // the goods the user follows, newest follow first, with their focusId; pageNo the page, page its size
        server.on("ucenter/userinfo/loadCollectGoodsListByUserId", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String userId = request.get("userId");
                if (userId == null || !String.valueOf(request.get("pageNo")).matches("\\d+")) {
                    return PortalServer.Reply.fail(AD_PARAMETER);
                }
                if (state.find("users", "userId", userId) == null) {
                    return PortalServer.Reply.fail(NO_USER);
                }
                int pageNo = Integer.parseInt(request.get("pageNo"));
                int size = request.data.getIntValue("page") > 0 ? request.data.getIntValue("page") : PAGE_SIZE;
                List<JSONObject> follows = OrdersApi.rows(state, "follows", "userId", userId);
                JSONArray data = new JSONArray();
                for (int i = follows.size() - 1 - (pageNo - 1) * size; i >= 0 && i > follows.size() - 1 - pageNo * size; i--) {
                    JSONObject follow = follows.get(i);
                    JSONObject goods = goodsView(state.find("goods", "goodsId", follow.getString("goodsId")));
                    goods.put("focusId", follow.getString("focusId"));
                    goods.put("isFocus", 1);
                    data.add(goods);
                }
                JSONObject result = new JSONObject();
                result.put("data", data);
                result.put("message", "");
                return PortalServer.Reply.ok(result);
            }
        });
    }

    /** the user's follow of a good, or null */
    static JSONObject follow(State state, String userId, String goodsId) {
        for (JSONObject follow : OrdersApi.rows(state, "follows", "userId", userId)) {
            if (follow.getString("goodsId").equals(goodsId)) {
                return follow;
            }
        }
        return null;
    }

    static PortalServer.Reply focus(String focusId) {
        JSONObject focus = new JSONObject();
        focus.put("focusId", focusId);
        JSONObject result = new JSONObject();
        result.put("data", focus);
        return PortalServer.Reply.ok(result);
    }

    /** a good as the shop's lists read it (GoodsInfo) */
    static JSONObject goodsView(JSONObject goods) {
        JSONObject view = new JSONObject();
        for (String field : new String[] {"goodsId", "goodsName", "subTitle", "salePrice", "marketPrice", "exchangeType"}) {
            view.put(field, goods.getString(field));
        }
        view.put("iconUrl", PICTURE);
        view.put("mallGoodsCount", OrdersApi.count(goods));
        return view;
    }

    /** one page (from 1) of goods, with the page's number and the number of all goods */
    static JSONObject page(List<JSONObject> goods, int pageNo) {
        JSONArray data = new JSONArray();
        for (int i = (pageNo - 1) * PAGE_SIZE; i >= 0 && i < goods.size() && i < pageNo * PAGE_SIZE; i++) {
            data.add(goodsView(goods.get(i)));
        }
        JSONObject page = new JSONObject();
        page.put("pageNo", String.valueOf(pageNo));
        page.put("total", String.valueOf(goods.size()));
        JSONObject result = new JSONObject();
        result.put("data", data);
        result.put("page", page);
        result.put("message", data.size() < PAGE_SIZE ? "完毕" : "");
        return result;
    }
}
