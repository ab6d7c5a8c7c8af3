/*
 * Checks CYWXDataBase's rules for stored lock-screen ads under Robolectric. An ad whose daily show
 * count passes ten is tagged, and the default ad takes its place in the show list. An ad older
 * than an hour leaves the show list, and clearOldAds then deletes it together with its method and
 * show-count rows. getShowAdList returns LOCK_SHOW_MAX_NUM ads in shuffled order when more are
 * stored. Each test builds its ads through insert, so every ad carries exactly one method.
 */
package com.zennora.wifidemo.earn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zennora.wifidemo.CommonTools.CYWXDataBase;
import com.zennora.wifidemo.model.AdInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CYWXDataBase's own rules for the lock-screen ads it keeps (CYWX.db shipped in the assets, empty). */
@RunWith(RobolectricTestRunner.class)
public class CYWXDataBaseTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own helper over the
     * application Robolectric provides for that test.
     */
    private final CYWXDataBase db = new CYWXDataBase(RuntimeEnvironment.getApplication());

    /**
     * Any return other than 1 from insertAd fails the test at this point.
     */
    private void insert(int adId) {
        // The single method's methodId repeats the ad id. Its numeric publishType 2 is what the
        // show list later reports as the string "2".
        JSONArray methods = JSON.parseArray("[{\"methodId\": " + adId + ", \"publishType\": 2, \"userProfit\": 0.5}]");
        assertEquals(1, db.insertAd(adId, "广告" + adId, 1.0, "", "2", "http://portal.example/ad", methods));
    }

    @Test
    public void anAdShownMoreThanTenTimesTodayIsTaggedAndLeftOut() {
        insert(1);
        // Ten updates leave the count at ten, and the ad is still shown. The eleventh update
        // further down crosses the limit.
        for (int i = 0; i < 10; i++) {
            db.updateAdTimes(1);
        }
        List<AdInfo> shown = db.getShowAdList();
        assertEquals("1", shown.get(0).getAdId());
        assertEquals("2", shown.get(0).getMethodList().get(0).getPublishType());

        // The eleventh show pushes the count past ten, so only the default ad is left to show.
        db.updateAdTimes(1);
        shown = db.getShowAdList();
        assertEquals(1, shown.size());
        assertEquals("默认广告", shown.get(0).getTitle());
        // The ad stays stored after it drops out of the show list, now with isTag "1".
        assertEquals("1", db.getAdList(1).get(0).getIsTag());
    }

    @Test
    public void adsOlderThanAnHourExpireAndClearingDropsTheirMethodsAndCounts() {
        insert(2);
        insert(3);
        // Gives ad 2 a show-count row, so the count check after clearing proves that clearOldAds
        // deletes it.
        db.updateAdTimes(2);
        // Two hours back, past the one-hour limit, written as yyyy-MM-dd HH:mm:ss text. For
        // example, a current 12:30:00 becomes 10:30:00 on the same day.
        String twoHoursAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(new Date(System.currentTimeMillis() - 2 * 3600 * 1000L));
        // Ages the row directly in SQL, because insertAd gives no way to set the insert time.
        db.getWritableDatabase().execSQL("update CYWX_AD_LIST set insert_time = ? where ad_id = ?", new Object[]{twoHoursAgo, 2});
        db.updateAdsOutdate();
        assertEquals("2", db.getAdList(2).get(0).getAdId());
        // Outdating keeps ad 2 in the table but leaves only ad 3 to show.
        assertEquals(1, db.getShowAdList().size());

        db.clearOldAds();
        assertEquals(1, db.getAdList(0).size());
        assertEquals(0, db.getReadableDatabase().rawQuery("select * from CYWX_AD_METHOD where ad_id = ?", new String[]{"2"}).getCount());
        assertEquals(0, db.getReadableDatabase().rawQuery("select * from CYWX_AD_SHOW_TIMES where ad_id = ?", new String[]{"2"}).getCount());
        // Ad 3's method row survives the clearing.
        assertEquals(1, db.getShowAdList().get(0).getMethodList().size());
    }

    @Test
    public void atMostEighteenAdsAreShownInShuffledOrder() {
        // Inserts twenty ads, ids 10 to 29, which is more than the show limit.
        for (int id = 10; id < 30; id++) {
            insert(id);
        }
        List<AdInfo> shown = db.getShowAdList();
        assertEquals(CYWXDataBase.LOCK_SHOW_MAX_NUM, shown.size());
        // The flag stays true only if every position holds its id in insertion order, so an
        // unshuffled list fails. A shuffle that happens to keep that order would fail as well.
        boolean inserted = true;
        for (int i = 0; i < shown.size(); i++) {
            inserted &= shown.get(i).getAdId().equals(String.valueOf(10 + i));
        }
        assertTrue("getShowAdList shuffles", !inserted);
    }
}
