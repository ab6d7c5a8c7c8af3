package com.zennora.wifidemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.ServerCase;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.model.AboutInfo;
import com.zennora.wifidemo.util.MD5Util;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The account screens: forgotten and changed password, the bound phone, about. */
public class AccountTest extends ServerCase {

    /**
     * Bound phone of user "1" in the server's data. forgottenPasswordErrors and
     * changedPasswordErrors show that this user starts with the password stored as MD5("123456").
     */
    static final String MOBILE = "13800000001";

    @Before
    public void logIn() {
        // The screens read the login state from the application, so it is set before every test
        // and each screen acts as user "1".
        WifiApplication app = WifiApplication.getInstance();
        app.setUserId("1");
        app.setIsLogin("true");
        app.setMobile(MOBILE);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the screen through create, start and resume. Tests pass null for screens
        // that need no extras.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** a tap; idling after it lets ButterKnife's click debouncing take the next tap */
    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** waits for a reply as ServerCase.idleUntil, up to three times as long (a cold first request under load) */
    static void await(Callable<Boolean> condition) throws Exception {
        // Each round runs ServerCase.idleUntil, which waits up to about 10 s. This allows up to
        // three rounds and stops once the condition holds. If the condition is already true, no
        // round runs and the looper is not idled at all.
        for (int i = 0; i < 3 && !condition.call(); i++) {
            idleUntil(condition);
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The server's stored row for user "1", read after a screen saves to check what actually
     * reached the server.
     */
    JSONObject user() {
        return server.state.find("users", "userId", "1");
    }

    void idleUntilToast(final String text) throws Exception {
        await(() -> text.equals(toast()));
        // The assertion after the wait makes a timeout fail with the expected and the actual toast
        // text, not just a false condition.
        assertEquals(text, toast());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        ForeGetPwdActivity screen = open(ForeGetPwdActivity.class, null);
        type(screen, R.id.forget_phone, MOBILE);
        click(screen, R.id.forgetsubmit);
        // The code exists on the server only after the submit request has arrived, so the test
        // waits before reading it.
        await(() -> server.state.smsCode(MOBILE) != null);
        type(screen, R.id.forget_edcode, server.state.smsCode(MOBILE));
        type(screen, R.id.forget_edpwd, "abc123");
        type(screen, R.id.forget_edrepwd, "abc123");
        click(screen, R.id.forget_btn);
        idleUntilToast("密码找回成功");
        assertTrue(screen.isFinishing());
        // The server stores the password as the MD5 of the new text, so this shows the new
        // password was sent.
        assertEquals(MD5Util.MD5("abc123"), user().getString("pwd"));
    }

    @Test
    public void forgottenPasswordErrors() throws Exception {
        ForeGetPwdActivity screen = open(ForeGetPwdActivity.class, null);
        type(screen, R.id.forget_phone, "13800000099");
        click(screen, R.id.forgetsubmit);
        // A phone number unknown to the server is rejected with the server's user-missing message.
        idleUntilToast("用户不存在！");

        screen = open(ForeGetPwdActivity.class, null);
        type(screen, R.id.forget_phone, MOBILE);
        click(screen, R.id.forgetsubmit);
        await(() -> server.state.smsCode(MOBILE) != null);
        click(screen, R.id.forget_btn);
        // This toast is checked without waiting for a reply, so an empty code must be refused
        // before any request is sent.
        assertEquals("验证码不能为空！", toast());
        // Chooses a code that can never match the real one, the same way as in
        // BaseNetworkActionTest.
        type(screen, R.id.forget_edcode, "000000".equals(server.state.smsCode(MOBILE)) ? "111111" : "000000");
        type(screen, R.id.forget_edpwd, "abc123");
        type(screen, R.id.forget_edrepwd, "abc124");
        click(screen, R.id.forget_btn);
        // Mismatched passwords are also refused at once, before the wrong code reaches the server.
        assertEquals("两次密码输入不一致", toast());
        type(screen, R.id.forget_edpwd, "abc123");
        type(screen, R.id.forget_edrepwd, "abc123");
        click(screen, R.id.forget_btn);
        idleUntilToast("参数传递错误！");
        // After the rejected reset, the password is still the initial MD5("123456").
        assertEquals(MD5Util.MD5("123456"), user().getString("pwd"));
    }

    @Test
    public void passwordIsChangedWithTheCodeSentToTheBoundPhone() throws Exception {
        UpdatePwdActivity screen = open(UpdatePwdActivity.class, null);
        // The screen fills the bound phone from the login state that logIn set.
        assertEquals(MOBILE, text(screen, R.id.updatepwd_phone));
        click(screen, R.id.updatepwd_again);
        // Tapping the resend button makes the screen put the server's code into the code field
        // itself, so the wait ends when that field stops being empty.
        await(() -> text(screen, R.id.updatepwd_code).length() > 0);
        assertEquals(server.state.smsCode(MOBILE), text(screen, R.id.updatepwd_code));
        type(screen, R.id.updatepwd_oldPwd, "123456");
        type(screen, R.id.updatepwd_newpwd, "654321");
        type(screen, R.id.updatepwd_repwd, "654321");
        click(screen, R.id.updatepwd_sub);
        idleUntilToast("修改成功");
        assertEquals(MD5Util.MD5("654321"), user().getString("pwd"));
    }

    @Test
    public void changedPasswordErrors() throws Exception {
        UpdatePwdActivity screen = open(UpdatePwdActivity.class, null);
        // A code is typed without one ever being requested, so the server has none to compare it
        // with.
        type(screen, R.id.updatepwd_code, "123456");
        type(screen, R.id.updatepwd_oldPwd, "123456");
        type(screen, R.id.updatepwd_newpwd, "654321");
        type(screen, R.id.updatepwd_repwd, "654320");
        click(screen, R.id.updatepwd_sub);
        assertEquals("两次输入密码不一致！", toast());
        type(screen, R.id.updatepwd_repwd, "654321");
        click(screen, R.id.updatepwd_sub);
        // With a matching new password, the request goes out, the server refuses it and the stored
        // password stays unchanged.
        idleUntilToast("验证码获取失败，请稍后再试");
        assertEquals(MD5Util.MD5("123456"), user().getString("pwd"));
    }

    @Test
    public void boundPhoneIsChangedAfterBothCodes() throws Exception {
        assertEquals("修改手机", open(UpdatePhoneActivity.class, null).getTitle().toString());
        BindInfoActivity info = open(BindInfoActivity.class, new Intent().putExtra("phoneNum", MOBILE));
        // The bound number is masked to its first three and last four digits: 13800000001 becomes
        // 138****0001.
        assertEquals("138****0001", text(info, R.id.textView_bindPhoneNum));
        click(info, R.id.button_changeBind);

        // Robolectric records started activities without launching them, so the recorded intent is
        // used to open the next screen by hand. The same is done further on.
        VerificationBindActivity verify = open(VerificationBindActivity.class, shadowOf(info).getNextStartedActivity());
        // The message appears only after the code request has been answered.
        await(() -> text(verify, R.id.textView_phoneNumMsg).length() > 0);
        assertEquals("验证码已发送至：138****0001", text(verify, R.id.textView_phoneNumMsg));
        type(verify, R.id.editText_receiveSMS, server.state.smsCode(MOBILE));
        click(verify, R.id.button_change);
        // The verification screen closes itself once the server accepts the code, and that is the
        // only sign the test can wait for.
        await(verify::isFinishing);

        ChangeBindActivity change = open(ChangeBindActivity.class, shadowOf(verify).getNextStartedActivity());
        // Entering the number that is already bound is refused at once, with no request sent.
        type(change, R.id.editText_newPhoneNum, MOBILE);
        click(change, R.id.button_reSendSMS);
        assertEquals("请输入新的手机号！", toast());
        type(change, R.id.editText_newPhoneNum, "13900000077");
        click(change, R.id.button_reSendSMS);
        // The new code goes to the new number, and the server records it under that number.
        await(() -> server.state.smsCode("13900000077") != null);
        // A code of "x" cannot match, so the server's wrong-code reply is expected before the real
        // code is tried.
        type(change, R.id.editText_receiveSMS, "x");
        click(change, R.id.button_bindNewPhoneNum);
        idleUntilToast("验证码错误");
        type(change, R.id.editText_receiveSMS, server.state.smsCode("13900000077"));
        click(change, R.id.button_bindNewPhoneNum);
        await(change::isFinishing);
        assertEquals("更换绑定成功!", toast());
        // The server's row for user "1" now holds the new number.
        assertEquals("13900000077", user().getString("mobile"));
    }

    @Test
    public void aboutShowsTheServersArticle() throws Exception {
        AboutInfo ac = new AboutInfo();
        ac.setAcId("1");
        ac.setAcTitle("关于我们");
        // The article is passed in as the "ac" extra, and its id selects what the server returns.
        AboutDetailActivity screen = open(AboutDetailActivity.class, new Intent().putExtra("ac", ac));
        WebView web = (WebView) screen.findViewById(R.id.about_web);
        // The screen loads the server's HTML with loadDataWithBaseURL. The shadow records that
        // call, so the test waits until it appears.
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>关于我们</h3>"));

        // No article has id 99, so the server's answer produces the unknown-error toast.
        ac.setAcId("99");
        open(AboutDetailActivity.class, new Intent().putExtra("ac", ac));
        idleUntilToast("未知错误！");
    }
}
