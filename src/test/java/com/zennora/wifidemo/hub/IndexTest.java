/*
 * Checks the home screens, notices, news, tabbed pages and the version check against PortalServer.
 * logIn puts a user into WifiApplication and a GPS fix into the shadow LocationManager; the fix
 * feeds the nearby-spots and nearby-hotels lists, and the user id picks which server record fills
 * the earnings and profile views. Waits go through await, which retries ServerCase's idleUntil and
 * then asserts, and started takes the next started activity off the shadow's queue. Several tests
 * edit server.state tables (incomes, users, appVersions) first to get a given reply.
 */
package com.zennora.wifidemo.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.ServerCase;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.AdDetailActivity;
import com.zennora.wifidemo.activity.CheckVersionActivity;
import com.zennora.wifidemo.activity.GridContentActivity;
import com.zennora.wifidemo.activity.HomeActivity;
import com.zennora.wifidemo.activity.HomePanel;
import com.zennora.wifidemo.activity.HotelDetailActivity;
import com.zennora.wifidemo.activity.MainActivity;
import com.zennora.wifidemo.activity.NewMainActivity;
import com.zennora.wifidemo.activity.NewsActivity;
import com.zennora.wifidemo.activity.NoticeDetailActivity;
import com.zennora.wifidemo.activity.SenicDetailActivity;
import com.zennora.wifidemo.activity.ViewPagerListViewActivity;
import com.zennora.wifidemo.adapter.NoticeListAdapter;
import com.zennora.wifidemo.dialog.CheckUpdateDialong;
import com.zennora.wifidemo.fragment.NewIndexFragment;
import com.zennora.wifidemo.fragment.NewShopingFragment;
import com.zennora.wifidemo.model.AboutInfo;
import com.zennora.wifidemo.service.DownLoadService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The index, notices, news and tabbed pages, and the version check. */
public class IndexTest extends ServerCase {

    /** 600 m from 西湖风景区, inside it */
    static final double LAT = 30.25;
    static final double LON = 120.15625;

