/*
 * Server stand-in endpoints of the scenic screens: spots near the user (listed, searched, filtered by
 * city, type and distance, each with its distance from the request's lat/lon), a spot's detail, its
 * items and an item's detail, a spot's ticket groups and how many days ahead they sell, the tickets of
 * an order with their codes, and refunds (only of a paid order's ticket; a refund moves the ticket to
 * "refund applied").
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class ScenicApi {

    static final int BAD_PARAMETER = 10001;
    static final int WRONG_PARAMETER = 11001;
    static final int NO_RECORD = 11012;
    static final int NO_REFUND = 14003;

    /** ticketState: 0 not used, 1 used, 2 refund applied, 3 refunded, 4 refund refused */
    static final int REFUND_APPLIED = 2;
    static final String[] TICKET_STATE_TEXT = {"未使用", "已使用", "退票申请中", "已退款", "申请被拒绝"};

    static void register(final PortalServer server) {
        final State state = server.state;
        // spots near the user, nearest first, a page at a time
        server.on("tour/senicSpot/list", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                Double lat = PortalServer.number(request.get("lat"));
                Double lon = PortalServer.number(request.get("lon"));
                Double size = PortalServer.number(request.get("page") != null ? request.get("page") : request.get("pageSize"));
                Double pageNo = PortalServer.number(request.get("pageNo"));
                if (lat == null || lon == null || size == null || pageNo == null || size < 1 || pageNo < 1) {
                    return PortalServer.Reply.fail(WRONG_PARAMETER, "参数传递错误");
                }
                String cityId = request.get("cityId");
                String type = request.get("type");
                String searchName = request.get("search_name");
                Double maxKm = PortalServer.number(request.get("senicDistance"));
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (Object row : "1".equals(type) ? IndexApi.hotelsAsSpots(state) : state.table("senics")) { // type 1: the index's hotels
                    JSONObject senic = (JSONObject) row;
                    if (cityId != null && !cityId.isEmpty() && !cityId.equals(senic.getString("cityId"))) {
                        continue;
                    }
                    if (type != null && !type.isEmpty() && !type.equals(senic.getString("type"))) {
                        continue;
                    }
                    if (searchName != null && !searchName.isEmpty() && !senic.getString("senicName").contains(searchName)
                            && !senic.getString("detailedAddress").contains(searchName)) {
                        continue;
                    }
                    double metres = metres(lat, lon, senic.getDoubleValue("lat"), senic.getDoubleValue("lon"));
                    if (maxKm != null && metres > maxKm * 1000) {
                        continue;
                    }
                    JSONObject item = listed(senic);
                    item.put("distanceNear", distanceText(metres));
                    item.put("metres", metres);
                    found.add(item);
                }
                Collections.sort(found, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return Double.compare(a.getDoubleValue("metres"), b.getDoubleValue("metres"));
                    }
                });
                int from = (int) ((pageNo - 1) * size);
                if (pageNo > 1 && from >= found.size()) {
                    // past the last page; a first page with nothing found is an empty list
                    return PortalServer.Reply.fail(NO_RECORD, "记录不存在");
                }
                JSONArray page = new JSONArray();
                for (JSONObject item : found.subList(Math.min(from, found.size()), (int) Math.min(found.size(), from + size))) {
                    item.remove("metres");
                    page.add(item);
                }
                JSONObject result = new JSONObject();
                result.put("data", page);
                result.put("message", "共" + found.size() + "个景区");
                return PortalServer.Reply.ok(result);
            }
        });

        // a spot's detail page
        server.on("tour/senicSpot/senicSpotDetailed", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONObject senic = state.find("senics", "senicId", request.get("senicId"));
                if (senic == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER, "景区不存在");
                }
                JSONObject detail = listed(senic);
                detail.put("senicPreview", senic.getString("senicPreview"));
                detail.put("detaileContent", senic.getString("detaileContent"));
                detail.put("isSaleTicket", String.valueOf(saleDays(senic) > 0));
                return PortalServer.Reply.ok(PortalServer.wrap(detail));
            }
        });

        // the items (sights) of a spot, with their distance from the user
        server.on("tour/senicSpot/items", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String senicId = request.get("senicId");
                if (senicId == null || state.find("senics", "senicId", senicId) == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER, "景区不存在");
                }
                Double lat = PortalServer.number(request.get("lat"));
                Double lon = PortalServer.number(request.get("lng") != null ? request.get("lng") : request.get("lon"));
                JSONArray items = new JSONArray();
                for (Object row : state.table("senicItems")) {
                    JSONObject item = (JSONObject) row;
                    if (senicId.equals(item.getString("senicId"))) {
                        JSONObject listed = item(item);
                        if (lat != null && lon != null) {
                            listed.put("distance", distanceText(metres(lat, lon, item.getDoubleValue("lat"), item.getDoubleValue("lon"))));
                        }
                        items.add(listed);
                    }
                }
                return PortalServer.Reply.ok(PortalServer.wrap(items));
            }
        });

        // one item's detail, with its spoken guides
        server.on("tour/senicSpot/senicItemDetailed", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONObject item = state.find("senicItems", "itemId", request.get("itemId"));
                if (item == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER, "景点不存在");
                }
                JSONObject detail = item(item);
                detail.put("itemPreview", item.getString("itemPreview"));
                detail.put("isFree", item.getIntValue("isFree"));
                Double lat = PortalServer.number(request.get("lat"));
                Double lon = PortalServer.number(request.get("lon"));
                detail.put("distance", lat == null || lon == null ? "未知"
                        : distanceText(metres(lat, lon, item.getDoubleValue("lat"), item.getDoubleValue("lon"))));
                JSONArray voices = item.getJSONArray("voices");
                detail.put("senicItemVoiceList", voices == null ? new JSONArray() : voices);
                return PortalServer.Reply.ok(PortalServer.wrap(detail));
            }
        });

        // how many days ahead (today included) a spot sells tickets
        server.on("tour/scenicTicket/lastEnjoyDateDiffDays", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONObject senic = state.find("senics", "senicId", request.get("scenicId"));
                if (senic == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER, "参数不正确");
                }
                JSONObject days = new JSONObject();
                days.put("diffDays", saleDays(senic));
                return PortalServer.Reply.ok(PortalServer.wrap(days));
            }
        });

        // a spot's ticket groups and their types, for a day it sells
        server.on("tour/scenicTicket/list", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONObject senic = state.find("senics", "senicId", request.get("scenic_id"));
                if (senic == null || !sellsOn(senic, request.get("enjoyDate"))) {
                    return PortalServer.Reply.fail(BAD_PARAMETER, "参数不正确");
                }
                JSONArray tickets = new JSONArray();
                for (Object row : state.table("scenicTickets")) {
                    JSONObject ticket = (JSONObject) row;
                    if (senic.getString("senicId").equals(ticket.getString("scenicId"))) {
                        tickets.add(ticket.clone());
                    }
                }
                return PortalServer.Reply.ok(PortalServer.wrap(tickets));
            }
        });

        // the tickets of an order with their codes
        server.on("tour/scenicTicket/getTicketCode", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String flowCode = request.get("flowCode");
                if (flowCode == null || state.find("ticketOrders", "flowCode", flowCode) == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER, "参数不正确");
                }
                JSONArray items = new JSONArray();
                for (JSONObject ticket : ticketsOf(state, flowCode)) {
                    JSONObject item = new JSONObject();
                    item.put("ticketCode", ticket.getString("ticketCode"));
                    item.put("ticketName", ticket.getString("ticketName"));
                    item.put("ticketTypeName", ticket.getString("ticketTypeName"));
                    item.put("scenicName", ticket.getString("scenicName"));
                    item.put("enjoyDate", ticket.getString("enjoyDate"));
                    item.put("state", TICKET_STATE_TEXT[ticket.getIntValue("ticketState")]);
                    items.add(item);
                }
                JSONObject data = new JSONObject();
                data.put("flowCode", flowCode);
                data.put("ticketItemList", items);
                return PortalServer.Reply.ok(PortalServer.wrap(data));
            }
        });

        // the tickets of an order as the refund screen lists them
        server.on("tour/scenicTicket/getRefundTicketList", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String flowCode = request.get("flowCode");
                if (flowCode == null || state.find("ticketOrders", "flowCode", flowCode) == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER, "参数不正确");
                }
                JSONArray items = new JSONArray();
                for (JSONObject ticket : ticketsOf(state, flowCode)) {
                    JSONObject item = new JSONObject();
                    item.put("ticketCode", ticket.getString("ticketCode"));
                    item.put("ticketName", ticket.getString("ticketName"));
                    item.put("ticketAmount", ticket.getString("ticketAmount"));
                    item.put("refundFee", ticket.getString("refundFee"));
                    item.put("ticketState", ticket.getIntValue("ticketState"));
                    item.put("enjoyDate", ticket.getString("enjoyDate"));
                    items.add(item);
                }
                return PortalServer.Reply.ok(PortalServer.wrap(items));
            }
        });

        // a refund of one ticket of the user's: only a ticket of a paid order, not yet refunded (state 0 or 1)
        server.on("tour/scenicTicket/applyRefund", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String ticketCode = request.get("ticketCode");
                JSONObject ticket = ticketCode == null ? null : state.find("ticketItems", "ticketCode", ticketCode);
                if (ticket == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER, "参数不正确");
                }
                JSONObject order = state.find("ticketOrders", "flowCode", ticket.getString("flowCode"));
                JSONObject result = new JSONObject();
                if (order == null || !order.getString("userId").equals(request.get("userId"))) {
                    result.put("state", NO_REFUND);
                    result.put("message", "只能退自己的门票");
                    return PortalServer.Reply.ok(result);
                }
                if (!state.isPaid(order.getString("flowCode"))) {
                    result.put("state", NO_REFUND);
                    result.put("message", "订单未支付，不能退票");
                    return PortalServer.Reply.ok(result);
                }
                int ticketState = ticket.getIntValue("ticketState");
                if (ticketState != 0 && ticketState != 1) {
                    result.put("state", NO_REFUND);
                    result.put("message", "该门票" + TICKET_STATE_TEXT[ticketState] + "，不能再退");
                    return PortalServer.Reply.ok(result);
                }
                ticket.put("ticketState", REFUND_APPLIED);
                ticket.put("refundFee", ticket.getString("ticketAmount"));
                JSONObject data = new JSONObject();
                data.put("tip", "退票申请已提交，退款" + ticket.getString("ticketAmount") + "元");
                data.put("returnCode", true);
                result.put("state", 0);
                result.put("message", "申请成功");
                result.put("data", data);
                return PortalServer.Reply.ok(result);
            }
        });
    }

    /** the fields of a spot that lists show */
    private static JSONObject listed(JSONObject senic) {
        JSONObject item = new JSONObject();
        for (String field : new String[]{"senicId", "senicName", "shortName", "senicLogo", "detailedAddress", "summary",
                "lat", "lon", "price", "type", "senicTypeText", "voiceUrl", "cityId"}) {
            item.put(field, senic.get(field));
        }
        return item;
    }

    /** the fields of a spot's item that lists show */
    private static JSONObject item(JSONObject item) {
        JSONObject listed = new JSONObject();
        for (String field : new String[]{"itemId", "senicId", "itemName", "itemClass", "itemLogo", "itemTypeText",
                "price", "voiceUrl", "senicItemContentText", "lat", "lon"}) {
            listed.put(field, item.get(field));
        }
        return listed;
    }

    private static List<JSONObject> ticketsOf(State state, String flowCode) {
        List<JSONObject> tickets = new ArrayList<JSONObject>();
        for (Object row : state.table("ticketItems")) {
            JSONObject ticket = (JSONObject) row;
            if (flowCode.equals(ticket.getString("flowCode"))) {
                tickets.add(ticket);
            }
        }
        return tickets;
    }

    private static int saleDays(JSONObject senic) {
        return senic.getIntValue("saleDays");
    }

    /** whether the spot sells tickets for the day (yyyy-MM-dd): from today on, for saleDays days */
    static boolean sellsOn(JSONObject senic, String enjoyDate) {
        if (enjoyDate == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            Date day = format.parse(enjoyDate);
            Calendar today = Calendar.getInstance();
            Date first = format.parse(format.format(today.getTime()));
            today.add(Calendar.DATE, saleDays(senic));
            Date end = format.parse(format.format(today.getTime()));
            return !day.before(first) && day.before(end);
        } catch (ParseException e) {
            return false;
        }
    }

    /** great-circle distance in metres */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000d * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /** as the app writes distances: "850m", "12.3km" */
    static String distanceText(double metres) {
        long num = Math.round(metres);
        return num > 1000 ? new BigDecimal(num / 1000d).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "km" : num + "m";
    }
}
