/*
 * Exercises the app's screens against the server state from ServerCase. Each test builds
 * activities with Robolectric, types into fields and clicks views through small static helpers,
 * then drains the main looper. It then checks toasts, the next started activity or service, the
 * application's stored login fields, and rows in server.state. Replies arrive asynchronously, so
 * the tests use await, which retries idleUntil up to three times before asserting. Tests that only
 * need a user set the login fields directly with logIn; the log-in and register tests read the SMS
 * code from server.state, so the click that requests it must come first.
 */
package com.zennora.wifidemo.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.ServerCase;
import com.zennora.wifidemo.SplashActivity;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.MainFragment.PersonalCenterFragment;
import com.zennora.wifidemo.activity.AboutActivity;
import com.zennora.wifidemo.activity.AboutDetailActivity;
import com.zennora.wifidemo.activity.BaseDocActivity;
import com.zennora.wifidemo.activity.BindInfoActivity;
import com.zennora.wifidemo.activity.HomeActivity;
import com.zennora.wifidemo.activity.HomePanel;
import com.zennora.wifidemo.activity.InvestmentActivity;
import com.zennora.wifidemo.activity.LoginActivity;
import com.zennora.wifidemo.activity.MainActivity;
import com.zennora.wifidemo.activity.MyWalletActivity;
import com.zennora.wifidemo.activity.NewMainActivity;
import com.zennora.wifidemo.activity.RegistActivity;
import com.zennora.wifidemo.activity.ScenicTicketListActivity;
import com.zennora.wifidemo.activity.SettingActivity;
import com.zennora.wifidemo.activity.SpecialtyGoodsActivity;
import com.zennora.wifidemo.activity.TourismServiceActivity;
import com.zennora.wifidemo.fragment.UserFragment;
import com.zennora.wifidemo.fragment.UserInfoFragment;
import com.zennora.wifidemo.model.AboutInfo;
import com.zennora.wifidemo.service.LockService;
import com.zennora.wifidemo.util.MD5Util;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.baidu.navisdk.adapter.BaiduNaviManager;

/** Start, log in and register, the main screens, the personal center, settings, about, investment. */
public class StartTest extends ServerCase {

    /**
     * An account the tests treat as existing: logging in with it yields user id "1", and
     * registering with it is refused.
     */
    static final String USER = "13800000001";

    /**
     * Writes the login fields straight into the application singleton, so screens see a logged-in
     * user without a form; the flag is the string "true", not a boolean.
     */
    static void logIn(String userId, String mobile) {
        WifiApplication app = WifiApplication.getInstance();
        app.setUserId(userId);
        app.setIsLogin("true");
        app.setMobile(mobile);
    }