    /**
     * The mobile number is "1380000000" followed by the id, so id 3 gives 13800000003. Both
     * location permissions are granted, then a last-known GPS fix is set, accurate to 10 m and
     * timestamped now.
     */
    static void logIn(String userId) {
        WifiApplication app = WifiApplication.getInstance();
        app.setUserId(userId);
        app.setIsLogin("true");
        app.setMobile("1380000000" + userId);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LON);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** idles until the condition holds, allowing for a slow request on a loaded machine (at most 30 s) */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3 && !condition.call(); i++) {
            idleUntil(condition);
        }
        assertTrue(condition.call());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Intent started(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Gives the file at the path DownLoadService.apkFile returns for the version, so the tests
     * delete and read the same path the service uses.
     */
    static File apk(String version) {
        return DownLoadService.apkFile(version);
    }

    @Test
    public void indexShowsEarningsBannerAndTeamThenOpensTiles() throws Exception {
        // User 3 gets a 2.50 income dated the machine's current day at 08:00, which makes it count
        // for today's earning of 2.50. The user's score is set to 260, the value the points view
        // must show.
        logIn("3");
        JSONObject income = new JSONObject();
        income.put("userId", 3);
        income.put("cash", "2.50");
        income.put("cashType", 1);
        income.put("cashTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 08:00:00");
        server.state.table("incomes").add(income);
        server.state.find("users", "userId", "3").put("score", "260");

        final NewMainActivity main = open(NewMainActivity.class, new Intent());
        await(() -> text(main.getWindow().getDecorView(), R.id.index_earning_detail_total_text_view).equals("累计收益: 3.50"));
        assertEquals("今日收益: 2.50", text(main.getWindow().getDecorView(), R.id.index_today_earning_text_view));
        assertEquals("100.00", text(main.getWindow().getDecorView(), R.id.index_earning_detail_text_view));
        assertEquals("260", text(main.getWindow().getDecorView(), R.id.index_jifen_text_view));
        // The team view turning visible and the banner filling are separate waits, because they
        // depend on separate replies.
        await(() -> main.findViewById(R.id.model_team_in_team).getVisibility() == View.VISIBLE);
        final ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.index_play)).getChildAt(0);
        // The adapter count and the pager's child count must both reach 1 before the first banner
        // page can be clicked.
        await(() -> banner.getAdapter().getCount() == 1 && banner.getChildCount() == 1);

        // the earnings module is closed on the server: a dialog says so and nothing opens
        main.findViewById(R.id.model_earning).performClick();
        // The latest dialog carries the closed-module message, and no activity was started.
        Dialog closed = ShadowDialog.getLatestDialog();
        assertEquals("收益明细即将开放，敬请期待！", text(closed.getWindow().getDecorView(), R.id.custom_dialog_title));
        assertNull(shadowOf(main).getNextStartedActivity());

        // The travel tile starts HomePanel with type "travel". The market tile's HomePanel, once
        // opened, shows its title and has a NewShopingFragment in home_panel_content.
        main.findViewById(R.id.model_travel).performClick();
        assertEquals("travel", started(main, HomePanel.class).getStringExtra("type"));
        main.findViewById(R.id.model_market).performClick();
        HomePanel market = open(HomePanel.class, started(main, HomePanel.class));
        assertEquals("商城", text(market.getWindow().getDecorView(), R.id.home_panel_title_text));
        assertTrue(market.getSupportFragmentManager().findFragmentById(R.id.home_panel_content) instanceof NewShopingFragment);
        banner.getChildAt(0).performClick();
        // Idling once runs whatever the banner click posted, before the started activity is read
        // with ad 801.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("801", ((com.zennora.wifidemo.model.AdInfo) started(main, AdDetailActivity.class)
                .getSerializableExtra("adinfo")).getAdId());
        main.findViewById(R.id.model_news).performClick();
        NewsActivity news = open(NewsActivity.class, started(main, NewsActivity.class));
        assertTrue(shadowOf((WebView) news.findViewById(R.id.news_web_view)).getLastLoadedUrl().startsWith("http://entry.baidu.com/rp/hot"));
    }

    @Test
    public void homeIndexShowsTheUserAndNearbySpotsThenHotels() throws Exception {
        logIn("3");
        // canReload is a static flag that opening a tile clears. Setting it again before pause and
        // resume makes the index reload, and the list then switches from nearby spots to nearby
        // hotels.
        NewIndexFragment.canReload = true;
        org.robolectric.android.controller.ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        final HomeActivity home = controller.get();
        final View index = home.getIndexFragment().getView();
        await(() -> text(index, R.id.textView_nickName).equals("赚钱用户"));
        assertEquals("100.00", text(index, R.id.textView_balance));

        // The list's first child holds the cell views, so its child count is the number of places
        // shown: 3 spots, then 4 hotels.
        final ViewGroup rows = (ViewGroup) ((ViewGroup) index.findViewById(R.id.new_index_senic_list)).getChildAt(0);
        await(() -> rows.getChildCount() == 3);
        assertEquals("附近景区", text(index, R.id.textView_title));
        assertEquals("西湖风景区", text(rows.getChildAt(0), R.id.senic_cell_title_text));
        rows.getChildAt(0).findViewById(R.id.senic_cell_base_view).performClick();
        assertEquals(1, started(home, SenicDetailActivity.class).getExtras().getInt("scenicId"));
        assertFalse(NewIndexFragment.canReload);

        // back on the index after a tile: the list turns to the hotels near by, each with its rooms
        NewIndexFragment.canReload = true;
        controller.pause().resume();
        await(() -> rows.getChildCount() == 4 && text(rows.getChildAt(0), R.id.senic_cell_title_text).equals("西湖湖畔酒店"));
        assertEquals("附近酒店", text(index, R.id.textView_title));
        // Each room is one line: name, two spaces, the price and 元/间, with a newline after the
        // last room as well.
        assertEquals("湖景大床房  388元/间\n标准双床房  268元/间\n湖景套房  888元/间\n",
                text(rows.getChildAt(0), R.id.senic_cell_content_text));
        rows.getChildAt(0).findViewById(R.id.senic_cell_base_view).performClick();
        assertEquals(1, started(home, HotelDetailActivity.class).getIntExtra("hotelId", 0));
    }

    @Test
    public void indexOfAnUnknownUserSaysLoadingFailed() throws Exception {
        // User 99 has no record, so the index toasts the load failure and the balance view keeps
        // "0".
        logIn("99");
        final NewMainActivity main = open(NewMainActivity.class, new Intent());
        await(() -> "数据加载失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", text(main.getWindow().getDecorView(), R.id.index_earning_detail_text_view));
    }

    @Test
    public void noticesListAndADetailCountsTheRead() throws Exception {
        logIn("1");
        MainActivity main = open(MainActivity.class, new Intent());
        // After the notice tab is clicked and the looper idled, the notice list is found by
        // searching the decor view for the ListView whose adapter is a NoticeListAdapter.
        main.findViewById(R.id.radioButton_notice).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final ListView list = noticeList(main.getWindow().getDecorView());
        await(() -> list.getAdapter().getCount() == 3);
        // Calling the adapter's getView with no recycled view builds the first row without any
        // layout pass.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("西湖景区免费WiFi全面开通", text(first, R.id.textView_title));
        assertEquals("已阅读：12", text(first, R.id.textView_clicks));

        // Opening notice 1 raises its clicks on the server from 12 to 13. The detail shows the new
        // count, and its web view is loaded with the notice's HTML.
        list.performItemClick(first, 0, 0);
        Intent shown = started(main, NoticeDetailActivity.class);
        assertEquals(1, shown.getIntExtra("publishId", 0));
        final NoticeDetailActivity detail = open(NoticeDetailActivity.class, shown);
        await(() -> text(detail.getWindow().getDecorView(), R.id.notice_detail_clicks).equals("已阅读：13"));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.notice_detail_web)).getLastLoadDataWithBaseURL().data
                .contains("XiHu-Free"));
        assertEquals(13, server.state.find("publishes", "id", 1).getIntValue("clicks"));

        // a notice the server no longer holds
        open(NoticeDetailActivity.class, new Intent().putExtra("publishId", 99).putExtra("title", "旧公告"));
        // Notice 99 is not held by the server, so the detail screen toasts that it does not exist.
        await(() -> "公告不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Searches the view tree depth-first and returns the first match in child order, or null when
     * there is none.
     */
    static ListView noticeList(View root) {
        if (root instanceof ListView && ((ListView) root).getAdapter() instanceof NoticeListAdapter) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = noticeList(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tabbedPagesSwitchByTabAndHintAtTheEnds() throws Exception {
        // No server reply is needed here. The indicator's first child holds the ten tab views.
        ViewPagerListViewActivity pages = open(ViewPagerListViewActivity.class, new Intent());
        ViewPager pager = (ViewPager) pages.findViewById(R.id.pager);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) pages.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals(10, tabs.getChildCount());

        // a swipe to the right on the first page: the pager takes it over from the page's list
        long now = SystemClock.uptimeMillis();
        // A drag on the first page from x 100 to 400, with moves every 50 pixels at times now+15
        // to now+40 (x / 10), ending at now+100. The toast checked is the hint shown at the left
        // end.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        for (int x = 150; x <= 400; x += 50) {
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + x / 10, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 400, 200, 0));
        assertEquals("左滑关闭", ShadowToast.getTextOfLatestToast());

        assertEquals("美图", ((TextView) tabs.getChildAt(4)).getText().toString());
        // Tab 4 selects page 4, and a GridContentActivity page must be among the visible
        // fragments.
        tabs.getChildAt(4).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(4, pager.getCurrentItem());
        boolean grid = false;
        for (Fragment page : pages.getSupportFragmentManager().getFragments()) {
            grid |= page instanceof GridContentActivity && page.isVisible();
        }
        assertTrue(grid);
    }

    /**
     * Builds the "ac" extra, an AboutInfo titled for the update check and tagged "checkUpdate",
     * that both version-check tests open CheckVersionActivity with.
     */
    static Intent checkUpdate() {
        AboutInfo ac = new AboutInfo();
        ac.setAcTitle("检查更新");
        ac.setTag("checkUpdate");
        return new Intent().putExtra("ac", ac);
    }

    @Test
    public void checkVersionShowsTheNewerVersionAndDownloadsIt() throws Exception {
        logIn("1");
        final CheckVersionActivity check = open(CheckVersionActivity.class, checkUpdate());
        // With version 1.1 on the server and 1.0 current, the download area turns visible and the
        // page shows both versions and the new version's notes.
        await(() -> check.findViewById(R.id.layoutDownload).getVisibility() == View.VISIBLE);
        String page = shadowOf((WebView) check.findViewById(R.id.about_web)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("当前版本号：1.0") && page.contains("最新版本：1.1") && page.contains("景区导览更流畅"));

        check.findViewById(R.id.btnDownload).performClick();
        await(() -> text(check.getWindow().getDecorView(), R.id.btnDownload).equals("下载完成"));
        // Pressing download ends with the button reading the completed text. The file at the 1.1
        // apk path then begins with "wifidemo android 1.1" when read as UTF-8.
        assertTrue(new String(Files.readAllBytes(apk("1.1").toPath()), StandardCharsets.UTF_8).startsWith("wifidemo android 1.1"));
    }

    @Test
    public void updateDialogDownloadsThroughTheService() throws Exception {
        logIn("1");
        // The apk is deleted first, so the later length check shows this download wrote it.
        apk("1.1").delete();
        MainActivity main = open(MainActivity.class, new Intent());
        await(() -> ShadowDialog.getLatestDialog() instanceof CheckUpdateDialong);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.textView_message).startsWith("新增功能:\n首页显示附近酒店"));
        dialog.findViewById(R.id.button_update).performClick();

        Intent download;
        // The update click starts more than one service; the loop skips them until
        // DownLoadService's intent comes up, and it throws a NullPointerException if that intent
        // never comes.
        do { // the lock screen's service starts too
            download = shadowOf(WifiApplication.getInstance()).getNextStartedService();
        } while (!DownLoadService.class.getName().equals(download.getComponent().getClassName()));
        // Robolectric only records a started service, so the test builds it from the captured
        // intent and calls onStartCommand with flags 0 and start id 1.
        DownLoadService service = Robolectric.buildService(DownLoadService.class, download).create().startCommand(0, 1).get();
        await(() -> "文件下载完成".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(apk("1.1").length() > 0);
        // Once the download finishes, the service starts an installer intent typed as a package
        // archive and stops itself.
        Intent install = shadowOf(service).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theNewestVersionIsToldItIsUpToDate() throws Exception {
        logIn("1");
        // Removing version 1.1 leaves nothing newer on the server, so the page says the app is up
        // to date and the download area stays GONE.
        server.state.table("appVersions").remove(server.state.find("appVersions", "verCode", "1.1"));
        final CheckVersionActivity check = open(CheckVersionActivity.class, checkUpdate());
        await(() -> shadowOf((WebView) check.findViewById(R.id.about_web)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((WebView) check.findViewById(R.id.about_web)).getLastLoadDataWithBaseURL().data.contains("已是最新版本"));
        assertEquals(View.GONE, check.findViewById(R.id.layoutDownload).getVisibility());
    }
}
