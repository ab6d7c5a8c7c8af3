/*
 * Server stand-in endpoints of the start and main screens: registering with a password (an SMS code
 * to a new number, then the account with that code and an optional inviter's code), the about
 * articles' list and the investment (advertising) requests. Logging in and the user's data are
 * LoginApi's and AccountApi's.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class HubApi {

    static void register(final PortalServer server) {
        final State state = server.state;

        // the code for a registration: only to a number no user has yet
        server.on("ucenter/userinfo/registerMobile", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String mobile = request.get("mobile");
                if (mobile == null || !mobile.matches("1\\d{10}")) {
                    return PortalServer.Reply.fail(LoginApi.BAD_PARAMETER);
                }
                if (state.find("users", "mobile", mobile) != null) {
                    return PortalServer.Reply.fail(AccountApi.USER_EXISTS);
                }
                state.sendSms(mobile);
                JSONObject result = new JSONObject();
                result.put("message", "验证码已发送至" + mobile);
                return PortalServer.Reply.ok(result);
            }
        });

        // the account: number, MD5 password and the code sent to it; an inviter's code links the inviter
        server.on("ucenter/userinfo/registerOk", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String mobile = request.get("mobile");
                String pwd = request.get("pwd");
                if (mobile == null || pwd == null || pwd.isEmpty()) {
                    return PortalServer.Reply.fail(LoginApi.BAD_PARAMETER);
                }
                if (state.find("users", "mobile", mobile) != null) {
                    return PortalServer.Reply.fail(AccountApi.USER_EXISTS);
                }
                JSONObject owner = null;
                String code = request.get("InvitationCode");
                if (code != null) {
                    owner = state.find("inviters", "inviterCode", code.trim().toUpperCase());
                    if (owner == null) {
                        return PortalServer.Reply.fail(LoginApi.BAD_PARAMETER);
                    }
                }
                if (!state.checkSms(mobile, request.get("verificationcode"))) {
                    return PortalServer.Reply.fail(LoginApi.WRONG_CODE);
                }
                JSONObject user = new JSONObject();
                user.put("userId", state.newId());
                user.put("mobile", mobile);
                user.put("nickname", mobile);
                user.put("pwd", pwd);
                user.put("state", "1");
                state.table("users").add(user);
                if (owner != null) {
                    JSONObject inviter = new JSONObject();
                    inviter.put("userId", user.getString("userId"));
                    inviter.put("inviterCode", "Y" + Integer.toString(Integer.parseInt(state.newId()) * 7919
                            + Integer.parseInt(user.getString("userId")), 36).toUpperCase());
                    inviter.put("regTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    inviter.put("inviterId", owner.getString("userId"));
                    state.table("inviters").add(inviter);
                }
                JSONObject data = new JSONObject();
                data.put("userId", user.getString("userId"));
                data.put("mobile", mobile);
                JSONObject result = new JSONObject();
                result.put("data", data);
                return PortalServer.Reply.ok(result);
            }
        });

        // the about articles, titles only (about/article/show gives one whole)
        server.on("about/article/list", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONArray list = new JSONArray();
                for (Object row : state.table("articles")) {
                    JSONObject item = new JSONObject();
                    item.put("acId", ((JSONObject) row).getString("acId"));
                    item.put("acTitle", ((JSONObject) row).getString("acTitle"));
                    list.add(item);
                }
                JSONObject result = new JSONObject();
                result.put("data", list);
                return PortalServer.Reply.ok(result);
            }
        });

        // a request sent from the investment screen: kept in "feedbacks"
        server.on("about/feedback/add", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String mobile = request.get("mobile");
                String content = request.get("content");
                if (mobile == null || !mobile.matches("1\\d{10}") || content == null || content.trim().isEmpty()) {
                    return PortalServer.Reply.fail(LoginApi.BAD_PARAMETER);
                }
                JSONObject feedback = new JSONObject();
                feedback.put("feedbackId", state.newId());
                feedback.put("userId", request.get("userId"));
                feedback.put("mobile", mobile);
                feedback.put("type", request.get("type"));
                feedback.put("content", content.trim());
                state.table("feedbacks").add(feedback);
                return PortalServer.Reply.ok(new JSONObject());
            }
        });
    }
}