    /** the user stands at West Lake (the travel tab needs a location) */
    static void placeUser() {
        WifiApplication app = WifiApplication.getInstance();
        // Grants fine location and stores a GPS fix as the last known location, so a screen asking
        // the location manager gets this point with 10 m accuracy and the current time.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2460);
        here.setLongitude(120.1500);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views are
     * inflated and clickable when it is returned; callers pass null when no extras are needed.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void idle() {
        // Runs only the tasks already due on the main looper; delayed posts need idleFor to move
        // the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles after the click so that work posted by the click runs before the next assertion; a
     * missing id throws NullPointerException.
     */
    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /**
     * Does not idle; the text is read by whatever click follows.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String toast() {
        // Returns the text of the most recent toast shown during the test.
        return ShadowToast.getTextOfLatestToast();
    }

    /** waits for a reply (a cold first request under load may take longer than one idleUntil) */
    static void await(Callable<Boolean> condition) throws Exception {
        // The loop stops as soon as the condition holds, so a fast reply costs no extra waits;
        // after at most three idleUntil rounds, the assertTrue fails the test if the condition is
        // still false.
        for (int i = 0; i < 3 && !condition.call(); i++) {
            idleUntil(condition);
        }
        assertTrue(condition.call());
    }

    static void awaitToast(String text) throws Exception {
        // Comparing with the expected text first means a null toast simply reads as not yet shown.
        await(() -> text.equals(toast()));
    }

    static Intent next(Activity screen) {
        // Pops the intent from the activity's started queue, so a second call returns the one
        // after it; peekNextStartedActivity looks at the queue without removing anything.
        return shadowOf(screen).getNextStartedActivity();
    }

    static Class<?> nextScreen(Activity screen) throws ClassNotFoundException {
        // Loads the class named in the next intent's component; it throws NullPointerException
        // when nothing was started.
        return Class.forName(next(screen).getComponent().getClassName());
    }

    /** a code other than the one last sent */
    String wrongCode(String mobile) {
        // Picks whichever of two fixed codes differs from the stored one; if nothing is stored,
        // the equals is false and "000000" is returned.
        return "000000".equals(server.state.smsCode(mobile)) ? "111111" : "000000";
    }

    // the start, without a user (log in on the pop-up) and with one

    @Test
    public void startLogsInOnThePopUpAndOpensTheMainScreen() throws Exception {
        // Marks the user as logged out so that the splash shows the log-in pop-up checked below.
        WifiApplication.getInstance().setIsLogin("false");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        idle();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        View view = pop.getContentView();
        type(view, R.id.login_pop_phone, USER);
        click(view, R.id.login_pop_sure);
        // Waiting for the pop-up's second page confirms the code request has returned before the
        // code is read from server.state.
        await(() -> view.findViewById(R.id.login_pop_2).getVisibility() == View.VISIBLE);
        type(view, R.id.login_pop_validcode, server.state.smsCode(USER));
        click(view, R.id.login_pop_login);
        awaitToast("登录成功");
        assertEquals("1", WifiApplication.getInstance().getUserId_2());
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(NewMainActivity.class, nextScreen(splash));
        assertTrue(splash.isFinishing());
        assertFalse(pop.isShowing());

        // logged in: no pop-up, the main screen after 1.5 s
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idleFor moves the paused clock on by 1.6 s, just past 1.5 s, so the splash's delayed
        // start of the main screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(NewMainActivity.class, nextScreen(again));
        controller.destroy();
    }

    @Test
    public void startPopUpErrors() throws Exception {
        WifiApplication.getInstance().setIsLogin("false");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        View view = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // With the phone field empty, the check happens locally, so the toast is read at once with
        // no await.
        click(view, R.id.login_pop_sure);
        assertEquals("请输入有效的手机号", toast());
        // a disabled user (state 0 in the users table): the server answers 11014
        type(view, R.id.login_pop_phone, "13800000002");
        click(view, R.id.login_pop_sure);
        await(() -> server.state.smsCode("13800000002") != null);
        // Logging in before a code is typed is also caught locally, before any request.
        click(view, R.id.login_pop_login);
        assertEquals("请输入有效的验证码", toast());
        type(view, R.id.login_pop_validcode, server.state.smsCode("13800000002"));
        click(view, R.id.login_pop_login);
        awaitToast("用户被禁用");
        // a wrong code
        click(view, R.id.login_pop_back);
        type(view, R.id.login_pop_phone, USER);
        click(view, R.id.login_pop_sure);
        await(() -> server.state.smsCode(USER) != null);
        type(view, R.id.login_pop_validcode, wrongCode(USER));
        click(view, R.id.login_pop_login);
        awaitToast("验证码不正确");
        // A rejected code leaves the stored login flag at "false".
        assertEquals("false", WifiApplication.getInstance().getIsLogin());
        controller.destroy();
    }

    // log in (then MainActivity) and register (then HomeActivity)

    @Test
    public void logInOpensMainActivityAndRegisteringOpensHomeActivity() throws Exception {
        // LoginActivity uses the same view ids as the pop-up, so the same ids are typed into here.
        LoginActivity login = open(LoginActivity.class, null);
        View root = login.getWindow().getDecorView();
        type(root, R.id.login_pop_phone, "13800000003");
        click(root, R.id.login_pop_sure);
        await(() -> server.state.smsCode("13800000003") != null);
        type(root, R.id.login_pop_validcode, server.state.smsCode("13800000003"));
        click(root, R.id.login_pop_login);
        awaitToast("登录成功");
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class, nextScreen(login));
        assertEquals("3", WifiApplication.getInstance().getUserId_2());
        // The account name is checked to make sure the user row for this number reached the
        // application.
        assertEquals("赚钱用户", WifiApplication.getInstance().getUserAccount());

        String mobile = "13900000011";
        RegistActivity regist = open(RegistActivity.class, null);
        root = regist.getWindow().getDecorView();
        type(root, R.id.regist_phone, mobile);
        click(root, R.id.registsubmit);
        await(() -> server.state.smsCode(mobile) != null);
        // The code section is also awaited, because the code request and the view change are
        // separate steps.
        idleUntil(() -> regist.findViewById(R.id.regist_codebank).getVisibility() == View.VISIBLE);
        type(root, R.id.nregist_code, server.state.smsCode(mobile));
        type(root, R.id.nregist_pwd, "abc123");
        type(root, R.id.nregist_repwd, "abc123");
        click(root, R.id.nresigt_registbtn);
        awaitToast("注册成功");
        JSONObject user = server.state.find("users", "mobile", mobile);
        // The stored password equals the MD5 of the plain text, so the test hashes with the app's
        // own MD5Util to compare.
        assertEquals(MD5Util.MD5("abc123"), user.getString("pwd"));
        assertEquals(user.getString("userId"), WifiApplication.getInstance().getUserId_2());
        // Moving the clock 1.1 s runs the delayed start of HomeActivity that follows a successful
        // registration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(HomeActivity.class, nextScreen(regist));
        assertTrue(regist.isFinishing());
    }

    @Test
    public void registerErrors() throws Exception {
        RegistActivity regist = open(RegistActivity.class, null);
        View root = regist.getWindow().getDecorView();
        // An empty phone gets an immediate local toast; an existing number is refused by the
        // server, hence the await.
        click(root, R.id.registsubmit);
        assertEquals("请输入手机号！", toast());
        type(root, R.id.regist_phone, USER);
        click(root, R.id.registsubmit);
        awaitToast("用户已存在！");

        String mobile = "13900000012";
        type(root, R.id.regist_phone, mobile);
        click(root, R.id.registsubmit);
        awaitToast("验证码已发送至" + mobile);
        type(root, R.id.nregist_code, wrongCode(mobile));
        type(root, R.id.nregist_pwd, "abc123");
        // The mismatched repeat is caught before any request; once the repeat is fixed, the wrong
        // code reaches the server and is rejected.
        type(root, R.id.nregist_repwd, "abc124");
        click(root, R.id.nresigt_registbtn);
        assertEquals("两次输入密码不一致!", toast());
        type(root, R.id.nregist_repwd, "abc123");
        click(root, R.id.nresigt_registbtn);
        awaitToast("验证码不正确");
        // The rejected registration must leave no user row for the number.
        assertEquals(null, server.state.find("users", "mobile", mobile));
    }

    // the main screens and their tabs

    @Test
    public void mainScreensShowTheirTabs() throws Exception {
        // User 1 with a location set, so the tabs that need a user or a position can load.
        logIn("1", USER);
        placeUser();
        NewMainActivity main = open(NewMainActivity.class, null);
        View root = main.getWindow().getDecorView();
        // Each of the four tab buttons sets its own activity title, which is how the test confirms
        // the switch.
        click(root, R.id.main_share);
        assertEquals("景区导览", main.getTitle());
        click(root, R.id.main_Order);
        assertEquals("赚钱吧", main.getTitle());
        click(root, R.id.main_Person_Center);
        assertEquals("兑换", main.getTitle());
        click(root, R.id.main_user);
        assertEquals("我的", main.getTitle());
        UserFragment user = findUserFragment(main);
        assertNotNull(user);
        // The nickname comes from a server reply, so it is awaited; the wallet click then starts
        // its activity synchronously, with the balance passed as the string "0".
        await(() -> "游客一".equals(((TextView) user.getView().findViewById(R.id.user_center_nickname)).getText().toString()));
        user.getView().findViewById(R.id.user_center_wallet).performClick();
        Intent wallet = next(main);
        assertEquals(MyWalletActivity.class.getName(), wallet.getComponent().getClassName());
        assertEquals("0", wallet.getStringExtra("moneyInteger"));

        MainActivity old = open(MainActivity.class, null);
        old.findViewById(R.id.home_tourism_service).performClick();
        assertEquals(TourismServiceActivity.class, nextScreen(old));
        TourismServiceActivity tourism = open(TourismServiceActivity.class, null);
        tourism.findViewById(R.id.linearLayout_hotel).performClick();
        Intent panel = next(tourism);
        assertEquals(HomePanel.class.getName(), panel.getComponent().getClassName());
        assertTrue(panel.getBooleanExtra("openHotelList", false));
        tourism.findViewById(R.id.linearLayout_buyTickets).performClick();
        assertEquals(ScenicTicketListActivity.class, nextScreen(tourism));
        tourism.findViewById(R.id.linearLayout_shoppingMall).performClick();
        Intent goods = next(tourism);
        assertEquals(SpecialtyGoodsActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(10, goods.getIntExtra("catId", 0));

        // External storage is reported as mounted before HomeActivity is built; the next assertion
        // checks that the navigation SDK reports itself initialised.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeActivity home = open(HomeActivity.class, null);
        assertTrue(BaiduNaviManager.isNaviInited());
        click(home.getWindow().getDecorView(), R.id.main_Person_Center);
        assertTrue(findUserInfoFragment(home).isVisible());
    }

    /**
     * Searches the support fragment manager, while findUserInfoFragment searches the platform one,
     * matching the fragment classes each screen uses; null means no match.
     */
    static UserFragment findUserFragment(NewMainActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserFragment) {
                return (UserFragment) f;
            }
        }
        return null;
    }

