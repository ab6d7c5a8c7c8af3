/*
 * Server stand-in endpoints of the mall order screens: the cart, delivery addresses, goods orders
 * (create, list, pay from the buyer's "balance", delete, logistics), specialty goods of a category,
 * buying them (one order per supplier) and confirming receipt, and the order lists of the order
 * manager. Carts, addresses and orders are kept per user in the "carts", "addresses" and "orders"
 * tables; goods in "goods" (with their category catId), their sellers in "suppliers", tracking records
 * in "logistics".
 *
 * Order state as the mall/orderinfo screens know it: 0 unpaid, 1 paid (being handled), 2 shipped,
 * 3 received, 4 commented, 5 done, 6 cancelled. An unpaid order whose WeChat payment went through
 * (State.isPaid) counts as paid. The order manager's lists show it as -1 cancelled, 0 unpaid,
 * 1 waiting, 5 shipped, 3 done.
 *
 * The cart, specialty and order manager calls answer {data: {returnCode, tip, ...}} (HttpRequest.DecodeResult
 * reads the result's "data"); the others a state
 * other than 0 where the screens check one.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class OrdersApi {

    static final String HOST = "http://portal.example:8080/wifi-web/";
    static final String GOODS_ICON = "upload/goods/default.png";

    static final int DELETE_FAILED = 10001;
    static final int BAD_PARAMETER = 11008;
    static final int NO_ADDRESS = 11025;
    static final int NO_GOODS = 14002;
    static final int ORDER_FAILED = 14003;
    static final int NO_BALANCE = 14014;
    static final int NO_STOCK = 14016;

    static final int PAGE_SIZE = 10;

    static void register(final PortalServer server) {
        final State state = server.state;

        // ---- cart ----

        // the user's cart, grouped by supplier
        server.on("mall/cart/getCartList", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String userId = request.get("userId");
                if (state.find("users", "userId", userId) == null) {
                    return tip(false, "用户不存在");
                }
                Map<String, JSONObject> shops = new LinkedHashMap<String, JSONObject>();
                for (JSONObject cart : rows(state, "carts", "userId", userId)) {
                    JSONObject goods = state.find("goods", "goodsId", cart.getString("goodsId"));
                    JSONObject supplier = state.find("suppliers", "supplyId", goods.getString("supplyId"));
                    JSONObject shop = shops.get(goods.getString("supplyId"));
                    if (shop == null) {
                        shop = new JSONObject();
                        shop.put("supplyId", supplier.getIntValue("supplyId"));
                        shop.put("supplyName", supplier.getString("supplyName"));
                        shop.put("supplyPhone", supplier.getString("supplyPhone"));
                        shop.put("cartInfoVos", new JSONArray());
                        shops.put(goods.getString("supplyId"), shop);
                    }
                    JSONObject item = new JSONObject();
                    item.put("cartId", cart.getIntValue("cartId"));
                    item.put("goodsId", goods.getIntValue("goodsId"));
                    item.put("supplyId", goods.getIntValue("supplyId"));
                    item.put("iconUrl", HOST + GOODS_ICON);
                    item.put("goodsName", goods.getString("goodsName"));
                    item.put("goodsShortName", goods.getString("goodsShortName"));
                    item.put("postage", goods.getString("postage"));
                    item.put("salePrice", goods.getString("salePrice"));
                    item.put("cnt", cart.getIntValue("cnt"));
                    shop.getJSONArray("cartInfoVos").add(item);
                }
                JSONObject result = tipResult(true, "");
                result.put("cartInfoList", new ArrayList<JSONObject>(shops.values()));
                return data(result);
            }
        });

        // puts goods into the user's cart; goods already there get the count added
        server.on("mall/cart/addCart", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String userId = request.get("userId");
                JSONObject goods = state.find("goods", "goodsId", request.get("goodsId"));
                int cnt = request.data.getIntValue("cnt");
                if (state.find("users", "userId", userId) == null || goods == null || cnt < 1) {
                    return tip(false, goods == null ? "商品不存在" : "参数错误");
                }
                JSONObject cart = null;
                for (JSONObject row : rows(state, "carts", "userId", userId)) {
                    if (row.getString("goodsId").equals(goods.getString("goodsId"))) {
                        cart = row;
                    }
                }
                int total = cnt + (cart == null ? 0 : cart.getIntValue("cnt"));
                if (total > goods.getIntValue("stockCount")) {
                    return tip(false, "库存不足");
                }
                if (cart == null) {
                    cart = new JSONObject();
                    cart.put("cartId", state.newId());
                    cart.put("userId", userId);
                    cart.put("goodsId", goods.getString("goodsId"));
                    state.table("carts").add(cart);
                }
                cart.put("cnt", total);
                return tip(true, "已加入购物车");
            }
        });

        // a new count for one cart item
        server.on("mall/cart/updateCart", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONObject cart = state.find("carts", "cartId", request.get("cartId"));
                int cnt = request.data.getIntValue("cnt");
                if (cart == null || cnt < 1) {
                    return tip(false, "购物车中没有这件商品");
                }
                if (cnt > state.find("goods", "goodsId", cart.getString("goodsId")).getIntValue("stockCount")) {
                    return tip(false, "库存不足");
                }
                cart.put("cnt", cnt);
                return tip(true, "修改成功");
            }
        });

        // removes the cart items of "1,2,3"
        server.on("mall/cart/removeCart", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String cartIds = request.get("cartIds");
                int removed = 0;
                if (cartIds != null) {
                    for (String cartId : cartIds.split(",")) {
                        JSONObject cart = state.find("carts", "cartId", cartId.trim());
                        if (cart != null) {
                            state.table("carts").remove(cart);
                            removed++;
                        }
                    }
                }
                return removed == 0 ? tip(false, "购物车中没有这些商品") : tip(true, "删除成功");
            }
        });

        // empties the user's cart
        server.on("mall/cart/clearCart", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                List<JSONObject> carts = rows(state, "carts", "userId", request.get("userId"));
                if (carts.isEmpty()) {
                    return tip(false, "购物车是空的");
                }
                state.table("carts").removeAll(carts);
                return tip(true, "购物车已清空");
            }
        });

        // ---- addresses ----

        // the user's addresses, the default first; none: 11025
        server.on("ucenter/userinfo/addressList", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (JSONObject address : rows(state, "addresses", "userId", request.get("userId"))) {
                    JSONObject item = (JSONObject) address.clone();
                    item.remove("userId");
                    item.put("addressId", address.getIntValue("addressId"));
                    item.put("headAddress", headAddress(state, address));
                    list.add(item);
                }
                if (list.isEmpty()) {
                    return PortalServer.Reply.fail(NO_ADDRESS);
                }
                Collections.sort(list, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return b.getIntValue("isDefault") - a.getIntValue("isDefault");
                    }
                });
                JSONObject result = new JSONObject();
                result.put("data", list);
                return PortalServer.Reply.ok(result);
            }
        });

        // adds an address, or changes the one of addressId; a default one makes the others not default
        server.on("ucenter/userinfo/addressAdd", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String userId = request.get("userId");
                if (state.find("users", "userId", userId) == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                for (String field : new String[] {"provinceId", "cityId", "areaId", "address", "cname", "tel"}) {
                    String value = request.get(field);
                    if (value == null || value.isEmpty()) {
                        return PortalServer.Reply.fail(BAD_PARAMETER);
                    }
                }
                JSONObject address;
                String addressId = request.get("addressId");
                if (addressId != null) {
                    address = state.find("addresses", "addressId", addressId);
                    if (address == null || !userId.equals(address.getString("userId"))) {
                        return PortalServer.Reply.fail(DELETE_FAILED);
                    }
                } else {
                    address = new JSONObject();
                    address.put("addressId", state.newId());
                    address.put("userId", userId);
                    state.table("addresses").add(address);
                }
                for (String field : new String[] {"provinceId", "cityId", "areaId", "address", "cname", "tel", "zipcode"}) {
                    address.put(field, request.get(field));
                }
                boolean isDefault = "1".equals(request.get("isDefault")) || rows(state, "addresses", "userId", userId).size() == 1;
                if (isDefault) {
                    for (JSONObject other : rows(state, "addresses", "userId", userId)) {
                        other.put("isDefault", 0);
                    }
                }
                address.put("isDefault", isDefault ? 1 : 0);
                JSONObject result = new JSONObject();
                result.put("addressId", address.getIntValue("addressId"));
                return PortalServer.Reply.ok(result);
            }
        });

        server.on("ucenter/userinfo/addressDel", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONObject address = state.find("addresses", "addressId", request.get("addressId"));
                if (address == null) {
                    return PortalServer.Reply.fail(DELETE_FAILED);
                }
                state.table("addresses").remove(address);
                return PortalServer.Reply.ok(new JSONObject());
            }
        });

        // ---- goods orders (mall/orderinfo) ----

        PortalServer.Endpoint createOrder = new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                boolean physical = request.path.endsWith("/add");
                String userId = request.get("userId");
                JSONObject goods = state.find("goods", "goodsId", request.get("goodsId"));
                int count = request.data.getIntValue("goodsCount");
                if (state.find("users", "userId", userId) == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                if (goods == null) {
                    return PortalServer.Reply.fail(NO_GOODS);
                }
                if (count > goods.getIntValue("stockCount")) {
                    return PortalServer.Reply.fail(NO_STOCK);
                }
                JSONObject address = physical ? state.find("addresses", "addressId", request.get("addressId")) : null;
                double amount = request.data.getDoubleValue("amount");
                if (count < 1 || (physical && (address == null || !userId.equals(address.getString("userId"))))
                        || Math.abs(amount - goods.getDoubleValue("salePrice") * count) > 0.005) {
                    return PortalServer.Reply.fail(ORDER_FAILED);
                }
                JSONObject line = new JSONObject();
                line.put("goodsId", goods.getString("goodsId"));
                line.put("cnt", count);
                line.put("salePrice", goods.getString("salePrice"));
                JSONArray lines = new JSONArray();
                lines.add(line);
                JSONObject order = newOrder(state, userId, goods.getString("supplyId"), lines, amount, 0, address);
                order.put("remarks", request.get("remarks"));
                order.put("payType", request.get("payType"));
                takeStock(goods, count);
                JSONObject result = new JSONObject();
                result.put("data", orderInfo(state, order));
                return PortalServer.Reply.ok(result);
            }
        };
        server.on("mall/orderinfo/add", createOrder);
        server.on("mall/orderinfo/addVirtual", createOrder);

        // the user's orders, newest first, ten a page, of one state when "state" is given
        server.on("mall/orderinfo/list", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String userId = request.get("userId");
                if (state.find("users", "userId", userId) == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                String wanted = request.get("state");
                int page = Math.max(1, request.data.getIntValue("page"));
                List<JSONObject> orders = new ArrayList<JSONObject>();
                for (JSONObject order : userOrders(state, userId, "mall")) {
                    if (wanted == null || wanted.equals(String.valueOf(orderState(state, order)))) {
                        orders.add(order);
                    }
                }
                JSONArray data = new JSONArray();
                for (int i = (page - 1) * PAGE_SIZE; i < Math.min(orders.size(), page * PAGE_SIZE); i++) {
                    data.add(orderInfo(state, orders.get(i)));
                }
                JSONObject pageBean = new JSONObject();
                pageBean.put("pageNo", String.valueOf(page));
                pageBean.put("total", String.valueOf(orders.size()));
                JSONObject result = new JSONObject();
                result.put("data", data);
                result.put("page", pageBean);
                result.put("message", data.size() < PAGE_SIZE ? "完毕" : "");
                return PortalServer.Reply.ok(result);
            }
        });

        // pays an unpaid order from the buyer's balance: it moves to state 1 and the balance drops by its
        // amount; a balance short of it is refused (NO_BALANCE) and the order stays unpaid
        server.on("mall/orderinfo/pay", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONObject order = state.find("orders", "orderId", request.get("orderId"));
                if (order == null || orderState(state, order) != 0) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                JSONObject buyer = state.find("users", "userId", order.getString("userId"));
                BigDecimal left = EarnApi.money(buyer.getString("balance")).subtract(new BigDecimal(order.getString("amount")));
                if (left.signum() < 0) {
                    return PortalServer.Reply.fail(NO_BALANCE);
                }
                buyer.put("balance", left.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
                order.put("state", 1);
                JSONObject result = new JSONObject();
                result.put("data", orderInfo(state, order));
                return PortalServer.Reply.ok(result);
            }
        });

        server.on("mall/orderinfo/del", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONObject order = state.find("orders", "orderId", request.get("orderId"));
                if (order == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                state.table("orders").remove(order);
                JSONObject result = new JSONObject();
                result.put("orderId", order.getString("orderId"));
                return PortalServer.Reply.ok(result);
            }
        });

        // the tracking records of a shipment; errcode -1 when the company and code are not known
        server.on("mall/querylogistics", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String company = request.get("logisticsCompany");
                String code = request.get("logisticsCode");
                if (company == null || code == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                JSONObject query = new JSONObject();
                JSONObject shipment = state.find("logistics", "logisticsCode", code);
                if (shipment == null || !company.equals(shipment.getString("logisticsCompany"))) {
                    query.put("errcode", "-1");
                } else {
                    query.put("errcode", "0");
                    JSONObject ems = new JSONObject();
                    ems.put("num", code);
                    query.put("ems_info", ems);
                    JSONObject track = new JSONObject();
                    track.put("data", shipment.getJSONArray("track"));
                    query.put("track_data", track);
                }
                JSONObject result = new JSONObject();
                result.put("data", query);
                return PortalServer.Reply.ok(result);
            }
        });

        // ---- specialty goods ----

        // the goods of a category (0: all)
        server.on("mall/shop/getShopGoodsInfo", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String catId = request.get("catId");
                JSONArray goodsList = new JSONArray();
                for (Object row : state.table("goods")) {
                    JSONObject goods = (JSONObject) row;
                    if (catId == null || "0".equals(catId) || catId.equals(goods.getString("catId"))) {
                        goodsList.add(goodsItem(goods));
                    }
                }
                JSONObject result = tipResult(true, "");
                result.put("goodsList", goodsList);
                return data(result);
            }
        });

        server.on("mall/goodsinfo/getGoodsInfoById", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONObject goods = state.find("goods", "goodsId", request.get("goodsId"));
                if (goods == null) {
                    return tip(false, "商品不存在");
                }
                JSONObject info = goodsItem(goods);
                JSONObject supplier = state.find("suppliers", "supplyId", goods.getString("supplyId"));
                info.put("supplyId", supplier.getIntValue("supplyId"));
                info.put("supplyName", supplier.getString("supplyName"));
                info.put("content", goods.getString("content"));
                JSONObject result = tipResult(true, "");
                result.put("goodsInfo", info);
                return data(result);
            }
        });

        // buys goods to an address: one unpaid order per supplier, the goods leave the user's cart
        server.on("mall/order/buyGoods", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String userId = request.get("userId");
                JSONObject address = state.find("addresses", "addressId", request.get("addressId"));
                JSONArray shoppings = request.data.getJSONArray("shoppings");
                if (state.find("users", "userId", userId) == null) {
                    return tip(false, "用户不存在");
                }
                if (address == null || !userId.equals(address.getString("userId"))) {
                    return tip(false, "请选择收货地址");
                }
                if (shoppings == null || shoppings.isEmpty()) {
                    return tip(false, "没有要购买的商品");
                }
                for (Object item : shoppings) {
                    JSONObject shopping = (JSONObject) item;
                    double amount = 0;
                    JSONArray infos = shopping.getJSONArray("goodsInfos");
                    if (infos == null || infos.isEmpty()) {
                        return tip(false, "没有要购买的商品");
                    }
                    for (Object info : infos) {
                        JSONObject line = (JSONObject) info;
                        JSONObject goods = state.find("goods", "goodsId", line.getString("goodsId"));
                        int cnt = line.getIntValue("cnt");
                        if (goods == null || !goods.getString("supplyId").equals(shopping.getString("supplyId")) || cnt < 1) {
                            return tip(false, "商品不存在");
                        }
                        if (cnt > goods.getIntValue("stockCount")) {
                            return tip(false, goods.getString("goodsName") + "库存不足");
                        }
                        amount += (goods.getDoubleValue("salePrice") + goods.getDoubleValue("postage")) * cnt;
                    }
                    if (Math.abs(amount - shopping.getDoubleValue("amount")) > 0.005) {
                        return tip(false, "订单金额有误");
                    }
                }
                JSONArray orderList = new JSONArray();
                for (Object item : shoppings) {
                    JSONObject shopping = (JSONObject) item;
                    JSONArray lines = new JSONArray();
                    double postage = 0;
                    for (Object info : shopping.getJSONArray("goodsInfos")) {
                        JSONObject goods = state.find("goods", "goodsId", ((JSONObject) info).getString("goodsId"));
                        int cnt = ((JSONObject) info).getIntValue("cnt");
                        JSONObject line = new JSONObject();
                        line.put("goodsId", goods.getString("goodsId"));
                        line.put("cnt", cnt);
                        line.put("salePrice", goods.getString("salePrice"));
                        lines.add(line);
                        postage += goods.getDoubleValue("postage") * cnt;
                        takeStock(goods, cnt);
                        for (JSONObject cart : rows(state, "carts", "userId", userId)) {
                            if (cart.getString("goodsId").equals(goods.getString("goodsId"))) {
                                state.table("carts").remove(cart);
                            }
                        }
                    }
                    JSONObject order = newOrder(state, userId, shopping.getString("supplyId"), lines,
                            shopping.getDoubleValue("amount"), postage, address);
                    JSONObject flowCode = new JSONObject();
                    flowCode.put("flowCode", order.getString("flowCode"));
                    orderList.add(flowCode);
                }
                JSONObject result = tipResult(true, "下单成功");
                result.put("orderList", orderList);
                return data(result);
            }
        });

        // the user's orders of the flow codes given in orderList
        server.on("mall/order/getOrderList", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String userId = request.get("userId");
                JSONArray wanted = request.data.getJSONArray("orderList");
                JSONArray orderList = new JSONArray();
                for (int i = 0; wanted != null && i < wanted.size(); i++) {
                    JSONObject order = state.find("orders", "flowCode", wanted.getJSONObject(i).getString("flowCode"));
                    if (order == null || !order.getString("userId").equals(userId)) {
                        continue;
                    }
                    JSONObject item = new JSONObject();
                    item.put("flowCode", order.getString("flowCode"));
                    item.put("shopName", state.find("suppliers", "supplyId", order.getString("supplyId")).getString("supplyName"));
                    item.put("orderState", listState(orderState(state, order)));
                    item.put("postage", order.getDoubleValue("postage"));
                    item.put("amount", order.getDoubleValue("amount"));
                    JSONArray goodsList = new JSONArray();
                    int cnt = 0;
                    for (Object line : order.getJSONArray("goods")) {
                        JSONObject goods = state.find("goods", "goodsId", ((JSONObject) line).getString("goodsId"));
                        JSONObject entry = new JSONObject();
                        entry.put("goodsId", goods.getIntValue("goodsId"));
                        entry.put("iconUrl", HOST + GOODS_ICON);
                        entry.put("goodsName", goods.getString("goodsName"));
                        entry.put("salePrice", ((JSONObject) line).getDoubleValue("salePrice"));
                        entry.put("cnt", ((JSONObject) line).getIntValue("cnt"));
                        cnt += ((JSONObject) line).getIntValue("cnt");
                        goodsList.add(entry);
                    }
                    item.put("cnt", cnt);
                    item.put("goodsList", goodsList);
                    orderList.add(item);
                }
                if (orderList.isEmpty()) {
                    return tip(false, "订单不存在");
                }
                JSONObject result = tipResult(true, "");
                result.put("orderList", orderList);
                return data(result);
            }
        });

        // a shipped order of the user has arrived
        server.on("mall/order/confirmReceipt", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONObject order = state.find("orders", "flowCode", request.get("flowCode"));
                if (order == null || !order.getString("userId").equals(request.get("userId"))) {
                    return tip(false, "订单不存在");
                }
                if (orderState(state, order) != 2) {
                    return tip(false, "订单还未发货");
                }
                order.put("state", 3);
                return tip(true, "已确认收货");
            }
        });

        // ---- the order manager ----

        // the user's orders of a type (mall, hotel, scenic_ticket): state "0" unpaid, "1" not finished, "2" finished
        server.on("order/info/getUserOrderList", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String userId = request.get("userId");
                String orderType = request.get("orderType");
                if (state.find("users", "userId", userId) == null || orderType == null) {
                    return tip(false, "参数错误");
                }
                String tab = request.get("state");
                int pageSize = request.data.getIntValue("pageSize") > 0 ? request.data.getIntValue("pageSize") : PAGE_SIZE;
                int pageNo = Math.max(1, request.data.getIntValue("pageNo"));
                List<JSONObject> items = new ArrayList<JSONObject>();
                if ("hotel".equals(orderType)) {
                    for (JSONObject order : rows(state, "hotelOrders", "userId", userId)) {
                        JSONObject item = new JSONObject();
                        int rooms = 0;
                        for (Object room : order.getJSONArray("roomList")) {
                            rooms += ((JSONObject) room).getIntValue("roomCount");
                        }
                        item.put("NAME", order.getString("hotelName"));
                        item.put("amount", order.getString("amount"));
                        item.put("cnt", rooms);
                        item.put("flowCode", order.getString("flowCode"));
                        item.put("iconUrl", order.getString("hotelImg"));
                        item.put("orderState", state.isPaid(order.getString("flowCode")) ? 1 : 0);
                        item.put("orderType", orderType);
                        item.put("subtitle", order.getString("address"));
                        item.put("typeCount", order.getJSONArray("roomList").size());
                        items.add(item);
                    }
                    Collections.reverse(items);
                } else {
                    for (JSONObject order : userOrders(state, userId, orderType)) {
                        JSONObject first = order.getJSONArray("goods").getJSONObject(0);
                        JSONObject goods = state.find("goods", "goodsId", first.getString("goodsId"));
                        JSONObject item = new JSONObject();
                        item.put("NAME", goods.getString("goodsName"));
                        item.put("amount", order.getString("amount"));
                        item.put("cnt", first.getIntValue("cnt"));
                        item.put("flowCode", order.getString("flowCode"));
                        item.put("iconUrl", HOST + GOODS_ICON);
                        item.put("orderState", listState(orderState(state, order)));
                        item.put("orderType", orderType);
                        item.put("subtitle", goods.getString("subTitle"));
                        item.put("typeCount", order.getJSONArray("goods").size());
                        items.add(item);
                    }
                }
                JSONArray orderList = new JSONArray();
                int skipped = 0;
                for (JSONObject item : items) {
                    int listState = item.getIntValue("orderState");
                    boolean inTab = tab == null
                            || ("0".equals(tab) && listState == 0)
                            || ("1".equals(tab) && (listState == 1 || listState == 5))
                            || ("2".equals(tab) && (listState == 3 || listState == 4 || listState == -1));
                    if (inTab && skipped++ >= (pageNo - 1) * pageSize && orderList.size() < pageSize) {
                        orderList.add(item);
                    }
                }
                JSONObject result = tipResult(true, "");
                result.put("orderList", orderList);
                return data(result);
            }
        });
    }

    /** the state of an order: an unpaid one that WeChat reports paid counts as paid */
    static int orderState(State state, JSONObject order) {
        int value = order.getIntValue("state");
        return value == 0 && state.isPaid(order.getString("flowCode")) ? 1 : value;
    }

    /** the order manager's state of an order */
    static int listState(int orderState) {
        switch (orderState) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 5;
            case 6:
                return -1;
            default:
                return 3;
        }
    }

    static JSONObject newOrder(State state, String userId, String supplyId, JSONArray lines, double amount,
            double postage, JSONObject address) {
        JSONObject order = new JSONObject();
        String id = state.newId();
        order.put("orderId", id);
        order.put("flowCode", "M" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + id);
        order.put("userId", userId);
        order.put("orderType", "mall");
        order.put("supplyId", supplyId);
        order.put("state", 0);
        order.put("amount", money(amount));
        order.put("postage", money(postage));
        order.put("goods", lines);
        if (address != null) {
            order.put("cname", address.getString("cname"));
            order.put("tel", address.getString("tel"));
            order.put("address", headAddress(state, address) + " " + address.getString("address"));
        }
        order.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        state.table("orders").add(order);
        return order;
    }

    /** an order as OrderInfo reads it, with the goods of its first line */
    static JSONObject orderInfo(State state, JSONObject order) {
        JSONObject info = new JSONObject();
        for (String field : new String[] {"orderId", "flowCode", "amount", "cname", "tel", "address", "remarks",
                "logisticsCode", "logisticsCompany", "logisticsName"}) {
            info.put(field, order.getString(field));
        }
        info.put("state", String.valueOf(orderState(state, order)));
        JSONObject first = order.getJSONArray("goods").getJSONObject(0);
        info.put("goodsCount", first.getString("cnt"));
        JSONObject goods = state.find("goods", "goodsId", first.getString("goodsId"));
        JSONObject goodsInfo = new JSONObject();
        for (String field : new String[] {"goodsId", "goodsName", "subTitle", "marketPrice", "exchangeType"}) {
            goodsInfo.put(field, goods.getString(field));
        }
        goodsInfo.put("salePrice", first.getString("salePrice"));
        goodsInfo.put("iconUrl", HOST + GOODS_ICON);
        goodsInfo.put("mallGoodsCount", count(goods));
        info.put("goodsInfo", goodsInfo);
        return info;
    }

    /** a good as the specialty screens read it */
    static JSONObject goodsItem(JSONObject goods) {
        JSONObject item = new JSONObject();
        item.put("goodsId", goods.getIntValue("goodsId"));
        item.put("goodsName", goods.getString("goodsName"));
        item.put("subTitle", goods.getString("subTitle"));
        item.put("iconUrl", HOST + GOODS_ICON);
        item.put("salePrice", goods.getString("salePrice"));
        item.put("unit", goods.getString("unit"));
        item.put("postage", goods.getString("postage"));
        item.put("mallGoodsCount", count(goods));
        return item;
    }

    static JSONObject count(JSONObject goods) {
        JSONObject count = new JSONObject();
        count.put("goodsId", goods.getIntValue("goodsId"));
        count.put("commentCount", goods.getIntValue("commentCount"));
        count.put("hitCount", goods.getIntValue("hitCount"));
        count.put("saleCount", goods.getIntValue("saleCount"));
        count.put("score", goods.getIntValue("score"));
        count.put("stockCount", goods.getIntValue("stockCount"));
        return count;
    }

    static void takeStock(JSONObject goods, int count) {
        goods.put("stockCount", goods.getIntValue("stockCount") - count);
        goods.put("saleCount", goods.getIntValue("saleCount") + count);
    }

    /** "province-city-area" of an address, from the "cities" table */
    static String headAddress(State state, JSONObject address) {
        StringBuilder sb = new StringBuilder();
        for (String field : new String[] {"provinceId", "cityId", "areaId"}) {
            JSONObject city = state.find("cities", "cityId", address.getString(field));
            sb.append(sb.length() == 0 ? "" : "-").append(city == null ? "" : city.getString("cityName"));
        }
        return sb.toString();
    }

    /** the user's orders of a type, newest first */
    static List<JSONObject> userOrders(State state, String userId, String orderType) {
        List<JSONObject> orders = new ArrayList<JSONObject>();
        for (JSONObject order : rows(state, "orders", "userId", userId)) {
            if (orderType.equals(order.getString("orderType"))) {
                orders.add(order);
            }
        }
        Collections.sort(orders, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("orderId"), a.getLongValue("orderId"));
            }
        });
        return orders;
    }

    static List<JSONObject> rows(State state, String table, String field, String value) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Iterator<Object> it = state.table(table).iterator(); it.hasNext(); ) {
            JSONObject row = (JSONObject) it.next();
            if (value != null && value.equals(row.getString(field))) {
                rows.add(row);
            }
        }
        return rows;
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    static JSONObject tipResult(boolean returnCode, String tip) {
        JSONObject result = new JSONObject();
        result.put("returnCode", returnCode);
        result.put("tip", tip);
        return result;
    }

    static PortalServer.Reply tip(boolean returnCode, String tip) {
        return data(tipResult(returnCode, tip));
    }

    /** a result as HttpRequest.DecodeResult reads it: in the result's own "data" */
    static PortalServer.Reply data(JSONObject result) {
        JSONObject wrapped = new JSONObject();
        wrapped.put("data", result);
        return PortalServer.Reply.ok(wrapped);
    }
}
