/*
 * Server stand-in endpoints of the account and profile screens: forgotten and changed passwords
 * (SMS code, MD5 passwords as the app sends them), the bound phone, the profile (userInfo, its
 * basic fields, the head image), the area, career and interest lists and the about articles.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;

class AccountApi {

    static final String HOST = "http://portal.example:8080/wifi-web/";
    static final int UPLOAD_FAILED = 10004;
    static final int NO_USER = 11002;
    static final int WRONG_PWD = 11003;
    static final int USER_EXISTS = 11009;

    static void register(final PortalServer server) {
        final State state = server.state;

        // forgotten password: a code to a known number, then the new password with that code
        server.on("ucenter/userinfo/forgotPwdMobile", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String mobile = request.get("mobile");
                if (mobile == null || state.find("users", "mobile", mobile) == null) {
                    return PortalServer.Reply.fail(LoginApi.BAD_PARAMETER);
                }
                state.sendSms(mobile);
                return PortalServer.Reply.ok(new JSONObject());
            }
        });
        server.on("ucenter/userinfo/forgotPwdOk", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String mobile = request.get("mobile");
                String pwd = request.get("pwd");
                if (mobile == null || pwd == null) {
                    return PortalServer.Reply.fail(LoginApi.BAD_PARAMETER);
                }
                JSONObject user = state.find("users", "mobile", mobile);
                if (user == null) {
                    return PortalServer.Reply.fail(NO_USER);
                }
                if (!state.checkSms(mobile, request.get("verificationcode"))) {
                    return PortalServer.Reply.fail(LoginApi.WRONG_CODE, "验证码错误");
                }
                user.put("pwd", pwd);
                JSONObject result = new JSONObject();
                result.put("userId", user.getString("userId"));
                result.put("mobile", mobile);
                return PortalServer.Reply.ok(result);
            }
        });

        // changed password: the code comes back in the reply, the screen fills it in
        server.on("ucenter/userinfo/updatePwdMobile", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String mobile = request.get("mobile");
                if (mobile == null) {
                    return PortalServer.Reply.fail(LoginApi.BAD_PARAMETER);
                }
                if (state.find("users", "mobile", mobile) == null) {
                    return PortalServer.Reply.ok(message(NO_USER, "用户不存在"));
                }
                JSONObject result = message(0, "验证码已发送");
                result.put("verificationcode", state.sendSms(mobile));
                return PortalServer.Reply.ok(result);
            }
        });
        server.on("ucenter/userinfo/updatePwdOk", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                String mobile = request.get("mobile");
                String pwdNew = request.get("pwdNew");
                if (mobile == null || pwdNew == null) {
                    return PortalServer.Reply.fail(LoginApi.BAD_PARAMETER);
                }
                JSONObject user = state.find("users", "mobile", mobile);
                if (user == null) {
                    return PortalServer.Reply.ok(message(NO_USER, "用户不存在"));
                }
                if (user.getString("pwd") != null && !user.getString("pwd").equals(request.get("pwdOld"))) {
                    return PortalServer.Reply.ok(message(WRONG_PWD, "原密码错误"));
                }
                if (!state.checkSms(mobile, request.get("verificationcode"))) {
                    return PortalServer.Reply.ok(message(LoginApi.WRONG_CODE, "验证码错误"));
                }
                user.put("pwd", pwdNew);
                return PortalServer.Reply.ok(message(0, "修改成功"));
            }
        });

        // the bound phone: the old number's code checks the identity, the new number's code binds it
        server.on("ucenter/userinfo/verificationIdentity", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONObject user = state.find("users", "userId", request.get("userId"));
                String mobile = request.get("mobile");
                if (user == null || mobile == null || !mobile.equals(user.getString("mobile"))) {
                    return PortalServer.Reply.fail(NO_USER, "用户不存在");
                }
                if (!state.checkSms(mobile, request.get("verificationcode"))) {
                    return PortalServer.Reply.fail(LoginApi.WRONG_CODE, "验证码错误");
                }
                return PortalServer.Reply.ok(message(0, "验证成功"));
            }
        });

        // the profile's basic fields; with a mobile and code it binds that number instead
        server.on("ucenter/userinfo/updateUserinfoBasic", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) throws ParseException {
                JSONObject user = state.find("users", "userId", request.get("userId"));
                if (user == null) {
                    return PortalServer.Reply.fail(NO_USER, "用户不存在");
                }
                String mobile = request.get("mobile");
                if (mobile != null) {
                    if (!state.checkSms(mobile, request.get("verificationcode"))) {
                        return PortalServer.Reply.fail(LoginApi.WRONG_CODE, "验证码错误");
                    }
                    JSONObject other = state.find("users", "mobile", mobile);
                    if (other != null && other != user) {
                        return PortalServer.Reply.fail(USER_EXISTS, "该手机号已被绑定");
                    }
                    user.put("mobile", mobile);
                }
                if (request.get("nickName") != null) {
                    user.put("nickname", request.get("nickName"));
                }
                if (request.get("sexId") != null) {
                    user.put("sex", request.data.getInteger("sexId"));
                }
                if (request.get("birthday") != null) {
                    SimpleDateFormat day = new SimpleDateFormat("yyyy-M-d");
                    SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    user.put("birthday", time.format(day.parse(request.get("birthday"))));
                }
                for (String field : new String[] {"careerId", "cityId", "interest"}) {
                    if (request.get(field) != null) {
                        user.put(field, request.get(field));
                    }
                }
                return PortalServer.Reply.ok(message(0, "修改成功"));
            }
        });

        server.on("ucenter/userinfo/loadUcenter", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONObject user = state.find("users", "userId", request.get("userId"));
                if (user == null) {
                    return PortalServer.Reply.ok(message(NO_USER, "用户不存在"));
                }
                JSONObject account = new JSONObject();
                account.put("userId", user.getString("userId"));
                account.put("mobile", user.getString("mobile"));
                account.put("nickName", user.getString("nickname"));
                account.put("headUrl", user.getString("headUrl") != null ? user.getString("headUrl")
                        : HOST + "upload/avatar/default.jpg");
                account.put("sex", user.getIntValue("sex"));
                account.put("birthday", user.getString("birthday"));
                JSONObject career = state.find("careers", "careerId", user.getString("careerId"));
                account.put("careerText", career != null ? career.getString("describe") : "");
                JSONObject city = state.find("cities", "cityId", user.getString("cityId"));
                account.put("cityName", city != null ? city.getString("cityName") : "");
                JSONArray interests = new JSONArray();
                String interest = user.getString("interest");
                for (String id : interest == null || interest.isEmpty() ? new String[0] : interest.split(",")) {
                    if (state.find("interests", "interestId", id) != null) {
                        interests.add(state.find("interests", "interestId", id));
                    }
                }
                account.put("interestList", interests);
                account.put("balance", user.getString("balance") != null ? user.getString("balance") : "0.00");
                account.put("score", user.getString("score") != null ? user.getString("score") : "0");
                JSONObject result = message(0, "");
                result.put("userAccount", account);
                return PortalServer.Reply.ok(result);
            }
        });

        server.on("ucenter/userinfo/editAvatar", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) throws Exception {
                JSONObject user = state.find("users", "userId", request.get("userId"));
                String avatar = request.get("avatar");
                if (user == null || avatar == null) {
                    return PortalServer.Reply.ok(message(LoginApi.BAD_PARAMETER, "参数传递错误"));
                }
                byte[] image;
                try {
                    image = Base64.getMimeDecoder().decode(URLDecoder.decode(avatar, "utf-8"));
                } catch (IllegalArgumentException e) {
                    image = new byte[0];
                }
                boolean jpeg = image.length > 2 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
                boolean png = image.length > 4 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
                if (!jpeg && !png) {
                    return PortalServer.Reply.ok(message(UPLOAD_FAILED, "上传失败"));
                }
                String path = "upload/avatar/" + user.getString("userId") + "-" + state.newId() + ".jpg";
                server.on(path, image(image));
                user.put("headUrl", HOST + path);
                JSONObject result = message(0, "上传成功");
                result.put("path", HOST + path);
                return PortalServer.Reply.ok(result);
            }
        });

        // areas by parent (101: the provinces), careers by parent (0: the trades), interests
        server.on("ucenter/userinfo/loadCityListByParentId", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                if (request.get("parentId") == null) {
                    return PortalServer.Reply.fail(LoginApi.BAD_PARAMETER);
                }
                return PortalServer.Reply.ok(list(state.table("cities"), "parentId", request.get("parentId")));
            }
        });
        server.on("ucenter/userinfo/loadCareeroList", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                if (request.get("paterId") == null) {
                    return PortalServer.Reply.fail(LoginApi.BAD_PARAMETER);
                }
                return PortalServer.Reply.ok(list(state.table("careers"), "paterId", request.get("paterId")));
            }
        });
        server.on("ucenter/userinfo/loadInterestList", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                return PortalServer.Reply.ok(list(state.table("interests"), null, null));
            }
        });

        server.on("about/article/show", new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                JSONObject article = state.find("articles", "acId", request.get("acId"));
                if (article == null) {
                    return PortalServer.Reply.fail(LoginApi.BAD_PARAMETER);
                }
                JSONObject result = new JSONObject();
                result.put("data", article);
                return PortalServer.Reply.ok(result);
            }
        });
    }

    /** {state, message}: the inner state several screens check */
    static JSONObject message(int state, String message) {
        JSONObject result = new JSONObject();
        result.put("state", state);
        result.put("message", message);
        return result;
    }

    /** {state: 0, list: the rows whose field equals the value (all rows when field is null)} */
    static JSONObject list(JSONArray table, String field, String value) {
        JSONArray list = new JSONArray();
        for (Object row : table) {
            if (field == null || value.equals(((JSONObject) row).getString(field))) {
                list.add(row);
            }
        }
        JSONObject result = message(0, "");
        result.put("list", list);
        return result;
    }

    static PortalServer.Endpoint image(final byte[] bytes) {
        return new PortalServer.Endpoint() {
            @Override
            public PortalServer.Reply handle(PortalServer.Request request) {
                return PortalServer.Reply.raw(bytes, bytes.length > 1 && bytes[1] == 'P' ? "image/png" : "image/jpeg");
            }
        };
    }
}