    static UserInfoFragment findUserInfoFragment(HomeActivity home) {
        for (android.app.Fragment f : home.getFragmentManager().getFragments()) {
            if (f instanceof UserInfoFragment) {
                return (UserInfoFragment) f;
            }
        }
        return null;
    }

    // the personal center's data and entries

    @Test
    public void personalCenterShowsTheUserAndOpensItsEntries() throws Exception {
        logIn("1", USER);
        MainActivity main = open(MainActivity.class, null);
        // idle lets the tab's fragment transaction commit before its view is looked up.
        main.findViewById(R.id.radioButton_personalCenter).performClick();
        idle();
        View center = personalCenter(main);
        // The content section becomes visible only after the user data is loaded, so its
        // visibility serves as the wait condition.
        await(() -> center.findViewById(R.id.linearLayout_content).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.linearLayout_basicInfo).performClick();
        Intent doc = next(main);
        assertEquals(BaseDocActivity.class.getName(), doc.getComponent().getClassName());
        assertEquals("1", JSONObject.parseObject(doc.getStringExtra("json")).getString("userId"));
        main.findViewById(R.id.linearLayout_bindPhone).performClick();
        assertEquals(USER, next(main).getStringExtra("phoneNum"));
        main.findViewById(R.id.linearLayout_investment).performClick();
        assertEquals("广告招商", next(main).getStringExtra("title"));
        main.findViewById(R.id.linearLayout_about).performClick();
        assertEquals(AboutActivity.class, nextScreen(main));

        // an unknown user: the state inside the reply is not 0, the content stays hidden
        logIn("999", "13900000999");
        MainActivity other = open(MainActivity.class, null);
        other.findViewById(R.id.radioButton_personalCenter).performClick();
        // A condition that never holds makes idleUntil spend its whole wait, so the reply has had
        // time to arrive before the still-hidden content is checked.
        idleUntil(() -> false);
        assertEquals(View.GONE, personalCenter(other).findViewById(R.id.linearLayout_content).getVisibility());
    }

