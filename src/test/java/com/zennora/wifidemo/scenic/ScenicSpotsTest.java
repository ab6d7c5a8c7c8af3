/*
 * Drives the scenic-spot screens end to end under Robolectric against the ServerCase server. Setup
 * logs user 1 in and fixes a GPS position; each test then opens a screen with open, waits with
 * await for the asynchronous reply, and checks views, toasts and the next activity the screen
 * started. Small helpers read text views, toasts, started intents and Baidu maps, and layout gives
 * list views a real size before scroll or pull gestures. Distances are compared with
 * CYWXTools.getDistanceFromMyocation for the same coordinates, so a test checks which coordinates
 * a screen used rather than a formatted number.
 */
package com.zennora.wifidemo.scenic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Text;
import com.zennora.wifidemo.CommonTools.CYWXTools;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.ServerCase;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.EditLocationActivity;
import com.zennora.wifidemo.activity.MapActivity;
import com.zennora.wifidemo.activity.SenicDetailActivity;
import com.zennora.wifidemo.activity.SenicItemDetailActivity;
import com.zennora.wifidemo.activity.SenicListActivity;
import com.zennora.wifidemo.activity.SenicShowItemsActivity;
import com.zennora.wifidemo.activity.TestMapActivity;
import com.zennora.wifidemo.activity.TraveActivity;
import com.zennora.wifidemo.activity.TravelHelpActivity;
import com.zennora.wifidemo.activity.TravelLineActivity;
import com.zennora.wifidemo.fragment.OldTravelFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Spots near the user, a spot's detail and items, maps, travel lines and help. */
public class ScenicSpotsTest extends ServerCase {

    /** the user stands 600 m from 西湖风景区 (float-exact, as the screens send Float coordinates) */
    static final double LAT = 30.25;
    static final double LON = 120.15625;

