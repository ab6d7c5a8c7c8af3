/*
 * Server stand-in endpoints of the travel panel (HomePanel): the spot the user stands in with its
 * items, roads and voices, items of one class near the user, the nearest spoken guide, fast ticket
 * orders, teams (create, join, leave, members and their last positions, location sharing, nickname),
 * invitations and the earnings they share. Spots and their items are the scenic tables ("senics",
 * "senicItems"); this class keeps "senicGuides" (help phone, radius, roads of a spot), "groups",
 * "groupMembers", "inviters" and "inviterProfits". Every position a request carries is kept as the
 * user's last position.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class TravelApi {

    static final int BAD_PARAMETER = 10001;
    static final int NO_VOICE = 12003;
    static final int NOT_IN_SENIC = 12004;
    static final int BUY_FAILED = 14003;
    static final int BUY_REFUSED = 14005;
    static final int IN_TEAM = 16001;
    static final int NO_TEAM = 16002;
    static final int NOT_MEMBER = 16004;
    static final int NOT_SHARE_TIME = 16005;
    static final int TEAM_GONE = 16006;
    static final int CODE_WRONG = 11019;
    static final int CODE_TOO_LATE = 11020;
    static final int CODE_ENTERED = 11021;
    static final int CODE_MUTUAL = 11027;
    static final int CODE_NOT_ALLOWED = 11028;

    /** a spot's default radius in metres, when its guide row gives none */
    static final double DEFAULT_RADIUS = 3000;
    /** days after registering in which an inviter's code may be entered */
    static final int CODE_DAYS = 30;

    static void register(final PortalServer server) {
        final State state = server.state;

        // the spot the user stands in, whole (no itemClass), or its items of one class, searched and paged
        server.on("tour/senicSpot/gps", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                Double lat = PortalServer.number(request.get("lat"));
                Double lon = PortalServer.number(request.get("lon"));
                if (lat == null || lon == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                JSONObject senic = senicAt(state, lat, lon);
                if (senic == null) {
                    return PortalServer.Reply.fail(NOT_IN_SENIC);
                }
                String senicId = senic.getString("senicId");
                JSONObject guide = state.find("senicGuides", "senicId", senicId);
                JSONObject data = new JSONObject();
                data.put("senicId", senic.getIntValue("senicId"));
                data.put("senicName", senic.getString("senicName"));
                String itemClass = request.get("itemClass");
                if (itemClass == null || itemClass.isEmpty()) {
                    data.put("detailedAddress", senic.getString("detailedAddress"));
                    data.put("isSaleTicket", String.valueOf(senic.getIntValue("saleDays") > 0));
                    data.put("helpTelephone", guide == null ? "" : guide.getString("helpTelephone"));
                    data.put("senicItemList", itemsOf(state, senicId, null, null, lat, lon));
                    JSONArray roads = guide == null ? null : guide.getJSONArray("roads");
                    data.put("senicRoadList", roads == null ? new JSONArray() : roads);
                    JSONObject near = nearestVoiced(state, senicId, lat, lon);
                    data.put("senicVoiceList", near == null ? new JSONArray() : near.getJSONArray("voices"));
                } else {
                    JSONArray items = itemsOf(state, senicId, itemClass, request.get("scenicName"), lat, lon);
                    Double size = PortalServer.number(request.get("pageSize"));
                    Double pageNo = PortalServer.number(request.get("pageNo"));
                    int from = size == null || pageNo == null ? 0 : (int) (Math.max(pageNo - 1, 0) * size);
                    int to = size == null ? items.size() : (int) Math.min(items.size(), from + size);
                    JSONArray page = new JSONArray();
                    for (int i = from; i < to; i++) {
                        page.add(items.get(i));
                    }
                    data.put("senicItemList", page);
                }
                return PortalServer.Reply.ok(PortalServer.wrap(data));
            }
        });

        // the spoken guide of the nearest item of the spot the user stands in
        server.on("tour/senicItemVoice/gps", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                Double lat = PortalServer.number(request.get("lat"));
                Double lon = PortalServer.number(request.get("lon"));
                if (lat == null || lon == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                JSONObject senic = senicAt(state, lat, lon);
                if (senic == null) {
                    return PortalServer.Reply.fail(NOT_IN_SENIC);
                }
                JSONObject item = nearestVoiced(state, senic.getString("senicId"), lat, lon);
                if (item == null) {
                    return PortalServer.Reply.fail(NO_VOICE);
                }
                JSONObject voice = new JSONObject();
                voice.put("itemName", item.getString("itemName"));
                voice.put("itemLogo", item.getString("itemLogo"));
                voice.put("senicVoiceList", item.getJSONArray("voices"));
                JSONObject result = new JSONObject();
                result.put("nearSenicItemVoice", voice);
                return PortalServer.Reply.ok(result);
            }
        });

        // a fast ticket order: prices from the spot's ticket table, the date must be on sale
        server.on("tour/scenicTicket/buyTickets", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String userId = request.get("user_id");
                JSONArray wanted = request.data.getJSONArray("tickets");
                Double amount = PortalServer.number(request.get("amount"));
                String enjoyDate = request.get("enjoyDate");
                if (userId == null || userId.isEmpty() || wanted == null || wanted.isEmpty() || amount == null) {
                    return PortalServer.Reply.fail(BUY_FAILED);
                }
                if (isEmpty(request.get("userName")) || isEmpty(request.get("mobile"))) {
                    return PortalServer.Reply.fail(BUY_REFUSED, "请填写姓名和手机");
                }
                JSONObject senic = null;
                BigDecimal total = BigDecimal.ZERO;
                int count = 0;
                List<JSONObject> lines = new ArrayList<JSONObject>();
                for (Object o : wanted) {
                    JSONObject line = (JSONObject) o;
                    JSONObject ticket = state.find("scenicTickets", "id", line.getString("ticketId"));
                    JSONObject type = null;
                    if (ticket != null) {
                        for (Object t : ticket.getJSONArray("ticketTypeList")) {
                            if (((JSONObject) t).getString("id").equals(line.getString("ticketTypeId"))) {
                                type = (JSONObject) t;
                            }
                        }
                    }
                    int n = line.getIntValue("ticketCount");
                    if (type == null || n < 1) {
                        return PortalServer.Reply.fail(BUY_FAILED);
                    }
                    JSONObject lineSenic = state.find("senics", "senicId", ticket.getString("scenicId"));
                    if (senic != null && lineSenic != senic) {
                        return PortalServer.Reply.fail(BUY_REFUSED, "一次只能购买一个景区的门票");
                    }
                    senic = lineSenic;
                    total = total.add(new BigDecimal(type.getString("salePrice")).multiply(new BigDecimal(n)));
                    count += n;
                    JSONObject kept = new JSONObject();
                    kept.put("ticketName", ticket.getString("name"));
                    kept.put("ticketTypeName", type.getString("ticketType"));
                    kept.put("salePrice", type.getString("salePrice"));
                    kept.put("count", n);
                    lines.add(kept);
                }
                if (senic == null || !ScenicApi.sellsOn(senic, enjoyDate)) {
                    return PortalServer.Reply.fail(BUY_REFUSED, "所选日期不能购票");
                }
                if (total.compareTo(new BigDecimal(String.valueOf(amount))) != 0) {
                    return PortalServer.Reply.fail(BUY_REFUSED, "订单金额有误，请重新下单");
                }
                String flowCode = "T" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + state.newId();
                JSONObject order = new JSONObject();
                order.put("flowCode", flowCode);
                order.put("userId", userId);
                order.put("scenicId", senic.getString("senicId"));
                order.put("amount", total.toPlainString());
                order.put("enjoyDate", enjoyDate);
                order.put("userName", request.get("userName"));
                order.put("mobile", request.get("mobile"));
                state.table("ticketOrders").add(order);
                for (JSONObject line : lines) {
                    for (int i = 0; i < line.getIntValue("count"); i++) {
                        JSONObject item = new JSONObject();
                        item.put("ticketCode", "88" + state.newId() + i);
                        item.put("flowCode", flowCode);
                        item.put("ticketName", line.getString("ticketName"));
                        item.put("ticketTypeName", line.getString("ticketTypeName"));
                        item.put("scenicName", senic.getString("senicName"));
                        item.put("ticketAmount", line.getString("salePrice"));
                        item.put("refundFee", "0");
                        item.put("ticketState", 0);
                        item.put("enjoyDate", enjoyDate);
                        state.table("ticketItems").add(item);
                    }
                }
                JSONObject result = new JSONObject();
                result.put("flowCode", flowCode);
                result.put("amount", total.toPlainString());
                result.put("ticketCount", count);
                result.put("imgurl", senic.getString("senicLogo"));
                return PortalServer.Reply.ok(result);
            }
        });

        // the user's team; the request's position becomes the user's last position
        server.on("sns/group/center", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String userId = request.get("userId");
                if (isEmpty(userId)) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                JSONObject member = memberOf(state, userId);
                if (member == null) {
                    return PortalServer.Reply.fail(NO_TEAM);
                }
                keepPosition(member, request);
                JSONObject group = state.find("groups", "groupId", member.getString("groupId"));
                JSONObject data = new JSONObject();
                for (String field : new String[]{"groupId", "groupName", "deadLine", "gpsStart", "gpsEnd", "endDate"}) {
                    data.put(field, group.getString(field));
                }
                JSONArray users = new JSONArray();
                users.add(listedMember(state, member, member));
                for (JSONObject other : membersOf(state, group.getString("groupId"))) {
                    if (other != member) {
                        users.add(listedMember(state, other, member));
                    }
                }
                data.put("groupUserList", users);
                data.put("currentUser", listedMember(state, member));
                data.put("shareGps", member.getBooleanValue("shareGps"));
                return PortalServer.Reply.ok(PortalServer.wrap(data));
            }
        });

        // a new team led by the user: it lasts deadLine days and shares positions from gpsStart to gpsEnd
        server.on("sns/group/create", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String userId = request.get("userId");
                String name = request.get("groupName");
                Double days = PortalServer.number(request.get("deadLine"));
                String start = request.get("gpsStart");
                String end = request.get("gpsEnd");
                if (isEmpty(userId) || isEmpty(name) || days == null || days < 1 || !isTime(start) || !isTime(end)
                        || start.compareTo(end) >= 0) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                if (memberOf(state, userId) != null) {
                    return PortalServer.Reply.fail(IN_TEAM);
                }
                JSONObject group = new JSONObject();
                String groupId = state.newId();
                group.put("groupId", groupId);
                group.put("groupName", name);
                group.put("adminId", userId);
                group.put("deadLine", String.valueOf(days.intValue()));
                group.put("gpsStart", start);
                group.put("gpsEnd", end);
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, days.intValue());
                group.put("endDate", new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
                state.table("groups").add(group);
                addMember(state, groupId, userId);
                JSONObject data = new JSONObject();
                data.put("groupId", groupId);
                data.put("groupName", name);
                return PortalServer.Reply.ok(PortalServer.wrap(data));
            }
        });

        // joining a team by its number
        server.on("sns/group/join", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String userId = request.get("userId");
                String groupId = request.get("groupId");
                if (isEmpty(userId) || isEmpty(groupId)) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                if (memberOf(state, userId) != null) {
                    return PortalServer.Reply.fail(IN_TEAM);
                }
                JSONObject group = liveGroup(state, groupId);
                if (group == null) {
                    return PortalServer.Reply.fail(TEAM_GONE);
                }
                addMember(state, groupId, userId);
                JSONObject data = new JSONObject();
                data.put("groupId", groupId);
                data.put("groupName", group.getString("groupName"));
                return PortalServer.Reply.ok(PortalServer.wrap(data));
            }
        });

        // leaving a team; the leader leaving dissolves it
        server.on("sns/group/exit", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String userId = request.get("userId");
                String groupId = request.get("groupId");
                JSONObject member = memberOf(state, userId);
                if (member == null || !member.getString("groupId").equals(groupId)) {
                    return PortalServer.Reply.fail(NOT_MEMBER);
                }
                JSONObject group = state.find("groups", "groupId", groupId);
                boolean dissolved = userId.equals(group.getString("adminId"));
                if (dissolved) {
                    state.table("groupMembers").removeAll(membersOf(state, groupId));
                    state.table("groups").remove(group);
                } else {
                    state.table("groupMembers").remove(member);
                }
                JSONObject data = new JSONObject();
                data.put("dissolved", dissolved);
                return PortalServer.Reply.ok(PortalServer.wrap(data));
            }
        });

        // the positions of the members who share theirs, with their distance from the user, in the team's hours
        server.on("sns/group/userByGps", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String userId = request.get("userId");
                Double lat = PortalServer.number(request.get("lat"));
                Double lon = PortalServer.number(request.get("lon"));
                if (isEmpty(userId) || lat == null || lon == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                JSONObject member = memberOf(state, userId);
                if (member == null) {
                    return PortalServer.Reply.fail(NO_TEAM);
                }
                keepPosition(member, request);
                JSONObject group = state.find("groups", "groupId", member.getString("groupId"));
                String now = new SimpleDateFormat("HH:mm").format(new Date());
                if (now.compareTo(group.getString("gpsStart")) < 0 || now.compareTo(group.getString("gpsEnd")) > 0) {
                    return PortalServer.Reply.fail(NOT_SHARE_TIME);
                }
                JSONArray users = new JSONArray();
                for (JSONObject other : membersOf(state, group.getString("groupId"))) {
                    if (other.getBooleanValue("shareGps") && other.get("lat") != null) {
                        JSONObject user = listedMember(state, other);
                        user.put("lat", other.getDoubleValue("lat"));
                        user.put("lon", other.getDoubleValue("lon"));
                        user.put("distance", ScenicApi.distanceText(ScenicApi.metres(lat, lon,
                                other.getDoubleValue("lat"), other.getDoubleValue("lon"))));
                        users.add(user);
                    }
                }
                JSONObject data = new JSONObject();
                data.put("groupUserlist", users);
                return PortalServer.Reply.ok(PortalServer.wrap(data));
            }
        });

        // whether the user shares the position with the team ("switch" 1 or 0)
        server.on("sns/group/shareGps", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String userId = request.get("userId");
                String share = request.get("switch");
                if (isEmpty(userId) || !("1".equals(share) || "0".equals(share))) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                JSONObject member = memberOf(state, userId);
                if (member == null || !member.getString("groupId").equals(request.get("groupId"))) {
                    return PortalServer.Reply.fail(NOT_MEMBER);
                }
                member.put("shareGps", "1".equals(share));
                JSONObject data = new JSONObject();
                data.put("shareGps", member.getBooleanValue("shareGps"));
                return PortalServer.Reply.ok(PortalServer.wrap(data));
            }
        });

        // the user's nickname
        server.on("ucenter/userinfo/updateUserNickname", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONObject user = state.find("users", "userId", request.get("userId"));
                String nickName = request.get("nickName");
                if (user == null || isEmpty(nickName) || nickName.trim().isEmpty()) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                user.put("nickname", nickName);
                JSONObject data = new JSONObject();
                data.put("nickName", nickName);
                return PortalServer.Reply.ok(PortalServer.wrap(data));
            }
        });

        // the invitation page: the user's code, how many joined with it, what they earned for the user
        server.on("ucenter/inviter/center", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONObject inviter = inviterOf(state, request.get("userId"));
                if (inviter == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                String userId = inviter.getString("userId");
                int invited = 0;
                for (Object row : state.table("inviters")) {
                    if (userId.equals(((JSONObject) row).getString("inviterId"))) {
                        invited++;
                    }
                }
                JSONObject data = new JSONObject();
                data.put("inviterCode", inviter.getString("inviterCode"));
                data.put("inviterUsersNum", invited);
                data.put("inviterProfit", profitOf(state, userId, null).toPlainString());
                data.put("regTime", inviter.getString("regTime"));
                data.put("inviteMsg", "好友用您的邀请码注册后，其收益的10%归您所有");
                if (inviter.getString("inviterId") != null) {
                    data.put("isInviterCode", 1);
                    data.put("inviterMobile", state.find("users", "userId", inviter.getString("inviterId")).getString("mobile"));
                } else {
                    data.put("isInviterCode", codeTimePassed(inviter) ? 2 : 0);
                }
                return PortalServer.Reply.ok(PortalServer.wrap(data));
            }
        });

        // entering the code of the one who invited the user
        server.on("ucenter/inviter/enterCode", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONObject me = inviterOf(state, request.get("userId"));
                String code = request.get("inviterCode");
                if (me == null || isEmpty(code)) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                JSONObject owner = state.find("inviters", "inviterCode", code.trim().toUpperCase());
                if (owner == null) {
                    return PortalServer.Reply.fail(CODE_WRONG);
                }
                if (me.getString("inviterId") != null) {
                    return PortalServer.Reply.fail(CODE_ENTERED);
                }
                if (owner == me) {
                    return PortalServer.Reply.fail(CODE_NOT_ALLOWED);
                }
                if (me.getString("userId").equals(owner.getString("inviterId"))) {
                    return PortalServer.Reply.fail(CODE_MUTUAL);
                }
                if (codeTimePassed(me)) {
                    return PortalServer.Reply.fail(CODE_TOO_LATE);
                }
                me.put("inviterId", owner.getString("userId"));
                JSONObject data = new JSONObject();
                data.put("inviterMobile", state.find("users", "userId", owner.getString("userId")).getString("mobile"));
                return PortalServer.Reply.ok(PortalServer.wrap(data));
            }
        });

        // each share the user earned from the ones invited, newest first, a page at a time
        server.on("ucenter/inviter/profitList", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String userId = request.get("userId");
                if (isEmpty(userId)) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (Object row : state.table("inviterProfits")) {
                    JSONObject profit = (JSONObject) row;
                    if (userId.equals(profit.getString("userId"))) {
                        JSONObject item = new JSONObject();
                        item.put("cashDes", profit.getString("cashDes"));
                        item.put("cash", profit.getString("cash"));
                        item.put("cashTime", profit.getString("cashTime"));
                        item.put("mobile", mobileOf(state, profit.getString("fromUserId")));
                        rows.add(item);
                    }
                }
                Collections.sort(rows, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return b.getString("cashTime").compareTo(a.getString("cashTime"));
                    }
                });
                return PortalServer.Reply.ok(PortalServer.wrap(page(rows, request)));
            }
        });

        // the ones the user invited, by what they earned for the user, most first, a page at a time
        server.on("ucenter/inviter/contributionRanking", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String userId = request.get("userId");
                if (isEmpty(userId)) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (Object row : state.table("inviters")) {
                    JSONObject invited = (JSONObject) row;
                    if (userId.equals(invited.getString("inviterId"))) {
                        JSONObject item = new JSONObject();
                        item.put("mobile", mobileOf(state, invited.getString("userId")));
                        item.put("profit", profitOf(state, userId, invited.getString("userId")).toPlainString());
                        rows.add(item);
                    }
                }
                Collections.sort(rows, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return new BigDecimal(b.getString("profit")).compareTo(new BigDecimal(a.getString("profit")));
                    }
                });
                return PortalServer.Reply.ok(PortalServer.wrap(page(rows, request)));
            }
        });

        // the totals of the earnings shared with the user
        server.on("ucenter/userinfo/loadTeamContributionCount", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String userId = request.get("userId");
                if (isEmpty(userId)) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                int invited = 0;
                for (Object row : state.table("inviters")) {
                    if (userId.equals(((JSONObject) row).getString("inviterId"))) {
                        invited++;
                    }
                }
                JSONObject data = new JSONObject();
                data.put("totalProfit", profitOf(state, userId, null).toPlainString());
                data.put("inviterUsersNum", invited);
                return PortalServer.Reply.ok(PortalServer.wrap(data));
            }
        });
    }

    /** the spot whose area (its guide's radius around its centre) holds the position, nearest first */
    static JSONObject senicAt(State state, double lat, double lon) {
        JSONObject found = null;
        double best = Double.MAX_VALUE;
        for (Object row : state.table("senics")) {
            JSONObject senic = (JSONObject) row;
            JSONObject guide = state.find("senicGuides", "senicId", senic.getString("senicId"));
            double radius = guide == null || guide.get("radius") == null ? DEFAULT_RADIUS : guide.getDoubleValue("radius");
            double metres = ScenicApi.metres(lat, lon, senic.getDoubleValue("lat"), senic.getDoubleValue("lon"));
            if (metres <= radius && metres < best) {
                found = senic;
                best = metres;
            }
        }
        return found;
    }

    /** a spot's items (of one class, with a name containing the search, when given), nearest first */
    private static JSONArray itemsOf(State state, String senicId, String itemClass, String search, double lat, double lon) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (Object row : state.table("senicItems")) {
            JSONObject item = (JSONObject) row;
            if (!senicId.equals(item.getString("senicId"))
                    || itemClass != null && !itemClass.equals(item.getString("itemClass"))
                    || search != null && !search.isEmpty() && !item.getString("itemName").contains(search)) {
                continue;
            }
            JSONObject listed = new JSONObject();
            for (String field : new String[]{"itemName", "itemLogo", "itemTypeText", "price"}) {
                listed.put(field, item.get(field));
            }
            listed.put("itemId", item.getIntValue("itemId"));
            listed.put("itemClass", item.getIntValue("itemClass"));
            listed.put("lat", item.getDoubleValue("lat"));
            listed.put("lon", item.getDoubleValue("lon"));
            listed.put("isFree", item.getString("isFree"));
            JSONArray voices = item.getJSONArray("voices");
            listed.put("itemVoiceList", voices == null ? new JSONArray() : voices);
            listed.put("metres", ScenicApi.metres(lat, lon, listed.getDoubleValue("lat"), listed.getDoubleValue("lon")));
            found.add(listed);
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(a.getDoubleValue("metres"), b.getDoubleValue("metres"));
            }
        });
        JSONArray items = new JSONArray();
        for (JSONObject item : found) {
            item.put("distance", ScenicApi.distanceText(item.getDoubleValue("metres")));
            item.remove("metres");
            items.add(item);
        }
        return items;
    }

    /** the spot's nearest item that has spoken guides, or null */
    private static JSONObject nearestVoiced(State state, String senicId, double lat, double lon) {
        JSONObject found = null;
        double best = Double.MAX_VALUE;
        for (Object row : state.table("senicItems")) {
            JSONObject item = (JSONObject) row;
            JSONArray voices = item.getJSONArray("voices");
            if (senicId.equals(item.getString("senicId")) && voices != null && !voices.isEmpty()) {
                double metres = ScenicApi.metres(lat, lon, item.getDoubleValue("lat"), item.getDoubleValue("lon"));
                if (metres < best) {
                    found = item;
                    best = metres;
                }
            }
        }
        return found;
    }

    /** the user's membership of a team still running (a team past its end date is dissolved here), or null */
    private static JSONObject memberOf(State state, String userId) {
        JSONObject member = state.find("groupMembers", "userId", userId);
        if (member != null && liveGroup(state, member.getString("groupId")) == null) {
            state.table("groupMembers").removeAll(membersOf(state, member.getString("groupId")));
            return null;
        }
        return member;
    }

    private static JSONObject liveGroup(State state, String groupId) {
        JSONObject group = state.find("groups", "groupId", groupId);
        if (group == null) {
            return null;
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (today.compareTo(group.getString("endDate")) > 0) {
            state.table("groups").remove(group);
            return null;
        }
        return group;
    }

    private static List<JSONObject> membersOf(State state, String groupId) {
        List<JSONObject> members = new ArrayList<JSONObject>();
        for (Object row : state.table("groupMembers")) {
            if (groupId.equals(((JSONObject) row).getString("groupId"))) {
                members.add((JSONObject) row);
            }
        }
        return members;
    }

    private static void addMember(State state, String groupId, String userId) {
        JSONObject member = new JSONObject();
        member.put("groupId", groupId);
        member.put("userId", userId);
        member.put("shareGps", true);
        state.table("groupMembers").add(member);
    }

    private static JSONObject listedMember(State state, JSONObject member) {
        JSONObject user = state.find("users", "userId", member.getString("userId"));
        JSONObject group = state.find("groups", "groupId", member.getString("groupId"));
        JSONObject listed = new JSONObject();
        listed.put("userId", member.getIntValue("userId"));
        listed.put("nickName", user == null ? "" : user.getString("nickname"));
        listed.put("mobile", user == null ? "" : user.getString("mobile"));
        listed.put("headUrl", user == null ? null : user.getString("headUrl"));
        listed.put("admin", member.getString("userId").equals(group.getString("adminId")));
        listed.put("shareGps", member.getBooleanValue("shareGps"));
        return listed;
    }

    /** the member as listed, with its distance from the user where both positions are known */
    private static JSONObject listedMember(State state, JSONObject member, JSONObject user) {
        JSONObject listed = listedMember(state, member);
        if (member.get("lat") != null && user.get("lat") != null) {
            listed.put("distance", ScenicApi.distanceText(ScenicApi.metres(user.getDoubleValue("lat"),
                    user.getDoubleValue("lon"), member.getDoubleValue("lat"), member.getDoubleValue("lon"))));
        }
        return listed;
    }

    private static void keepPosition(JSONObject member, PortalServer.Request request) {
        Double lat = PortalServer.number(request.get("lat"));
        Double lon = PortalServer.number(request.get("lon"));
        if (lat != null && lon != null && (lat != 0 || lon != 0)) {
            member.put("lat", lat);
            member.put("lon", lon);
        }
    }

    /** a known user's invitation row, made (with a new code, registered now) on first use */
    private static JSONObject inviterOf(State state, String userId) {
        if (isEmpty(userId) || state.find("users", "userId", userId) == null) {
            return null;
        }
        JSONObject inviter = state.find("inviters", "userId", userId);
        if (inviter == null) {
            inviter = new JSONObject();
            inviter.put("userId", userId);
            inviter.put("inviterCode", "Y" + Integer.toString(Integer.parseInt(state.newId()) * 7919 + Integer.parseInt(userId), 36).toUpperCase());
            inviter.put("regTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            state.table("inviters").add(inviter);
        }
        return inviter;
    }

    private static boolean codeTimePassed(JSONObject inviter) {
        try {
            Date reg = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(inviter.getString("regTime"));
            return System.currentTimeMillis() - reg.getTime() > CODE_DAYS * 24L * 3600 * 1000;
        } catch (Exception e) {
            return true;
        }
    }

    /** what the user earned from the invited (from one of them, when given) */
    private static BigDecimal profitOf(State state, String userId, String fromUserId) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Object row : state.table("inviterProfits")) {
            JSONObject profit = (JSONObject) row;
            if (userId.equals(profit.getString("userId"))
                    && (fromUserId == null || fromUserId.equals(profit.getString("fromUserId")))) {
                sum = sum.add(new BigDecimal(profit.getString("cash")));
            }
        }
        return sum.setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    private static String mobileOf(State state, String userId) {
        JSONObject user = state.find("users", "userId", userId);
        return user == null ? "" : user.getString("mobile");
    }

    private static JSONArray page(List<JSONObject> rows, PortalServer.Request request) {
        Double size = PortalServer.number(request.get("pageSize"));
        Double pageNo = PortalServer.number(request.get("pageNo"));
        int n = size == null || size < 1 ? 20 : size.intValue();
        int from = pageNo == null || pageNo < 1 ? 0 : (pageNo.intValue() - 1) * n;
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(rows.size(), from + n); i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    private static boolean isTime(String text) {
        return text != null && text.matches("([01]\\d|2[0-3]):[0-5]\\d");
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
