/*
 * Server stand-in endpoints of the WiFi screens: the hotspots near a position (seed table "hotspots"),
 * the shops a hotspot's provider offers (the hotels near its hotspots), the invitation a user builds on
 * the hotspot he joined, and the portal verification's part on the server: the app settings with the
 * portal addresses ("wifiAuth") and a fresh portal token for the user ("wifiTokens", with the phone's ip
 * from the request's click part). The portal's own exchange is HotspotGateway's.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

class WifiApi {

    static final int USER_NOT_FOUND = 11002;
    static final int BAD_PARAMETER = 11008;

    /** hotspots farther than this from the position asked about are not listed */
    static final double NEAR_METRES = 5000;
    /** a provider's shops: the hotels this near one of its hotspots */
    static final double SHOP_METRES = 2000;

    static void register(final PortalServer server) {
        final State state = server.state;

        // the portal addresses (wifi_auth_list), whether the user is in a team, the home page's modules
        server.on("app/AppSetting", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String userId = request.get("userId");
                JSONObject result = new JSONObject();
                result.put("wifi_auth_list", state.table("wifiAuth"));
                result.put("isJoinGroup", state.find("groupMembers", "userId", userId) != null ? 1 : 0);
                result.put("mainPageModelList", state.table("mainPageModels"));
                return PortalServer.Reply.ok(result);
            }
        });

        // a new portal token for the user, kept with the ip the phone has on the hotspot
        server.on("ucenter/userinfo/token", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) throws Exception {
                String userId = request.get("userId");
                if (state.find("users", "userId", userId) == null) {
                    return PortalServer.Reply.fail(USER_NOT_FOUND);
                }
                JSONObject row = state.find("wifiTokens", "userId", userId);
                if (row == null) {
                    row = new JSONObject();
                    row.put("userId", userId);
                    state.table("wifiTokens").add(row);
                }
                row.put("token", UUID.randomUUID().toString().replace("-", ""));
                row.put("ip", click(request.form).getString("ip"));
                JSONObject token = new JSONObject();
                token.put("userId", userId);
                token.put("token", row.getString("token"));
                JSONObject result = new JSONObject();
                result.put("token", token);
                return PortalServer.Reply.ok(result);
            }
        });

        // the hotspots within NEAR_METRES of lat/lon, nearest first, a page of "page" rows
        server.on("hotspot/ap/getApListByGPS", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                final double lat = number(request.get("lat"));
                final double lon = number(request.get("lon"));
                List<JSONObject> near = new ArrayList<JSONObject>();
                for (Object row : state.table("hotspots")) {
                    JSONObject ap = (JSONObject) row;
                    if (ScenicApi.metres(lat, lon, ap.getDoubleValue("lat"), ap.getDoubleValue("lon")) <= NEAR_METRES) {
                        near.add(ap);
                    }
                }
                Collections.sort(near, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return Double.compare(ScenicApi.metres(lat, lon, a.getDoubleValue("lat"), a.getDoubleValue("lon")),
                                ScenicApi.metres(lat, lon, b.getDoubleValue("lat"), b.getDoubleValue("lon")));
                    }
                });
                JSONArray data = new JSONArray();
                for (JSONObject ap : page(near, request)) {
                    JSONObject item = new JSONObject();
                    for (String field : new String[]{"apId", "ssid", "apPwd", "apName", "supplyId", "supplyName"}) {
                        item.put(field, ap.getString(field));
                    }
                    item.put("distance", ScenicApi.distanceText(
                            ScenicApi.metres(lat, lon, ap.getDoubleValue("lat"), ap.getDoubleValue("lon"))));
                    data.add(item);
                }
                JSONObject result = new JSONObject();
                result.put("data", data);
                return PortalServer.Reply.ok(result);
            }
        });

        // what a hotspot's provider offers: the hotels near any of its hotspots
        server.on("hotspot/ap/getSupplyListByAp", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String supplyId = request.get("supplyId");
                List<JSONObject> shops = new ArrayList<JSONObject>();
                for (Object hotelRow : state.table("hotels")) {
                    JSONObject hotel = (JSONObject) hotelRow;
                    for (Object apRow : state.table("hotspots")) {
                        JSONObject ap = (JSONObject) apRow;
                        if (ap.getString("supplyId").equals(supplyId) && ScenicApi.metres(ap.getDoubleValue("lat"),
                                ap.getDoubleValue("lon"), hotel.getDoubleValue("lat"), hotel.getDoubleValue("lon")) <= SHOP_METRES) {
                            JSONObject shop = new JSONObject();
                            shop.put("Id", hotel.getIntValue("hotelId"));
                            shop.put("supplyImg", hotel.getString("hotelImg"));
                            shop.put("supplyName", hotel.getString("hotelName"));
                            shop.put("supplyType", "酒店");
                            shops.add(shop);
                            break;
                        }
                    }
                }
                JSONObject result = new JSONObject();
                result.put("data", new JSONArray(new ArrayList<Object>(page(shops, request))));
                return PortalServer.Reply.ok(result);
            }
        });

        // the user invites friends to the hotspot he joined (ssid and the hotspot's mac): one per user and hotspot
        server.on("ucenter/userinfo/buildInvite", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String userId = request.get("userId");
                String ssid = request.get("ssid");
                String mac = request.get("mac");
                JSONObject result = new JSONObject();
                if (state.find("users", "userId", userId) == null) {
                    return PortalServer.Reply.fail(USER_NOT_FOUND);
                }
                JSONObject ap = null;
                for (Object row : state.table("hotspots")) {
                    JSONObject candidate = (JSONObject) row;
                    if (candidate.getString("ssid").equals(ssid) && candidate.getString("mac").equalsIgnoreCase(String.valueOf(mac))) {
                        ap = candidate;
                    }
                }
                if (ap == null) {
                    result.put("state", 1);
                    result.put("message", ssid + "不是合作热点");
                    return PortalServer.Reply.ok(result);
                }
                JSONObject invite = null;
                for (Object row : state.table("hotspotInvites")) {
                    JSONObject candidate = (JSONObject) row;
                    if (candidate.getString("userId").equals(userId) && candidate.getString("apId").equals(ap.getString("apId"))) {
                        invite = candidate;
                    }
                }
                if (invite == null) {
                    invite = new JSONObject();
                    invite.put("inviteId", state.newId());
                    invite.put("userId", userId);
                    invite.put("apId", ap.getString("apId"));
                    invite.put("ssid", ssid);
                    state.table("hotspotInvites").add(invite);
                }
                result.put("state", 0);
                result.put("message", "已邀请好友连接" + ssid);
                return PortalServer.Reply.ok(result);
            }
        });
    }

    /** the "click" part (the phone's info) of a protocol request, empty when there is none */
    static JSONObject click(Map<String, String> form) throws Exception {
        String data = form.get("data");
        if (data == null || form.get("time") == null || form.get("dl") == null) {
            return new JSONObject();
        }
        String seed = String.valueOf(Long.parseLong(form.get("time")) + Integer.parseInt(form.get("dl")));
        JSONObject json = JSON.parseObject(PortalServer.aes(Cipher.DECRYPT_MODE, URLDecoder.decode(data, "utf-8"), seed));
        JSONObject click = json.getJSONObject("click");
        return click != null ? click : new JSONObject();
    }

    private static List<JSONObject> page(List<JSONObject> rows, PortalServer.Request request) {
        int size = (int) number(request.get("page"));
        int from = (int) number(request.get("pageNo")) * Math.max(size, 0);
        if (size <= 0 || from >= rows.size()) {
            return new ArrayList<JSONObject>();
        }
        return rows.subList(from, Math.min(from + size, rows.size()));
    }

    private static double number(String text) {
        try {
            return text == null ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
