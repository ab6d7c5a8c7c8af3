/*
 * Server stand-in endpoints of the earning screens: ads and their detail, tasks (taken, finished),
 * lock-screen ads with their income and share bonus, the unlock reward per hour, score platforms,
 * and the wallet: balance (the users row's "balance", as AccountApi shows it), income records,
 * withdrawals, WeChat binding, Alipay account and bank names by card number.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class EarnApi {

    static final int BAD_PARAMETER = 11008;
    static final int AD_PARAMETER = 11001;
    static final int NO_USER = 11002;
    static final int OVER_BALANCE = 11003;
    static final int NO_ACCOUNT = 11004;
    static final int NO_WEIXIN = 11005;
    static final int UNDER_MINIMUM = 11006;
    static final int ALREADY_DONE = 11009;
    static final int NO_RECORD = 11012;
    static final int NO_BANK = 11016;

    static final int MINIMUM_WITHDRAWAL = 30;
    static final int PAGE_SIZE = 10;

    /** income records' cashSource */
    static final int SOURCE_AD = 1001;
    static final int SOURCE_TASK = 1002;
    static final int SOURCE_WITHDRAWAL = 1003;
    static final int SOURCE_LOCK_AD = 1004;
    static final int SOURCE_SHARE = 1005;
    static final int SOURCE_RECHARGE = 1006;

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    private static JSONObject message(int stateCode, String text) {
        JSONObject result = new JSONObject();
        result.put("state", stateCode);
        result.put("message", text);
        return result;
    }

    static BigDecimal money(String value) {
        return value == null || value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
    }

    private static String balanceOf(JSONObject user) {
        return money(user.getString("balance")).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** adds an income (cashType 1) or an expense (cashType 0) to the user's balance and records it */
    private static JSONObject record(State state, JSONObject user, BigDecimal cash, int cashType, int cashSource,
                                     String description, String cashTime) {
        BigDecimal balance = money(user.getString("balance"));
        balance = cashType == 1 ? balance.add(cash) : balance.subtract(cash);
        user.put("balance", balance.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        JSONObject income = new JSONObject();
        income.put("financeId", Integer.parseInt(state.newId()));
        income.put("userId", user.getIntValue("userId"));
        income.put("cash", cash.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        income.put("cashType", cashType);
        income.put("cashSource", cashSource);
        income.put("cashTime", cashTime);
        income.put("contributionId", 0);
        income.put("currencyType", 1);
        income.put("description", description);
        income.put("immoveables", "CNY");
        income.put("state", cashSource == SOURCE_WITHDRAWAL ? 0 : 1);
        income.put("updateUser", 0);
        state.table("incomes").add(income);
        return income;
    }

    /** whether the user already earned from this ad and source today */
    private static boolean earnedToday(State state, String userId, String adId, int cashSource) {
        for (Object row : state.table("adIncomes")) {
            JSONObject earned = (JSONObject) row;
            if (userId.equals(earned.getString("userId")) && adId.equals(earned.getString("adId"))
                    && earned.getIntValue("cashSource") == cashSource && today().equals(earned.getString("day"))) {
                return true;
            }
        }
        return false;
    }

    private static void markEarned(State state, String userId, String adId, int cashSource) {
        JSONObject earned = new JSONObject();
        earned.put("userId", userId);
        earned.put("adId", adId);
        earned.put("cashSource", cashSource);
        earned.put("day", today());
        state.table("adIncomes").add(earned);
    }

    /** the profit of the ad's method of this publish type, or the ad's own userProfit */
    private static BigDecimal profitOf(JSONObject ad, String publishType) {
        JSONArray methods = ad.getJSONArray("methodList");
        for (int i = 0; methods != null && i < methods.size(); i++) {
            JSONObject method = methods.getJSONObject(i);
            if (String.valueOf(method.get("publishType")).equals(publishType)) {
                return money(method.getString("userProfit"));
            }
        }
        return money(ad.getString("userProfit"));
    }

    private static String taskState(State state, String userId, String adId) {
        for (Object row : state.table("adTasks")) {
            JSONObject task = (JSONObject) row;
            if (task.getString("userId").equals(userId) && task.getString("adId").equals(adId)) {
                return task.getString("taskState");
            }
        }
        return "0";
    }

    private static void setTaskState(State state, String userId, String adId, String taskState) {
        for (Object row : state.table("adTasks")) {
            JSONObject task = (JSONObject) row;
            if (task.getString("userId").equals(userId) && task.getString("adId").equals(adId)) {
                task.put("taskState", taskState);
                return;
            }
        }
        JSONObject task = new JSONObject();
        task.put("userId", userId);
        task.put("adId", adId);
        task.put("taskState", taskState);
        state.table("adTasks").add(task);
    }

    /** an ad as the lists and details hand it out (without server-only fields) */
    private static JSONObject adView(JSONObject ad) {
        JSONObject view = (JSONObject) ad.clone();
        view.remove("downloadUrl");
        return view;
    }

    private static Date parseDay(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-M-d", Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** whether the record's time lies within the days from start to end, both included (no bound when empty) */
    private static boolean inDays(String cashTime, String start, String end) {
        Date startDay = parseDay(start);
        Date endDay = parseDay(end);
        Date time = parseDay(cashTime.substring(0, 10));
        return (startDay == null || !time.before(startDay)) && (endDay == null || !time.after(endDay));
    }

    static void register(final PortalServer server) {
        final State state = server.state;

        // ads that pay, by ad type (0: any) and, when given, by place (the shop's banner: 1003), ten a page
        server.on("ad/adinfo/list", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String adType = request.get("adType");
                String pageText = request.get("page");
                if (adType == null || pageText == null || !pageText.matches("\\d+")) {
                    return PortalServer.Reply.fail(AD_PARAMETER);
                }
                int page = Integer.parseInt(pageText);
                List<JSONObject> ads = new ArrayList<JSONObject>();
                for (Object row : state.table("ads")) {
                    JSONObject ad = (JSONObject) row;
                    if (("0".equals(adType) || adType.equals(ad.getString("adType")))
                            && (request.get("placeId") == null || request.get("placeId").equals(ad.getString("placeId")))) {
                        ads.add(adView(ad));
                    }
                }
                JSONArray data = new JSONArray();
                for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < ads.size() && i < page * PAGE_SIZE; i++) {
                    data.add(ads.get(i));
                }
                JSONObject pageBean = new JSONObject();
                pageBean.put("pageNo", String.valueOf(page));
                pageBean.put("total", String.valueOf(data.size()));
                JSONObject result = new JSONObject();
                result.put("data", data);
                result.put("page", pageBean);
                result.put("message", "");
                return PortalServer.Reply.ok(result);
            }
        });

        // an ad's detail
        server.on("ad/adinfo/detail", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONObject ad = state.find("ads", "adId", request.get("adId"));
                if (ad == null) {
                    return PortalServer.Reply.fail(AD_PARAMETER);
                }
                JSONObject result = new JSONObject();
                result.put("data", adView(ad));
                result.put("message", "");
                return PortalServer.Reply.ok(result);
            }
        });

        // a task's detail with the user's state of it
        server.on("ad/adinfo/detail/task", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONObject ad = state.find("ads", "adId", request.get("adId"));
                if (ad == null || state.find("users", "userId", request.get("userId")) == null) {
                    return PortalServer.Reply.fail(NO_RECORD);
                }
                JSONObject task = (JSONObject) ad.clone();
                task.put("userProfit", profitOf(ad, "3").toPlainString());
                task.put("taskState", taskState(state, request.get("userId"), ad.getString("adId")));
                JSONObject result = new JSONObject();
                result.put("data", task);
                return PortalServer.Reply.ok(result);
            }
        });

        // tasks (publish type 3) by the user's state of them: 0 new, 1 taken, 2 finished
        server.on("ad/adinfo/task/list", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String userId = request.get("userId");
                String wanted = request.get("taskState");
                String pageText = request.get("pageNo");
                if (userId == null || wanted == null || pageText == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                int page = Integer.parseInt(pageText);
                int pageSize = request.data.getIntValue("pageSize") > 0 ? request.data.getIntValue("pageSize") : PAGE_SIZE;
                List<JSONObject> tasks = new ArrayList<JSONObject>();
                for (Object row : state.table("ads")) {
                    JSONObject ad = (JSONObject) row;
                    if ("3".equals(ad.getString("publishType"))
                            && wanted.equals(taskState(state, userId, ad.getString("adId")))) {
                        JSONObject task = adView(ad);
                        task.put("userProfit", profitOf(ad, "3").toPlainString());
                        tasks.add(task);
                    }
                }
                JSONArray data = new JSONArray();
                for (int i = (page - 1) * pageSize; i >= 0 && i < tasks.size() && i < page * pageSize; i++) {
                    data.add(tasks.get(i));
                }
                JSONObject result = new JSONObject();
                result.put("data", data);
                return PortalServer.Reply.ok(result);
            }
        });

        // taking a task: hands out the app's download address
        server.on("ad/adinfo/download", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String userId = request.get("userId");
                JSONObject ad = state.find("ads", "adId", request.get("adId"));
                if (ad == null || state.find("users", "userId", userId) == null) {
                    return PortalServer.Reply.fail(NO_RECORD);
                }
                if ("2".equals(taskState(state, userId, ad.getString("adId")))) {
                    return PortalServer.Reply.fail(ALREADY_DONE);
                }
                setTaskState(state, userId, ad.getString("adId"), "1");
                JSONObject data = new JSONObject();
                data.put("downloadUrl", ad.getString("downloadUrl"));
                data.put("taskState", "1");
                JSONObject result = new JSONObject();
                result.put("data", data);
                return PortalServer.Reply.ok(result);
            }
        });

        // finishing a taken task pays its profit once
        server.on("ad/adinfo/saveAdIncome", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String userId = request.get("userId");
                JSONObject user = state.find("users", "userId", userId);
                JSONObject ad = state.find("ads", "adId", request.get("adId"));
                if (user == null || ad == null) {
                    return PortalServer.Reply.fail(NO_RECORD);
                }
                String taskState = taskState(state, userId, ad.getString("adId"));
                if ("2".equals(taskState)) {
                    return PortalServer.Reply.fail(ALREADY_DONE);
                }
                if (!"1".equals(taskState)) {
                    return PortalServer.Reply.fail(NO_RECORD);
                }
                BigDecimal income = profitOf(ad, "3");
                record(state, user, income, 1, SOURCE_TASK, "完成任务：" + ad.getString("title"), now());
                setTaskState(state, userId, ad.getString("adId"), "2");
                return PortalServer.Reply.ok(earning(income, user, "任务完成"));
            }
        });

        // viewing an ad pays its click profit once a day
        server.on("ad/adinfo/saveAdIncome/cpc", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                return adIncome(state, request, SOURCE_AD, "浏览广告：");
            }
        });

        // a lock-screen ad opened from the lock screen pays once a day
        server.on("ad/adinfo/saveAdIncome/lock", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                return adIncome(state, request, SOURCE_LOCK_AD, "锁屏广告：");
            }
        });

        // sharing a lock-screen ad pays its share bonus once a day
        server.on("ad/adinfo/saveAdIncome/share", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                return adIncome(state, request, SOURCE_SHARE, "分享广告：");
            }
        });

        // lock-screen ads of a place, without those the phone holds (untagged) or has done with today (tagged)
        server.on("ad/adinfo/lockScreen/list", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String placeId = request.get("placeId");
                if (placeId == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                int pageSize = request.data.getIntValue("pageSize") > 0 ? request.data.getIntValue("pageSize") : 30;
                Set<String> held = new HashSet<String>();
                for (String list : new String[]{"untag", "tagged"}) {
                    JSONArray ads = request.data.getJSONArray(list);
                    for (int i = 0; ads != null && i < ads.size(); i++) {
                        held.add(ads.getJSONObject(i).getString("adId"));
                    }
                }
                JSONArray data = new JSONArray();
                for (Object row : state.table("ads")) {
                    JSONObject ad = (JSONObject) row;
                    if (placeId.equals(ad.getString("placeId")) && !held.contains(ad.getString("adId"))
                            && data.size() < pageSize) {
                        JSONObject lockAd = new JSONObject();
                        lockAd.put("adId", ad.getIntValue("adId"));
                        lockAd.put("title", ad.getString("title"));
                        lockAd.put("userEarning", ad.getString("userProfit"));
                        lockAd.put("adContent", ad.getString("adContent"));
                        lockAd.put("adType", ad.getString("adType"));
                        lockAd.put("targetUrl", ad.getString("targetUrl"));
                        lockAd.put("methodList", ad.getJSONArray("methodList"));
                        data.add(lockAd);
                    }
                }
                JSONObject result = new JSONObject();
                result.put("data", data);
                result.put("message", "");
                return PortalServer.Reply.ok(result);
            }
        });

        // system code items of a category, e.g. the unlock reward of each hour
        server.on("app/loadSystemCodeItemListByCatKey", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String catKey = request.get("catKey");
                if (catKey == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                JSONArray data = new JSONArray();
                for (Object row : state.table("systemCodes")) {
                    JSONObject item = (JSONObject) row;
                    if (catKey.equals(item.getString("catKey"))) {
                        JSONObject pair = new JSONObject();
                        pair.put("key", item.getIntValue("key"));
                        pair.put("value", item.getIntValue("value"));
                        data.add(pair);
                    }
                }
                JSONObject result = new JSONObject();
                result.put("data", data);
                return PortalServer.Reply.ok(result);
            }
        });

        // unlock rewards earned offline: each hour of a day pays once, at most the hour's template value
        server.on("ucenter/userinfo/saveOfflineIncome", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONObject user = state.find("users", "userId", request.get("userId"));
                JSONArray list = request.data.getJSONArray("list");
                if (user == null) {
                    return PortalServer.Reply.fail(NO_USER);
                }
                if (list == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                BigDecimal total = BigDecimal.ZERO;
                for (int i = 0; i < list.size(); i++) {
                    JSONObject cash = list.getJSONObject(i);
                    String cashTime = cash.getString("cashTime");
                    if (cashTime == null || cashTime.length() < 13) {
                        continue;
                    }
                    String hourSlot = cashTime.substring(0, 13);
                    BigDecimal amount = money(cash.getString("cash"));
                    BigDecimal hourValue = BigDecimal.ZERO;
                    for (Object row : state.table("systemCodes")) {
                        JSONObject item = (JSONObject) row;
                        if ("unlock_reward_hour".equals(item.getString("catKey"))
                                && item.getIntValue("key") == Integer.parseInt(cashTime.substring(11, 13))) {
                            hourValue = money(item.getString("value"));
                        }
                    }
                    boolean paid = false;
                    for (Object row : state.table("incomes")) {
                        JSONObject income = (JSONObject) row;
                        if (income.getIntValue("userId") == user.getIntValue("userId")
                                && income.getIntValue("cashSource") == cash.getIntValue("cashSource")
                                && income.getString("cashTime").startsWith(hourSlot)) {
                            paid = true;
                        }
                    }
                    if (!paid && amount.signum() > 0 && amount.compareTo(hourValue) <= 0) {
                        record(state, user, amount, 1, cash.getIntValue("cashSource"), "解锁奖励", cashTime);
                        total = total.add(amount);
                    }
                }
                return PortalServer.Reply.ok(earning(total, user, "收益已上传"));
            }
        });

        // score platforms of the earning page
        server.on("score/platform/getScorePlatformList", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONArray data = new JSONArray();
                for (Object row : state.table("scorePlatforms")) {
                    JSONObject platform = (JSONObject) row;
                    if (platform.getIntValue("delflag") == 0) {
                        data.add(platform);
                    }
                }
                JSONObject result = new JSONObject();
                result.put("data", data);
                return PortalServer.Reply.ok(result);
            }
        });

        // income records, newest first, ten a page; optionally of one source and between two days
        server.on("finance/income/details", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONObject user = state.find("users", "userId", request.get("userId"));
                if (user == null) {
                    return PortalServer.Reply.fail(NO_USER);
                }
                int page = request.data.getIntValue("page") > 0 ? request.data.getIntValue("page") : 1;
                String source = request.get("cashSource");
                List<JSONObject> records = new ArrayList<JSONObject>();
                JSONArray incomes = state.table("incomes");
                for (int i = incomes.size() - 1; i >= 0; i--) {
                    JSONObject income = incomes.getJSONObject(i);
                    if (income.getIntValue("userId") == user.getIntValue("userId")
                            && (source == null || source.equals(income.getString("cashSource")))
                            && inDays(income.getString("cashTime"), request.get("startDate"), request.get("endDate"))) {
                        records.add(income);
                    }
                }
                JSONArray data = new JSONArray();
                for (int i = (page - 1) * PAGE_SIZE; i < records.size() && i < page * PAGE_SIZE; i++) {
                    data.add(records.get(i));
                }
                JSONObject result = new JSONObject();
                result.put("data", data);
                return PortalServer.Reply.ok(result);
            }
        });

        // account records between two days, by kind: 1 income, 2 recharge, 3 expense, 4 withdrawal, 5 other
        server.on("ucenter/userinfo/loadFinanceInfoList", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONObject user = state.find("users", "userId", request.get("userId"));
                String start = request.get("startDate");
                String end = request.get("endDate");
                if (user == null || parseDay(start) == null || parseDay(end) == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                int kind = request.data.getIntValue("cashType");
                int page = request.data.getIntValue("pageNo") > 0 ? request.data.getIntValue("pageNo") : 1;
                List<JSONObject> records = new ArrayList<JSONObject>();
                JSONArray incomes = state.table("incomes");
                for (int i = incomes.size() - 1; i >= 0; i--) {
                    JSONObject income = incomes.getJSONObject(i);
                    int source = income.getIntValue("cashSource");
                    int type = income.getIntValue("cashType");
                    boolean ofKind = kind == 0
                            || (kind == 1 && type == 1)
                            || (kind == 2 && source == SOURCE_RECHARGE)
                            || (kind == 3 && type == 0 && source != SOURCE_WITHDRAWAL)
                            || (kind == 4 && source == SOURCE_WITHDRAWAL)
                            || (kind == 5 && type == 1 && source != SOURCE_AD && source != SOURCE_TASK
                                && source != SOURCE_LOCK_AD && source != SOURCE_SHARE);
                    if (income.getIntValue("userId") == user.getIntValue("userId") && ofKind
                            && inDays(income.getString("cashTime"), start, end)) {
                        JSONObject cash = new JSONObject();
                        cash.put("cash", income.getString("cash"));
                        cash.put("cashTime", income.getString("cashTime"));
                        cash.put("cashType", String.valueOf(type));
                        cash.put("description", income.getString("description"));
                        records.add(cash);
                    }
                }
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * PAGE_SIZE; i < records.size() && i < page * PAGE_SIZE; i++) {
                    list.add(records.get(i));
                }
                JSONObject result = new JSONObject();
                result.put("list", list);
                return PortalServer.Reply.ok(result);
            }
        });

        // the bank of a card number, by the card's first digits
        server.on("ucenter/userinfo/loadbankNameByCardBin", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String cardNo = request.get("cardNo");
                if (cardNo == null || !cardNo.matches("\\d{12,19}")) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                for (Object row : state.table("cardBins")) {
                    JSONObject bin = (JSONObject) row;
                    if (cardNo.startsWith(bin.getString("cardBin"))) {
                        JSONObject result = new JSONObject();
                        result.put("bankName", bin.getString("bankName"));
                        return PortalServer.Reply.ok(result);
                    }
                }
                return PortalServer.Reply.fail(NO_BANK);
            }
        });

        // withdrawing to the bound WeChat: at least 30, at most the balance
        server.on("finance/wirthdraw/apply", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONObject user = state.find("users", "userId", request.get("userId"));
                String cashText = request.get("cash");
                if (user == null) {
                    return PortalServer.Reply.fail(NO_USER);
                }
                if (user.getString("balance") == null) {
                    return PortalServer.Reply.fail(NO_ACCOUNT);
                }
                if (cashText == null || !cashText.matches("\\d+(\\.\\d{1,2})?")) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                BigDecimal cash = new BigDecimal(cashText);
                if (cash.compareTo(new BigDecimal(MINIMUM_WITHDRAWAL)) < 0) {
                    return PortalServer.Reply.fail(UNDER_MINIMUM);
                }
                if (cash.compareTo(money(user.getString("balance"))) > 0) {
                    return PortalServer.Reply.fail(OVER_BALANCE);
                }
                if (user.getString("weixinOpenid") == null) {
                    return PortalServer.Reply.fail(NO_WEIXIN);
                }
                record(state, user, cash, 0, SOURCE_WITHDRAWAL, "提现到微信", now());
                JSONObject result = message(0, "提现申请已提交");
                result.put("balance", balanceOf(user));
                return PortalServer.Reply.ok(result);
            }
        });

        // binding the user's WeChat (its user info after a WeChat login)
        server.on("weixin/binding", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONObject user = state.find("users", "userId", request.get("userId"));
                String openid = request.get("openid");
                if (user == null) {
                    return PortalServer.Reply.fail(NO_USER);
                }
                if (openid == null || openid.isEmpty()) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                user.put("weixinOpenid", openid);
                user.put("weixinNickname", request.get("nickname"));
                user.put("weixinUnionid", request.get("unionid"));
                return PortalServer.Reply.ok(message(0, "微信绑定成功"));
            }
        });

        // the user's Alipay account
        server.on("ucenter/userinfo/addZhifubao", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONObject user = state.find("users", "userId", request.get("userId"));
                String id = request.get("zhiFuBaoId");
                String owner = request.get("zhiFuBaoOwner");
                if (user == null) {
                    return PortalServer.Reply.fail(NO_USER);
                }
                if (id == null || id.isEmpty() || owner == null || owner.isEmpty()) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                user.put("zhiFuBaoId", id);
                user.put("zhiFuBaoOwner", owner);
                return PortalServer.Reply.ok(message(0, "支付宝信息已保存"));
            }
        });
    }

    private static JSONObject earning(BigDecimal income, JSONObject user, String text) {
        JSONObject data = new JSONObject();
        data.put("income", income.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        data.put("balance", balanceOf(user));
        JSONObject result = new JSONObject();
        result.put("data", data);
        result.put("message", text);
        return result;
    }

    /** pays the ad's profit of the request's publish type, once a day per user, ad and source */
    private static PortalServer.Reply adIncome(State state, PortalServer.Request request, int source, String description) {
        String userId = request.get("userId");
        JSONObject user = state.find("users", "userId", userId);
        JSONObject ad = state.find("ads", "adId", request.get("adId"));
        String publishType = request.get("publishType");
        if (user == null || ad == null || publishType == null) {
            return PortalServer.Reply.fail(NO_RECORD);
        }
        if (earnedToday(state, userId, ad.getString("adId"), source)) {
            return PortalServer.Reply.fail(ALREADY_DONE);
        }
        BigDecimal income = profitOf(ad, publishType);
        markEarned(state, userId, ad.getString("adId"), source);
        if (income.signum() > 0) {
            record(state, user, income, 1, source, description + ad.getString("title"), now());
        }
        return PortalServer.Reply.ok(earning(income, user, "收益已入账"));
    }
}