    /** the personal center tab's view (MainActivity's own container has the same id) */
    static View personalCenter(MainActivity main) {
        // Returns null when no PersonalCenterFragment is attached.
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof PersonalCenterFragment) {
                return f.getView();
            }
        }
        return null;
    }

    // settings (lock screen on and off), log out, about, investment

    @Test
    public void settingsSwitchTheLockScreenAndLogOut() throws Exception {
        logIn("1", USER);
        // Starting from "false" makes the first switch click turn the lock screen on and start
        // LockService.
        WifiApplication.getInstance().setShouldLockStart("false");
        SettingActivity setting = open(SettingActivity.class, null);
        click(setting.getWindow().getDecorView(), R.id.setting_lock_switch);
        assertEquals("true", WifiApplication.getInstance().isShouldLockStart());
        assertEquals(LockService.class.getName(),
                shadowOf(setting).getNextStartedService().getComponent().getClassName());
        click(setting.getWindow().getDecorView(), R.id.setting_lock_switch);
        // Turning the lock screen off asks for confirmation first, so the dialog is confirmed
        // before the flag and the stopped service are checked.
        confirm();
        assertEquals("false", WifiApplication.getInstance().isShouldLockStart());
        assertEquals(LockService.class.getName(),
                shadowOf(setting).getNextStoppedService().getComponent().getClassName());

        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.radioButton_personalCenter).performClick();
        idle();
        main.findViewById(R.id.button_logout).performClick();
        confirm();
        assertEquals("false", WifiApplication.getInstance().getIsLogin());
        assertEquals(LoginActivity.class, nextScreen(main));
        assertTrue(main.isFinishing());
    }

    /** the CustomDialog's confirm ("确定", its negative button) */
    static void confirm() {
        // Takes the latest dialog shown, so it must be called right after the click that opened
        // it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.custom_dialog_negative).performClick();
        idle();
    }

    @Test
    public void aboutListsTheArticlesAndInvestmentSendsARequest() throws Exception {
        logIn("1", USER);
        AboutActivity about = open(AboutActivity.class, null);
        ListView list = (ListView) about.findViewById(R.id.about_list);
        // The article list fills from a server reply; item 0 is the first article's title string.
        await(() -> list.getAdapter().getCount() > 0);
        assertEquals("关于我们", list.getAdapter().getItem(0));
        // performItemClick with a null view still fires the list's item listener for position 0.
        list.performItemClick(null, 0, 0);
        Intent detail = next(about);
        assertEquals(AboutDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", ((AboutInfo) detail.getSerializableExtra("ac")).getAcId());

        InvestmentActivity investment = open(InvestmentActivity.class, new Intent().putExtra("title", "广告招商"));
        View root = investment.getWindow().getDecorView();
        // Empty content is refused locally with a toast, before any request.
        click(root, R.id.investment_submit);
        assertEquals("请填写合作内容", toast());
        type(root, R.id.investment_content, "景区门口大屏广告");
        click(root, R.id.investment_submit);
        // The screen finishing is taken as the sign that the request was handled; the feedback row
        // is then read back from server.state.
        await(investment::isFinishing);
        JSONObject request = server.state.find("feedbacks", "userId", "1");
        assertEquals("景区门口大屏广告", request.getString("content"));
        assertEquals(USER, request.getString("mobile"));
        // The type field carries the title extra the activity was opened with.
        assertEquals("广告招商", request.getString("type"));
    }
}
