/*
 * Drives the earning screens through Robolectric against the PortalServer that ServerCase starts
 * before each test, checking both what the screens show and what the server's tables record. Each
 * test opens a screen with an intent, idles the main looper until a reply has changed a view, then
 * clicks and asserts on the next started activity, the latest toast or the server's state. The
 * balances asserted start at 100.00 and rise only by the reward the screen announces, 2.00 for a
 * task and 0.50 for an ad view.
 */
package com.zennora.wifidemo.earn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.activity.AdDetailActivity;
import com.zennora.wifidemo.activity.AdListActivity;
import com.zennora.wifidemo.activity.AppDetailActivity;
import com.zennora.wifidemo.activity.IntegralWallListActivity;
import com.zennora.wifidemo.activity.ScoreWallActivity;
import com.zennora.wifidemo.activity.TaskDetail;
import com.zennora.wifidemo.fragment.TaskFragment;
import com.zennora.wifidemo.model.AdInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Ads that pay, tasks, score walls. */
public class AdsAndTasksTest extends EarnCase {

    /**
     * Only the id and title are set. The ad goes into a Bundle as a Serializable under "adinfo",
     * the key the ad and task screens read it back from.
     */
    static Intent withAd(String adId, String title) {
        AdInfo ad = new AdInfo();
        ad.setAdId(adId);
        ad.setTitle(title);
        Bundle bundle = new Bundle();
        bundle.putSerializable("adinfo", ad);
        return new Intent().putExtras(bundle);
    }

    /**
     * The task moves through three clicks: the first downloads the apk and sets the server's
     * taskState to "1"; a second click before the package is installed only toasts; once the
     * package is installed, a third click completes the task and credits 2.00, taking the balance
     * from 100.00 to 102.00.
     */
    @Test
    public void adListOpensATaskWhoseAppPaysOnceInstalledAndOpened() throws Exception {
        AdListActivity list = open(AdListActivity.class, new Intent());
        AdapterView<?> ads = rows(list, R.id.taskcontent_view, 4);
        assertEquals("下载旅游攻略App", text(row(ads, 1), R.id.aditem_name));
        assertEquals("未下载", text(row(ads, 1), R.id.aditem_setup_string));
        // Position and id 1 pick the second row, the ad whose name and not-downloaded state were
        // just checked; no row view is passed.
        ads.performItemClick(null, 1, 1);

        TaskDetail task = open(TaskDetail.class, started(list, TaskDetail.class));
        Button button = (Button) task.findViewById(R.id.task_detail_button);
        // The button stays disabled until the task's detail has come back from the server, so a
        // click before this wait would do nothing.
        idleUntil(() -> button.isEnabled());
        assertEquals("完成任务可得 ￥2.00", text(task, R.id.task_detail_profit));
        button.performClick();
        idleUntil(() -> "完成任务".equals(button.getText().toString()));
        // The download is started as an activity whose data is the apk's address; it is read here,
        // before a later click could start another activity.
        assertEquals("http://portal.example:8080/wifi-web/upload/app/travelguide.apk",
                shadowOf(task).getNextStartedActivity().getDataString());
        assertEquals("1", server.state.find("adTasks", "adId", "502").getString("taskState"));

        button.performClick();
        assertEquals("请先下载并安装应用", toast());
        // Installing through the shadow package manager is what lets the same button complete the
        // task instead of repeating the install toast.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.travelguide";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        button.performClick();
        idleUntil(() -> "已完成".equals(button.getText().toString()));
        assertEquals("任务完成，收益 +2.00", toast());
        assertEquals("102.00", user(USER).getString("balance"));
        assertFalse(button.isEnabled());
    }

    // an ad list whose first page failed: a pull-up loads the next page
    @Test
    public void anAdListThatFailedToLoadLoadsOnAPullUp() throws Exception {
        // With the server stopped, the first page fails and exactly one toast is waited for. The
        // same instance is then restarted, so the pull-up from y 400 to 0 reaches a live server.
        server.stop();
        AdListActivity list = open(AdListActivity.class, new Intent());
        idleUntil(() -> ShadowToast.shownToastCount() == 1);
        server.start();
        pull(list.findViewById(R.id.taskrefresh_view), 400, 0);
        rows(list, R.id.taskcontent_view, 0);
    }

