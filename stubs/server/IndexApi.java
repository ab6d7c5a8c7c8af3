/*
 * Server stand-in endpoints of the index, notices and version check: the user's earnings (balance and
 * score from the users row, today's and all-time income summed from the "incomes" records), the notice
 * list ("publishes", newest first, a page at a time) and a notice's detail (each read counts one click),
 * the newest app version of an OS ("appVersions"; a request from that version or a later one is told it
 * is up to date) and that version's package, a small file; and, for the index's "附近酒店" (senicList with
 * type 1, served by ScenicApi), the hotels as spots. The index's other calls are served where
 * their screens' stages put them: appSetting (WifiApi, with the "mainPageModels" table), adList (GoodsApi),
 * senicList (ScenicApi), senicGps (TravelApi), userInfo (AccountApi).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class IndexApi {

    static final int BAD_PARAMETER = 11008;
    static final int NO_USER = 11002;
    /** the version asked about is the newest (CheckVersionActivity: "已是最新版本") */
    static final int NEWEST = 10011;

    static void register(final PortalServer server) {
        final State state = server.state;

        // the index's earnings panel
        server.on("ucenter/userinfo/loadUserAccount", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONObject user = state.find("users", "userId", request.get("userId"));
                if (user == null) {
                    return PortalServer.Reply.fail(NO_USER);
                }
                String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
                BigDecimal todayIncome = BigDecimal.ZERO;
                BigDecimal totalIncome = BigDecimal.ZERO;
                for (Object row : state.table("incomes")) {
                    JSONObject income = (JSONObject) row;
                    if (!user.getString("userId").equals(income.getString("userId")) || income.getIntValue("cashType") != 1) {
                        continue;
                    }
                    BigDecimal cash = new BigDecimal(income.getString("cash"));
                    totalIncome = totalIncome.add(cash);
                    if (String.valueOf(income.getString("cashTime")).startsWith(today)) {
                        todayIncome = todayIncome.add(cash);
                    }
                }
                JSONObject data = new JSONObject();
                data.put("balance", money(user.getString("balance")));
                data.put("score", user.getString("score") != null ? user.getString("score") : "0");
                data.put("todayIncome", todayIncome.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
                data.put("totalIncome", totalIncome.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
                JSONObject result = new JSONObject();
                result.put("data", data);
                result.put("message", "");
                return PortalServer.Reply.ok(result);
            }
        });

        // notices, newest first; returnCode false for a page that can't be read
        server.on("publish/info/getPublishList", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                Integer size = whole(request.get("pageSize"));
                Integer pageNo = whole(request.get("pageNo"));
                if (size == null || pageNo == null || size < 1 || pageNo < 1) {
                    return PortalServer.Reply.ok(PortalServer.wrap(notice(false, "参数传递错误")));
                }
                List<JSONObject> all = new ArrayList<JSONObject>();
                for (Object row : state.table("publishes")) {
                    all.add((JSONObject) row);
                }
                Collections.sort(all, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return b.getString("create_time").compareTo(a.getString("create_time"));
                    }
                });
                JSONArray page = new JSONArray();
                for (int i = (pageNo - 1) * size; i < all.size() && i < pageNo * size; i++) {
                    JSONObject item = (JSONObject) all.get(i).clone();
                    item.remove("content");
                    page.add(item);
                }
                JSONObject data = notice(true, "");
                data.put("publishList", page);
                return PortalServer.Reply.ok(PortalServer.wrap(data));
            }
        });

        // a notice with its text; the read is counted
        server.on("publish/info/getPublishDetail", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONObject publish = state.find("publishes", "id", request.get("publishId"));
                if (publish == null) {
                    return PortalServer.Reply.ok(PortalServer.wrap(notice(false, "公告不存在")));
                }
                publish.put("clicks", publish.getIntValue("clicks") + 1);
                JSONObject data = notice(true, "");
                data.put("publish", publish.clone());
                return PortalServer.Reply.ok(PortalServer.wrap(data));
            }
        });

        // the newest version of the asking OS, when it is newer than the asking version
        server.on("app/getAppNewVersion", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String version = request.get("version");
                JSONObject newest = newest(state, request.get("os"));
                if (version == null || newest == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                if (compare(version, newest.getString("verCode")) >= 0) {
                    return PortalServer.Reply.fail(NEWEST);
                }
                JSONObject data = (JSONObject) newest.clone();
                data.remove("os");
                return PortalServer.Reply.ok(PortalServer.wrap(data));
            }
        });

        // the newest version's package (a stand-in file: no real package can be had)
        server.on("app/downloadNewApp", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String version = request.get("version");
                JSONObject newest = newest(state, request.get("os"));
                if (version == null || newest == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                if (compare(version, newest.getString("verCode")) >= 0) {
                    return PortalServer.Reply.fail(NEWEST);
                }
                String body = "wifidemo " + newest.getString("os") + " " + newest.getString("verCode")
                        + " (server stand-in package)\n";
                return PortalServer.Reply.raw(body.getBytes(StandardCharsets.UTF_8), "application/vnd.android.package-archive");
            }
        });
    }

    /**
     * the hotels as the index's list of spots reads them (senicList with type 1, "附近酒店"): each a spot
     * of type 1 whose id is the hotel's and whose summary is its rooms, [{name, salePrice}] as JSON text
     */
    static JSONArray hotelsAsSpots(State state) {
        JSONArray spots = new JSONArray();
        for (Object row : state.table("hotels")) {
            JSONObject hotel = (JSONObject) row;
            JSONArray rooms = new JSONArray();
            for (Object r : state.table("hotelRooms")) {
                JSONObject room = (JSONObject) r;
                if (hotel.getString("hotelId").equals(room.getString("hotelId"))) {
                    JSONObject shown = new JSONObject();
                    shown.put("name", room.getString("roomName"));
                    shown.put("salePrice", room.getString("sellPrice"));
                    rooms.add(shown);
                }
            }
            JSONObject spot = new JSONObject();
            spot.put("senicId", hotel.getString("hotelId"));
            spot.put("senicName", hotel.getString("hotelName"));
            spot.put("shortName", hotel.getString("hotelName"));
            spot.put("senicLogo", hotel.getString("hotelImg"));
            spot.put("detailedAddress", hotel.getString("address"));
            spot.put("summary", rooms.toJSONString());
            spot.put("lat", hotel.getString("lat"));
            spot.put("lon", hotel.getString("lon"));
            spot.put("type", 1);
            spots.add(spot);
        }
        return spots;
    }

    private static JSONObject newest(State state, String os) {
        JSONObject newest = null;
        for (Object row : state.table("appVersions")) {
            JSONObject version = (JSONObject) row;
            if (version.getString("os").equals(os)
                    && (newest == null || compare(version.getString("verCode"), newest.getString("verCode")) > 0)) {
                newest = version;
            }
        }
        return newest;
    }

    /** compares dotted versions part by part as numbers ("1.10" after "1.9"); a missing part counts 0 */
    static int compare(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? number(pa[i]) : 0;
            int y = i < pb.length ? number(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static Integer whole(String text) {
        return text != null && text.matches("\\d{1,6}") ? Integer.valueOf(text) : null;
    }

    private static String money(String value) {
        BigDecimal amount = value == null || value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
        return amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static JSONObject notice(boolean returnCode, String message) {
        JSONObject data = new JSONObject();
        data.put("returnCode", returnCode);
        data.put("message", message);
        return data;
    }
}
