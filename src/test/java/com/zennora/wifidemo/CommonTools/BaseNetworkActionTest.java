package com.zennora.wifidemo.CommonTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.ServerCase;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BaseNetworkActionTest extends ServerCase {

    private JSONObject success;
    private Integer fail;

    /**
     * The results are cleared before each request, so a callback from an earlier post cannot
     * satisfy the wait or the assertions.
     */
    private void post(Map<String, Object> map, String api) throws Exception {
        success = null;
        fail = null;
        // BaseHandler needs an activity. A bare one built through setup is enough.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new BaseNetworkAction().commonPostRequest(map, api, new BaseHandler(activity) {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                success = jsonResult;
            }

            @Override
            public void onFail(int state) {
                fail = state;
            }
        });
        // The wait ends as soon as either callback has run. A test that expects success then reads
        // success, which is still null if the reply never came.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return success != null || fail != null;
            }
        });
    }

    /**
     * Builds the form body for the verification step from the two keys it sends: "mobile" and
     * "verificationcode".
     */
    private Map<String, Object> login(String mobile, String code) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mobile", mobile);
        map.put("verificationcode", code);
        return map;
    }

    @Test
    public void codeSentByTheServerLogsIn() throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mobile", "13900000009");
        post(map, UrlUtil.loginRegisterSure);
        assertNotNull(success);
        // The code is read from the server's own record, because it is never shown anywhere a test
        // could see.
        String code = server.state.smsCode("13900000009");

        post(login("13900000009", code), UrlUtil.loginRegisterVarification);
        JSONObject user = success.getJSONObject("data");
        assertEquals("13900000009", user.getString("mobile"));
        // The userId returned to the client must be the one the server stored for that mobile.
        assertEquals(user.getString("userId"), server.state.find("users", "mobile", "13900000009").getString("userId"));
    }

    @Test
    public void wrongCodeGivesTheServersState() throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mobile", "13800000001");
        post(map, UrlUtil.loginRegisterSure);
        String code = server.state.smsCode("13800000001");

        // The wrong code is always different from the real one: if the server issued "000000",
        // "111111" is sent instead.
        post(login("13800000001", code.equals("000000") ? "111111" : "000000"), UrlUtil.loginRegisterVarification);
        // The failure callback receives the state number from the server's reply, here 11004.
        assertEquals(Integer.valueOf(11004), fail);
    }
}