    @Test
    public void adDetailPaysOnceADayAndAnUnknownAdIsRefused() throws Exception {
        // Ad 501 pays 0.50 once a day: the first open takes the balance from 100.00 to 100.50, and
        // a second open shows the already-claimed message and leaves the balance unchanged.
        AdDetailActivity detail = open(AdDetailActivity.class, withAd("501", "景区美食推荐"));
        idleUntil(() -> text(detail, R.id.ad_detail_income).contains("+"));
        assertEquals("浏览广告收益 +0.50", text(detail, R.id.ad_detail_income));
        assertEquals("100.50", user(USER).getString("balance"));

        AdDetailActivity again = open(AdDetailActivity.class, withAd("501", "景区美食推荐"));
        // The wait is for any text at all, because the second reply shows a message and not an
        // income with a plus sign.
        idleUntil(() -> !text(again, R.id.ad_detail_income).isEmpty());
        assertEquals("今天已领取过该广告的收益", text(again, R.id.ad_detail_income));
        assertEquals("100.50", user(USER).getString("balance"));

        // Ad 999 has no server record, so the app detail screen is refused with the
        // parameter-error toast.
        open(AppDetailActivity.class, withAd("999", "不存在的广告"));
        idleUntil(() -> "参数传递错误".equals(toast()));
        assertEquals("参数传递错误", toast());
    }

    @Test
    public void taskTabsShowNewUnfinishedAndFinishedTasks() throws Exception {
        // Each of the score wall's three tabs shows one task: new, taken and finished. A tab click
        // replaces the list view, so each wait runs until the id finds a different view object
        // before its rows are counted.
        ScoreWallActivity wall = open(ScoreWallActivity.class, new Intent());
        AdapterView<?> fresh = rows(wall, R.id.taskcontent_view, 1);
        assertEquals("下载旅游攻略App", text(row(fresh, 0), R.id.aditem_name));

        click(wall, R.id.newtask_nofinish);
        idleUntil(() -> wall.findViewById(R.id.taskcontent_view) != fresh);
        AdapterView<?> taken = rows(wall, R.id.taskcontent_view, 1);
        assertEquals("酒店预订App", text(row(taken, 0), R.id.aditem_name));

        click(wall, R.id.newtask_finish);
        idleUntil(() -> wall.findViewById(R.id.taskcontent_view) != taken);
        AdapterView<?> done = rows(wall, R.id.taskcontent_view, 1);
        assertEquals("景区门票App", text(row(done, 0), R.id.aditem_name));
        // Clicking the finished task starts TaskDetail with that row's AdInfo, id 504.
        done.performItemClick(null, 0, 0);
        assertEquals("504", ((AdInfo) started(wall, TaskDetail.class).getSerializableExtra("adinfo")).getAdId());

        // TaskFragment is hosted in a bare FragmentActivity and committed with commitNow, so its
        // view exists at once; hosted this way it lists all four tasks.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TaskFragment()).commitNow();
        rows(host, R.id.taskcontent_view, 4);
    }

    @Test
    public void scoreWallListsOpenPlatforms() throws Exception {
        // Three platforms are listed. The first shows five star views and opens the ad list, while
        // the third only toasts that it is not open and starts nothing.
        IntegralWallListActivity platforms = open(IntegralWallListActivity.class, new Intent());
        AdapterView<?> list = rows(platforms, R.id.integral_wall_list, 3);
        assertEquals("广告任务中心", text(row(list, 0), R.id.textView_name));
        assertEquals(5, ((LinearLayout) row(list, 0).findViewById(R.id.linearLayout_stars)).getChildCount());

        list.performItemClick(null, 0, 0);
        started(platforms, AdListActivity.class);
        list.performItemClick(null, 2, 2);
        assertEquals("该平台暂未开放", toast());
        assertTrue(shadowOf(platforms).getNextStartedActivity() == null);
    }
}
