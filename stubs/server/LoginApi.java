/*
 * Server stand-in endpoints of the login screens: a code by SMS, then log in with it (a number not
 * seen before is registered).
 */
package server;

import com.alibaba.fastjson.JSONObject;

class LoginApi {

    static final int WRONG_CODE = 11004;
    static final int BAD_PARAMETER = 11008;
    static final int USER_DISABLED = 11014;

    static void register(final PortalServer server) {
        final State state = server.state;
        server.on("ucenter/userinfo/registerLoginMobile", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String mobile = request.get("mobile");
                if (mobile == null || !mobile.matches("1\\d{10}")) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                state.sendSms(mobile);
                return PortalServer.Reply.ok(new JSONObject());
            }
        });
        server.on("ucenter/userinfo/registerLoginOk", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String mobile = request.get("mobile");
                if (mobile == null) {
                    return PortalServer.Reply.fail(BAD_PARAMETER);
                }
                if (!state.checkSms(mobile, request.get("verificationcode"))) {
                    return PortalServer.Reply.fail(WRONG_CODE);
                }
                JSONObject user = state.find("users", "mobile", mobile);
                if (user == null) {
                    user = new JSONObject();
                    user.put("userId", state.newId());
                    user.put("mobile", mobile);
                    user.put("nickname", mobile);
                    user.put("state", "1");
                    state.table("users").add(user);
                }
                if ("0".equals(user.getString("state"))) {
                    return PortalServer.Reply.fail(USER_DISABLED);
                }
                JSONObject data = new JSONObject();
                data.put("userId", user.getString("userId"));
                data.put("mobile", mobile);
                data.put("nickName", user.getString("nickname"));
                JSONObject result = new JSONObject();
                result.put("data", data);
                return PortalServer.Reply.ok(result);
            }
        });
    }
}
