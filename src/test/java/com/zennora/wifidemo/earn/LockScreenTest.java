/*
 * Drives the lock screen under Robolectric against the test server of ServerCase, for user 3 whose
 * balance starts at 100.00. CYWXTask downloads the hour rewards and three ads into CYWXDataBase.
 * LockService turns a screen-off broadcast into a start of LockViewActivity. Drags on the lock
 * view either unlock, which pays the hour reward, or run the current ad's action, which opens a
 * hotel or shares and pays that ad's income. Balances are read back from the server's user record.
 * The ad being shown is chosen through the activity's private ad list, read by reflection.
 */
package com.zennora.wifidemo.earn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zennora.wifidemo.CommonTask.CYWXTask;
import com.zennora.wifidemo.CommonTools.CYWXDataBase;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.activity.HotelDetailActivity;
import com.zennora.wifidemo.activity.LockViewActivity;
import com.zennora.wifidemo.activity.NewMainActivity;
import com.zennora.wifidemo.model.AdInfo;
import com.zennora.wifidemo.service.LockService;
import com.zennora.wifidemo.viewpage.VerticalViewPager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The lock screen shown when the screen turns off, and what it pays. */
public class LockScreenTest extends EarnCase {

    /**
     * The service, the broadcasts and every database helper share this one application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A fresh helper on each call, built on the same application context.
     */
    private CYWXDataBase db() {
        return new CYWXDataBase(app);
    }

    /** fetches the hour rewards and the lock-screen ads into CYWXDataBase, as the index screen does */
    private void download() throws Exception {
        // Both downloads are started before waiting. The wait polls until both have landed: three
        // ads and a positive hour value.
        CYWXTask.DownloadUnlockRewardHour();
        CYWXTask.DownloadLockAd();
        idleUntil(() -> db().getAdList(0).size() == 3 && db().getHourValue() > 0);
        assertEquals(3, db().getAdList(0).size());
    }

    /** drags the lock's button from the middle to the right (unlock) or the left (the ad's action) */
    private static void drag(View lock, boolean right) {
        // The geometry depends only on the view's size. With a 720-pixel width, side is 60, the
        // drag starts at x 360, and it ends at 610 to the right or 110 to the left, 132 pixels
        // above the bottom.
        int w = lock.getWidth();
        int side = w / 12;
        float y = lock.getHeight() - 60 - (w / 5) / 2f;
        float x = right ? w - 80 - side / 2f : 80 + side / 2f;
        // All three events share the down time t and step 10 ms apart. Idling the main looper
        // afterwards runs whatever the release posted.
        long t = SystemClock.uptimeMillis();
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 2f, y, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** turns the pager to the ad of this id */
    @SuppressWarnings("unchecked")
    private static void show(LockViewActivity lock, String adId) throws Exception {
        // Reads the activity's private list field, so renaming that field in LockViewActivity
        // breaks this helper.
        Field field = LockViewActivity.class.getDeclaredField("list");
        field.setAccessible(true);
        List<AdInfo> ads = (List<AdInfo>) field.get(lock);
        for (int i = 0; i < ads.size(); i++) {
            // A matching id turns the pager without smooth scrolling, so no animation has to run.
            // An id not in the list leaves the pager where it is.
            if (adId.equals(ads.get(i).getAdId())) {
                ((VerticalViewPager) lock.findViewById(R.id.lockviewpager)).setCurrentItem(i, false);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMainScreenStoresEachLockScreenAdOnce() throws Exception {
        // Opening the main screen starts its own download of the lock-screen ads.
        open(NewMainActivity.class, new Intent());
        idleUntil(() -> db().getAdList(0).size() >= 3);
        for (int i = 0; i < 100; i++) { // the index's own download of the same ads
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Still three after the repeated download, which means ads already stored are not added
        // again.
        assertEquals(3, db().getAdList(0).size());
    }

    @Test
    public void screenOffShowsTheLockScreenAndUnlockingPaysTheHourReward() throws Exception {
        // The service is created and started before the broadcast, so it is running when the
        // screen turns off.
        ServiceController<LockService> service = Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        download();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The lock screen's start is recorded on the application, not on any activity, so it is
        // read from the application's shadow.
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(LockViewActivity.class.getName(), shown.getComponent().getClassName());

        // The lock screen is built from exactly the intent the service sent.
        ActivityController<LockViewActivity> controller = Robolectric.buildActivity(LockViewActivity.class, shown).setup();
        LockViewActivity lock = controller.get();
        assertEquals(3, ((VerticalViewPager) lock.findViewById(R.id.lockviewpager)).getAdapter().getCount());
        // Read before unlocking. With an hour value of 5, the expected balance becomes 105.00 from
        // the starting 100.00.
        int reward = db().getHourValue();
        drag(lock.findViewById(R.id.FxView), true);
        // Waits until the server balance moves off its starting value.
        idleUntil(() -> !"100.00".equals(user(USER).getString("balance")));
        assertTrue(lock.isFinishing());
        assertEquals(String.format("%d.00", 100 + reward), user(USER).getString("balance"));
        // The database now records the hour reward as paid.
        assertTrue(db().isHourRewardAdd());
        controller.pause().stop().destroy();

        // With the service destroyed, a second screen-off starts no activity.
        service.destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void openingAnAdPaysItsLockIncomeAndSharingPaysTheBonus() throws Exception {
        download();
        // Built directly, without the service's intent.
        ActivityController<LockViewActivity> controller = Robolectric.buildActivity(LockViewActivity.class).setup();
        LockViewActivity lock = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        // Ad 603's left drag opens the hotel detail for hotel 1 and pays 0.20 of lock income.
        show(lock, "603");
        drag(lock.findViewById(R.id.FxView), false);
        assertEquals(1, started(lock, HotelDetailActivity.class).getIntExtra("hotelId", 0));
        idleUntil(() -> "100.20".equals(user(USER).getString("balance")));
        assertEquals("100.20", user(USER).getString("balance"));

        // Ad 602's left drag shares to WeChat Moments and finishes the lock screen. The balance
        // gains another 0.50, and the ad's stored isTag becomes "2".
        show(lock, "602");
        drag(lock.findViewById(R.id.FxView), false);
        idleUntil(() -> lock.isFinishing());
        // lastPost holds the platform of the most recent share.
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, UMSocialService.lastPost.platform);
        assertEquals("100.70", user(USER).getString("balance"));
        assertEquals("2", db().getAdList(1).get(0).getIsTag());
        controller.pause().stop().destroy();
    }
}
