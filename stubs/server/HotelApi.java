/*
 * Server stand-in endpoints of the hotel screens: hotels near a position, a hotel's rooms, booking
 * rooms (an order that waits for payment), a booking's detail; and the WeChat payment calls of the
 * platform path (prepayOrder as WXPayTask reads it, isPayed). Nothing here pays: a booking stays
 * unpaid until State.markPaid is called for its flow code (only tests do that).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class HotelApi {

    static final int USER_NOT_FOUND = 11002;
    static final int BAD_PARAMETER = 11008;
    static final int NO_DATA = 11012;
    static final int ROOM_SOLD_OUT = 11030;
    static final int WRONG_AMOUNT = 11031;
    static final int NOT_PAID = 1;
    static final int NO_PAYMENT = -1;

    /** hotels farther than this from the position asked about are not listed */
    static final double NEAR_METRES = 20000;

    static void register(final PortalServer server) {
        final State state = server.state;

        // hotels near lat/lon, nearest first, each with its lowest room price and whether a room is left
        server.on("hotel/hotelList", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                Double lat = PortalServer.number(request.get("lat"));
                Double lon = PortalServer.number(request.get("lon"));
                if (lat == null || lon == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                List<JSONObject> near = new ArrayList<JSONObject>();
                for (Object row : state.table("hotels")) {
                    JSONObject hotel = (JSONObject) row;
                    double metres = ScenicApi.metres(lat, lon, hotel.getDoubleValue("lat"), hotel.getDoubleValue("lon"));
                    if (metres <= NEAR_METRES) {
                        JSONObject item = hotelInfo(hotel);
                        item.put("distance", Math.round(metres));
                        double lowest = -1;
                        boolean haveRoom = false;
                        for (JSONObject room : rooms(state, hotel.getIntValue("hotelId"))) {
                            double price = room.getDoubleValue("sellPrice");
                            lowest = lowest < 0 || price < lowest ? price : lowest;
                            haveRoom |= room.getIntValue("roomCount") > 0;
                        }
                        item.put("salePrice", lowest < 0 ? "0" : price(lowest));
                        item.put("haveRoom", haveRoom);
                        near.add(item);
                    }
                }
                Collections.sort(near, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return Long.compare(a.getLongValue("distance"), b.getLongValue("distance"));
                    }
                });
                return PortalServer.Reply.ok(PortalServer.wrap(near));
            }
        });

        // a hotel and its room types, each with its prices and the rooms left
        server.on("hotel/room/roomList", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                Integer hotelId = integer(request.get("hotelId"));
                if (hotelId == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                JSONObject hotel = state.find("hotels", "hotelId", hotelId);
                if (hotel == null) {
                    return PortalServer.Reply.fail(NO_DATA);
                }
                JSONArray roomList = new JSONArray();
                for (JSONObject room : rooms(state, hotelId)) {
                    roomList.add(room.clone());
                }
                JSONObject result = new JSONObject();
                result.put("hotel", hotelInfo(hotel));
                result.put("roomList", roomList);
                return PortalServer.Reply.ok(PortalServer.wrap(result));
            }
        });

        // books rooms of one hotel for a user: the amount must be what the rooms cost; the order waits for payment
        server.on("hotel/room/bookRoom", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONObject user = state.find("users", "userId", request.get("userId"));
                if (user == null) {
                    return PortalServer.Reply.fail(USER_NOT_FOUND);
                }
                JSONArray infos = request.data.getJSONArray("roomInfoList");
                Double amount = PortalServer.number(request.get("amount"));
                if (infos == null || infos.isEmpty() || amount == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                JSONObject hotel = null;
                JSONArray roomList = new JSONArray();
                double total = 0;
                for (Object item : infos) {
                    JSONObject info = (JSONObject) item;
                    JSONObject room = state.find("hotelRooms", "roomId", info.getString("roomId"));
                    int count = info.getIntValue("roomCount");
                    int nights = nights(info.getString("checkInDate"), info.getString("checkOutDate"));
                    if (room == null || count < 1 || nights < 1
                            || (hotel != null && hotel.getIntValue("hotelId") != room.getIntValue("hotelId"))) {
                        return PortalServer.Reply.fail(BAD_PARAMETER);
                    }
                    hotel = state.find("hotels", "hotelId", room.getString("hotelId"));
                    if (room.getIntValue("roomCount") < count) {
                        return PortalServer.Reply.fail(ROOM_SOLD_OUT);
                    }
                    JSONObject line = new JSONObject();
                    line.put("roomId", room.getIntValue("roomId"));
                    line.put("roomName", room.getString("roomName"));
                    line.put("roomImg", room.getString("roomImg"));
                    line.put("salePrice", room.getString("sellPrice"));
                    line.put("roomCount", count);
                    line.put("nightCount", nights);
                    line.put("checkInDate", info.getString("checkInDate"));
                    line.put("checkOutDate", info.getString("checkOutDate"));
                    roomList.add(line);
                    total += room.getDoubleValue("sellPrice") * nights * count;
                }
                if (Math.abs(total - amount) > 0.005) {
                    return PortalServer.Reply.fail(WRONG_AMOUNT);
                }
                for (Object item : roomList) {
                    JSONObject line = (JSONObject) item;
                    JSONObject room = state.find("hotelRooms", "roomId", line.getString("roomId"));
                    room.put("roomCount", room.getIntValue("roomCount") - line.getIntValue("roomCount"));
                }
                JSONObject order = new JSONObject();
                order.put("flowCode", "H" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + state.newId());
                order.put("userId", user.getString("userId"));
                order.put("userName", user.getString("nickname"));
                order.put("mobile", user.getString("mobile"));
                order.put("hotelId", hotel.getIntValue("hotelId"));
                order.put("hotelName", hotel.getString("hotelName"));
                order.put("hotelImg", hotel.getString("hotelImg"));
                order.put("address", hotel.getString("address"));
                order.put("phone", hotel.getString("phone"));
                order.put("amount", price(total));
                order.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
                order.put("roomList", roomList);
                state.table("hotelOrders").add(order);
                return PortalServer.Reply.ok(PortalServer.wrap(withState(state, order)));
            }
        });

        // a booking of the user, with orderState 1 once paid
        server.on("order/info/getHotelOrderInfo", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String flowCode = request.get("flowCode");
                if (flowCode == null || flowCode.isEmpty()) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                JSONObject order = state.find("hotelOrders", "flowCode", flowCode);
                if (order == null || !order.getString("userId").equals(request.get("userId"))) {
                    return PortalServer.Reply.fail(NO_DATA);
                }
                return PortalServer.Reply.ok(PortalServer.wrap(withState(state, order)));
            }
        });

        // WeChat prepay of any order by its flow code, read by WXPayTask from the plain body; a paid order gets FAIL
        server.on("weixinpay/prepayOrder", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String flowCode = request.form.get("flowcode");
                JSONObject body = new JSONObject();
                if (flowCode == null || flowCode.isEmpty() || state.isPaid(flowCode)) {
                    body.put("return_code", "FAIL");
                    body.put("return_msg", flowCode == null || flowCode.isEmpty() ? "缺少订单号" : "订单已支付");
                } else {
                    String prepayId = state.prepay(flowCode, request.form.get("ip"));
                    body.put("return_code", "SUCCESS");
                    body.put("appid", "WX_APP_ID_PLACEHOLDER");
                    body.put("partnerid", "1000000001");
                    body.put("prepayid", prepayId);
                    body.put("noncestr", Long.toHexString(prepayId.hashCode() & 0xffffffffL));
                    body.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    body.put("package", "Sign=WXPay");
                    // The sign is only the decimal hash code of the prepay id, unlike WeChat Pay,
                    // where the app payment's sign is computed over appid, partnerid, prepayid,
                    // noncestr, timestamp and package with the merchant's API key.
                    body.put("sign", prepayId.hashCode() + "");
                }
                return PortalServer.Reply.raw(body.toJSONString().getBytes(StandardCharsets.UTF_8),
                        "application/json;charset=utf-8");
            }
        });

        // whether an order's WeChat payment went through: state 0 paid, 1 not paid, -1 never sent to WeChat
        server.on("weixinpay/isPayed", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String flowCode = request.get("order_id");
                if (state.isPaid(flowCode)) {
                    JSONObject result = new JSONObject();
                    result.put("flowCode", flowCode);
                    return PortalServer.Reply.ok(result);
                }
                return PortalServer.Reply.fail(state.prepayId(flowCode) == null ? NO_PAYMENT : NOT_PAID);
            }
        });
    }

    private static JSONObject withState(State state, JSONObject order) {
        JSONObject copy = (JSONObject) order.clone();
        copy.put("orderState", state.isPaid(order.getString("flowCode")) ? 1 : 0);
        return copy;
    }

    private static JSONObject hotelInfo(JSONObject hotel) {
        JSONObject item = new JSONObject();
        for (String field : new String[]{"hotelId", "hotelName", "hotelTitle", "hotelImg", "address", "phone", "lat", "lon"}) {
            item.put(field, hotel.get(field));
        }
        return item;
    }

    private static List<JSONObject> rooms(State state, int hotelId) {
        List<JSONObject> rooms = new ArrayList<JSONObject>();
        for (Object row : state.table("hotelRooms")) {
            if (((JSONObject) row).getIntValue("hotelId") == hotelId) {
                rooms.add((JSONObject) row);
            }
        }
        return rooms;
    }

    /** nights from check-in to check-out (yyyy-MM-dd), check-in not before today; 0 when not valid */
    static int nights(String checkIn, String checkOut) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        format.setLenient(false);
        try {
            Date in = format.parse(checkIn);
            Date out = format.parse(checkOut);
            Calendar today = Calendar.getInstance(Locale.CHINA);
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            if (in.before(today.getTime())) {
                return 0;
            }
            return (int) Math.round((out.getTime() - in.getTime()) / 86400000d);
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    private static String price(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.2f", value);
    }

    private static Integer integer(String text) {
        try {
            return text == null ? null : Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