    /**
     * Runs before each test. It marks the application as logged in as user 1 and grants both
     * location permissions. It then makes the GPS provider's last known location the point at
     * LAT/LON, with 10 m accuracy and the current time, so any screen that asks the location
     * manager gets that point.
     */
    @Before
    public void logInHere() {
        WifiApplication app = WifiApplication.getInstance();
        app.setUserId("1");
        app.setIsLogin("true");
        app.setMobile("13800000001");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LON);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * Builds the activity with the given intent (null for none) and takes it through create, start
     * and resume with setup, returning the live instance. Work the screen hands to the looper or
     * the network still has to be awaited.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** idles until the condition holds, allowing for a slow first request on a loaded machine (at most 30 s) */
    static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Calls idleUntil at most three times and stops early once the condition holds. The
        // condition is checked before each round, so one that is already true costs no idling. If
        // it is still false after three rounds, await returns quietly and the caller's next
        // assertion reports the mismatch.
        for (int i = 0; i < 3 && !condition.call(); i++) {
            idleUntil(condition);
        }
    }

    /**
     * Reads a TextView by id under a row or cell view, such as one returned by an adapter's
     * getView; a non-text view fails with ClassCastException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Same lookup, starting from an activity's content.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Text of the most recent toast shown in this test, or null if none was shown.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Pops the next activity the screen started and checks that it targets the expected class by
     * name. When nothing was started the shadow returns null and this fails with
     * NullPointerException. Because the intent is popped, a second call sees the following start,
     * not the same one.
     */
    static Intent started(Activity screen, Class<?> expected) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Gets the BaiduMap behind a MapView by view id, for checking markers, overlays and the map
     * target.
     */
    static BaiduMap map(Activity screen, int id) {
        return ((MapView) screen.findViewById(id)).getMap();
    }

    /** lays the screen out at once (the frame that would do it is not run by the paused looper) */
    static void layout(Activity screen) {
        // Measures and lays out the decor view at exactly 480 by 800 pixels, so list views get a
        // height to scroll and rows to drag.
        View decor = screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    @Test
    public void spotsAreListedNearestFirstWithTheirDistanceAndOpenTheirDetail() throws Exception {
        SenicListActivity screen = open(SenicListActivity.class, null);
        final ListView list = (ListView) screen.findViewById(R.id.travel_list);
        // The adapter may be absent or empty until the reply arrives, so the wait needs both a
        // non-null adapter and at least one row.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Four spots are expected, and nearest-first order puts 西湖风景区 at row 0 and 溪口风景区 last, at
        // row 3.
        assertEquals(4, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("<西湖风景区>", text(first, R.id.senic_cell_title_text));
        // The expected text comes from the same utility applied to the spot's coordinates, so the
        // assertion holds whatever units or rounding it uses and fails only if the screen used
        // other coordinates.
        assertEquals(CYWXTools.getDistanceFromMyocation(30.2460, 120.1500), text(first, R.id.senic_cell_distance_text));
        assertEquals("<溪口风景区>", text(list.getAdapter().getView(3, null, list), R.id.senic_cell_title_text));

        // Clicking row 0 must start the detail screen with senicId 1, the first spot's id.
        list.performItemClick(first, 0, 0);
        assertEquals(1, started(screen, SenicDetailActivity.class).getIntExtra("senicId", 0));

        // scrolled to the end, pulling up asks for page 2, which the server does not have
        layout(screen);
        // Scrolling far past the end brings the last row into view before the upward pull.
        list.scrollListBy(10000);
        pull(screen.findViewById(R.id.travelrefresh_view), 400, 50);
        // The toast appears only after the page-2 reply. Asserting it again after await turns a
        // timeout into a clear text mismatch.
        await(() -> "无更多数据".equals(toast()));
        assertEquals("无更多数据", toast());
    }

    @Test
    public void theGuideListsSpotsOnTheMapAndSearchesByCityAndDistance() throws Exception {
        TraveActivity screen = open(TraveActivity.class, null);
        final ListView list = (ListView) screen.findViewById(R.id.travel_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(4, list.getAdapter().getCount());
        BaiduMap map = map(screen, R.id.senic_main_map_view);
        // One marker per listed spot: four rows, four markers.
        assertEquals(4, map.getMarkers().size());
        // The caption is the first spot's name without the angle brackets the list rows add.
        assertEquals("西湖风景区", text(screen, R.id.senic_main_text_view));
        // The marker at index 1 must open spot 2.
        map.performMarkerClick(map.getMarkers().get(1));
        assertEquals(2, started(screen, SenicDetailActivity.class).getIntExtra("senicId", 0));

        // a city picked on EditLocationActivity lists only that city's spots
        screen.findViewById(R.id.edit_location_button).performClick();
        // started pops the intent for EditLocationActivity, and receiveResult hands its result
        // back to the screen as if the user had picked 宁波市 with that city id.
        Intent pick = started(screen, EditLocationActivity.class);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("CityName", "宁波市").putExtra("CityId", "100102"));
        // The filtered reply replaces the list data, so the wait is on the count dropping to 1,
        // not on the adapter existing.
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("<溪口风景区>", text(list.getAdapter().getView(0, null, list), R.id.senic_cell_title_text));
        assertEquals("宁波市", text(screen, R.id.current_location_label));

        // the home screen's fragment: a distance range keeps the spots within it
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment is hosted in a bare FragmentActivity and added with commitNow, so its view
        // exists at once; layout then gives its list a size.
        OldTravelFragment fragment = new OldTravelFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        layout(host);
        final ListView fragmentList = (ListView) host.findViewById(R.id.travel_list);
        await(() -> fragmentList.getAdapter() != null && fragmentList.getAdapter().getCount() == 4);
        // The range is passed as a string. With it, two of the four spots remain, and 灵隐寺 is the
        // second.
        fragment.showDistanceSenics("6");
        await(() -> fragmentList.getAdapter().getCount() == 2);
        assertEquals("<灵隐寺>", text(fragmentList.getAdapter().getView(1, null, fragmentList), R.id.senic_cell_title_text));
    }

    // no position known yet: the home screen's tour tab still opens and lists the spots
    @Test
    public void theTourTabListsTheSpotsWithoutAPosition() throws Exception {
        // Clears both sources of a position: the GPS provider's last known location and the
        // application's static mLocation. The static field is cleared by reflection, so no cached
        // position remains from setup.
        LocationManager manager = (LocationManager) WifiApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ReflectionHelpers.setStaticField(WifiApplication.class, "mLocation", null);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OldTravelFragment()).commitNow();
        layout(host);
        final ListView list = (ListView) host.findViewById(R.id.travel_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void aSpotShowsItsDetailItsItemsOnTheMapAndAnItemsDetail() throws Exception {
        // The spot id travels under senicId, the same key the list screen put in its intent.
        Bundle extras = new Bundle();
        extras.putInt("senicId", 1);
        SenicDetailActivity detail = open(SenicDetailActivity.class, new Intent().putExtras(extras));
        // The title appearing is the sign that the detail reply has been shown; the other fields
        // are read after it.
        await(() -> "西湖风景区".equals(text(detail, R.id.senic_title_Label)));
        assertEquals("杭州市西湖区龙井路1号", text(detail, R.id.travel_senic_detail_address));
        assertEquals(CYWXTools.getDistanceFromMyocation(30.2460, 120.1500), text(detail, R.id.travel_senic_detail_distance));
        assertEquals("票价:55元起", text(detail, R.id.senic_title_price));
        // Checks only that HTML was loaded into the WebView with a base URL; its content is not
        // inspected here.
        assertNotNull(shadowOf((WebView) detail.findViewById(R.id.travel_senic_detail_webview)).getLastLoadDataWithBaseURL());

        detail.findViewById(R.id.senic_show_senic).performClick();
        // The intent the detail screen started is reused to open SenicShowItemsActivity, so the
        // extras it set carry over.
        SenicShowItemsActivity items = open(SenicShowItemsActivity.class, started(detail, SenicShowItemsActivity.class));
        final BaiduMap map = map(items, R.id.senic_show_items_map);
        // sights only (itemClass 0); 断桥残雪 is drawn once its logo has loaded
        await(() -> map.getMarkers().size() == 2);
        assertEquals(2, map.getMarkers().size());
        // The bridge marker is found by title rather than by index, since the marker order is not
        // asserted.
        Marker bridge = null;
        for (Marker marker : map.getMarkers()) {
            if ("断桥残雪".equals(marker.getTitle())) {
                bridge = marker;
            }
        }
        map.performMarkerClick(bridge);
        SenicItemDetailActivity item = open(SenicItemDetailActivity.class, started(items, SenicItemDetailActivity.class));
        await(() -> "断桥残雪".equals(text(item, R.id.senic_detail_title_Label)));
        // The item screen puts a label before the distance. The expected value uses the item's own
        // coordinates, not the spot's.
        assertEquals("直线距离约:" + CYWXTools.getDistanceFromMyocation(30.2590, 120.1520),
                text(item, R.id.senic_detail_distance_Label));
        // data is the HTML handed to the WebView; finding a sentence from the item's description
        // shows the body was placed in it.
        assertTrue(shadowOf((WebView) item.findViewById(R.id.senic_item_detail_webview)).getLastLoadDataWithBaseURL().data
                .contains("断桥位于白堤东端。"));
    }

    @Test
    public void unknownSpotsAndItemsAreReported() throws Exception {
        Bundle extras = new Bundle();
        // An id the server has no spot for must end in the failure toast.
        extras.putInt("senicId", 99);
        open(SenicShowItemsActivity.class, new Intent().putExtras(extras));
        await(() -> "景点详情获取失败".equals(toast()));
        assertEquals("景点详情获取失败", toast());

        extras = new Bundle();
        // An unknown item id gets the generic error toast rather than a spot-specific one.
        extras.putInt("senicItemId", 999);
        open(SenicItemDetailActivity.class, new Intent().putExtras(extras));
        await(() -> "未知错误".equals(toast()));
        assertEquals("未知错误", toast());
    }

    @Test
    public void aTrackIsShownOnTheMap() {
        // Two BDLocation points, each with latitude, longitude and a time string, go to the screen
        // as a parcelable list under locationList.
        ArrayList<BDLocation> track = new ArrayList<BDLocation>();
        for (String[] fix : new String[][]{{"30.2590", "120.1520", "2018-05-01 09:00:00"}, {"30.2310", "120.1490", "2018-05-01 10:30:00"}}) {
            BDLocation location = new BDLocation();
            location.setLatitude(Double.parseDouble(fix[0]));
            location.setLongitude(Double.parseDouble(fix[1]));
            location.setTime(fix[2]);
            track.add(location);
        }
        // No await here: the screen draws from the intent alone, so markers exist right after
        // setup.
        MapActivity screen = open(MapActivity.class, new Intent().putParcelableArrayListExtra("locationList", track));
        BaiduMap map = map(screen, R.id.map_view);
        assertEquals(2, map.getMarkers().size());
        // Each marker's title is its point's time, in track order.
        assertEquals("2018-05-01 10:30:00", map.getMarkers().get(1).getTitle());
        ArrayList<String> labels = new ArrayList<String>();
        // Text overlays are counted apart from the markers; two of them means one label per point.
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Text) {
                labels.add(((Text) overlay).getText());
            }
        }
        assertEquals(2, labels.size());
        // The map is centred on the first point's latitude, within 1e-9.
        assertEquals(30.2590, map.getTarget().latitude, 1e-9);
        // TestMapActivity is only opened, to check that it starts without error.
        open(TestMapActivity.class, null);
    }

    @Test
    public void aLineIsPickedFromThePresetOnesOrFromTwoDifferentPoints() {
        // Each preset line is a map of roadName, distance and roadRoute. Each sight is a map
        // holding itemName, and the sights fill the start and destination choices.
        ArrayList<HashMap<String, String>> lines = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> line = new HashMap<String, String>();
        line.put("roadName", "环湖线");
        line.put("distance", "10km");
        line.put("roadRoute", "断桥-雷峰塔");
        lines.add(line);
        ArrayList<HashMap<String, String>> sights = new ArrayList<HashMap<String, String>>();
        for (String name : new String[]{"断桥残雪", "雷峰塔"}) {
            HashMap<String, String> sight = new HashMap<String, String>();
            sight.put("itemName", name);
            sights.add(sight);
        }
        Bundle extras = new Bundle();
        extras.putString("title", "西湖线路");
        extras.putSerializable("lines", lines);
        extras.putSerializable("items", sights);
        // Start and destination are both index 0, the same sight, which the custom-line button
        // must refuse.
        extras.putInt("fromIndex", 0);
        extras.putInt("desIndex", 0);

        TravelLineActivity screen = open(TravelLineActivity.class, new Intent().putExtras(extras));
        ListView list = (ListView) screen.findViewById(R.id.travel_line_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("环湖线", text(row, R.id.travel_line_cell_title));
        list.performItemClick(row, 0, 0);
        // Choosing a preset line sets the screen's result code and marks the result with
        // isDefaultLine.
        assertEquals(1002, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isDefaultLine", false));

        // the same sight as start and end is refused; two different ones are returned
        screen = open(TravelLineActivity.class, new Intent().putExtras(extras));
        screen.findViewById(R.id.travel_line_start_customize_line).performClick();
        assertEquals("起点和终点的位置不能一样，请重新选择",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.custom_dialog_title));
        // The refusal only shows a dialog and leaves the screen open.
        assertTrue(!screen.isFinishing());
        ((Spinner) screen.findViewById(R.id.travel_line_destination)).setSelection(1);
        screen.findViewById(R.id.travel_line_start_customize_line).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(0, result.getIntExtra("startIndex", -1));
        assertEquals(1, result.getIntExtra("desIndex", -1));
    }

    @Test
    public void slidingTheHandleToTheEndCallsForHelp() {
        TravelHelpActivity screen = open(TravelHelpActivity.class, new Intent().putExtra("phoneNum", "0571-87000110"));
        assertEquals("0571-87000110", text(screen, R.id.travel_help_info_btn));
        View handle = screen.findViewById(R.id.travel_help_unlock);
        // All three events share now as their down time, and their event times step by 50 ms.
        long now = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // x 2000 lies well past any width the handle has, dragging it to the end of its track.
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 2000, 5, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 2000, 5, 0));
        // Reaching the end must start ACTION_CALL to tel: plus the number passed in phoneNum.
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0571-87000110", call.getDataString());
    }
}
