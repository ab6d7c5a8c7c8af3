/*
 * Robolectric tests of HomePanel's travel view, plus the static helpers the other travel tests
 * import: logIn, placeUser, panel, text, popup, started and toast. Before each test user 1 is
 * logged in and the device is placed at LAT/LON inside 西湖风景区, and most tests open the travel panel
 * through travelAtTheLake. The tests cover the spot and distance popups, route planning and
 * navigation, the tour guide and preset lines drawn on the BaiduMap, the fast-ticket purchase
 * through WeChat to its result screens, amount checks, and logging in from the panel. The helpers
 * read Robolectric shadow state (latest popup, latest toast, next started Intent), so each
 * reflects only the most recent one.
 */
package com.zennora.wifidemo.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.ServerCase;
import com.zennora.wifidemo.SplashActivity;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.BNDemoGuideActivity;
import com.zennora.wifidemo.activity.FastTicketsActivity;
import com.zennora.wifidemo.activity.FastTicketsTypeActivity;
import com.zennora.wifidemo.activity.HomePanel;
import com.zennora.wifidemo.activity.SenicDetailActivity;
import com.zennora.wifidemo.activity.SenicItemDetailActivity;
import com.zennora.wifidemo.activity.TicketPayFailActivity;
import com.zennora.wifidemo.activity.TicketPaySuccessActivity;
import com.zennora.wifidemo.activity.TicketsPayActivity;
import com.zennora.wifidemo.activity.TravelLineActivity;
import com.zennora.wifidemo.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The travel panel's map, routes and navigation, guides, fast tickets, login and hotels. */
public class TravelPanelTest extends ServerCase {

    /** 600 m from the centre of 西湖风景区, inside it */
    static final double LAT = 30.25;
    /**
     * Longitude of the same point; the pair is used as latitude 30.25, longitude 120.15625
     * throughout.
     */
    static final double LON = 120.15625;

    @Before
    public void standInTheLake() {
        // Logs in before placing the user, so the panel opened by a test starts logged in and
        // located.
        logIn("1", "13800000001");
        placeUser(LAT, LON);
    }

    /**
     * Only application state changes, with no request sent; the login flag is the string "true",
     * not a boolean.
     */
    static void logIn(String userId, String mobile) {
        WifiApplication app = WifiApplication.getInstance();
        app.setUserId(userId);
        app.setIsLogin("true");
        app.setMobile(mobile);
    }

    /**
     * Grants both location permissions, then sets the GPS provider's last known fix with 10 m
     * accuracy and the current time. A later call replaces the fix, as the outside-any-spot test
     * does with 29.0, 119.0 after the setup placed LAT/LON.
     */
    static void placeUser(double lat, double lon) {
        WifiApplication app = WifiApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** HomePanel as TourismServiceActivity and the index fragments start it */
    static HomePanel panel(String type, Boolean openHotelList) {
        // type picks the panel's view and showBack is always "true"; openHotelList is put only
        // when non-null, so null leaves the extra absent rather than false.
        Intent intent = new Intent(WifiApplication.getInstance(), HomePanel.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("showBack", "true");
        if (openHotelList != null) {
            bundle.putBoolean("openHotelList", openHotelList);
        }
        intent.putExtras(bundle);
        // setup drives the activity through create, start and resume, so its views exist when this
        // returns.
        return Robolectric.buildActivity(HomePanel.class, intent).setup().get();
    }

    static String text(View root, int id) {
        // Fails with ClassCastException when the id is not a TextView, and with
        // NullPointerException when no such view is found.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static PopupWindow popup() {
        // The latest popup shown anywhere in the application, possibly one left open by an earlier
        // step, or null when none was shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static Intent started(Activity screen, Class<?> expected) {
        // Each call consumes one started Intent, so started activities must be checked in the
        // order they were started; the target is compared by class name.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String toast() {
        // Only the latest toast's text is seen, so an earlier toast can't be checked after a newer
        // one.
        return ShadowToast.getTextOfLatestToast();
    }

    private HomePanel travelAtTheLake() throws Exception {
        final HomePanel panel = panel("travel", false);
        // Runs idleUntil up to four times while the title lacks 西湖; it does not fail by itself,
        // and the tests' title checks catch a spot that never loads.
        for (int i = 0; i < 4 && !text(panel, R.id.travel_senic_title_item_text).contains("西湖"); i++) {
            idleUntil(() -> text(panel, R.id.travel_senic_title_item_text).contains("西湖"));
        }
        return panel;
    }

    @Test
    public void aRecreatedPanelKeepsItsTitleButtonsAndGuide() throws Exception {
        // The panel is recreated after setup; the title and item button must survive, and clicking
        // the button must not throw.
        HomePanel panel = Robolectric.buildActivity(HomePanel.class, panel("travel", false).getIntent()).setup().recreate().get();
        assertEquals("旅游导览", text(panel, R.id.home_panel_title_text));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.home_panel_title_item_button).getVisibility());
        panel.findViewById(R.id.home_panel_title_item_button).performClick();
    }

    @Test
    public void theMapShowsTheSpotTheUserIsInAndItsNearbySpotsLeadToTheirDetail() throws Exception {
        HomePanel panel = travelAtTheLake();
        assertEquals("当前位置:西湖风景区", text(panel, R.id.travel_senic_title_item_text));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.travel_senic_list_ticket).getVisibility());

        // the spots pop-up lists the spots nearest first; its nav button marks the spot on the map
        panel.findViewById(R.id.home_panel_title_senic_button).performClick();
        // The spots popup lists four spots, nearest first, with 灵隐寺, spot 2, second.
        final ListView list = (ListView) popup().getContentView().findViewById(R.id.senic_pop_content_list);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(4, list.getAdapter().getCount());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("灵隐寺", text(second, R.id.senic_cell_title_text));
        second.findViewById(R.id.senic_cell_info).performClick();
        assertEquals(2, started(panel, SenicDetailActivity.class).getIntExtra("senicId", 0));
        // The nav button targets the spot on the map; the header's distance label fills once the
        // target is set.
        second.findViewById(R.id.senic_cell_nav).performClick();
        idleUntil(() -> text(panel, R.id.travel_senic_select_header_distance).length() > 0);
        assertEquals("目标位置：灵隐寺", text(panel, R.id.travel_senic_select_header_discription));

        // the distance filter: the nearest spot within 5 km
        panel.findViewById(R.id.home_panel_title_distance_button).performClick();
        // The distance popup offers three ranges; the first picks the nearest spot within 5 km,
        // the lake spot itself.
        idleUntil(() -> popup() != null && popup().getContentView().findViewById(R.id.distance_pop_list) != null);
        ListView distances = (ListView) popup().getContentView().findViewById(R.id.distance_pop_list);
        assertEquals(3, distances.getAdapter().getCount());
        distances.performItemClick(distances.getAdapter().getView(0, null, distances), 0, 0);
        idleUntil(() -> text(panel, R.id.travel_senic_select_header_discription).contains("西湖"));
        assertEquals("目标位置：西湖风景区", text(panel, R.id.travel_senic_select_header_discription));
    }

    @Test
    public void aSpotIsReachedByRouteAndNavigation() throws Exception {
        // Navigation is torn down and the flag cleared so that starting SplashActivity must
        // initialise it again.
        BaiduNaviManager.getInstance().uninit();
        WifiApplication.isInitNav = false;
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(WifiApplication.isInitNav);
        HomePanel panel = travelAtTheLake();
        panel.findViewById(R.id.home_panel_title_senic_button).performClick();
        final ListView list = (ListView) popup().getContentView().findViewById(R.id.senic_pop_content_list);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.getAdapter().getView(1, null, list).findViewById(R.id.senic_cell_nav).performClick();
        idleUntil(() -> text(panel, R.id.travel_senic_select_header_distance).length() > 0);
        // The distance to 灵隐寺 is shown in kilometres.
        assertTrue(text(panel, R.id.travel_senic_select_header_distance).endsWith("km"));

        // The nav button starts the guide with a routePlanNode extra, and the last planned route
        // ends at 灵隐寺.
        panel.findViewById(R.id.travel_btn_select_senic_nav).performClick();
        Intent guide = started(panel, BNDemoGuideActivity.class);
        assertNotNull(guide.getExtras().getSerializable("routePlanNode"));
        assertEquals("灵隐寺", BaiduNaviManager.getInstance().getLastRoute().get(1).getName());
    }

    @Test
    public void aSearchedSpotOpensItsOwnDetail() throws Exception {
        HomePanel panel = travelAtTheLake();
        panel.findViewById(R.id.home_panel_title_senic_button).performClick();
        View pop = popup().getContentView();
        final ListView list = (ListView) pop.findViewById(R.id.senic_pop_content_list);
        // The search narrows four spots to one; appending 寺 without searching again keeps that
        // row, and a tap still opens spot 2.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        ((EditText) pop.findViewById(R.id.senic_pop_search)).setText("灵隐");
        pop.findViewById(R.id.senic_pop_search_button).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 1);
        ((EditText) pop.findViewById(R.id.senic_pop_search)).append("寺");
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(2, started(panel, SenicDetailActivity.class).getIntExtra("senicId", 0));
    }

    @Test
    public void aPresetLineChosenFromASpotItemIsDrawnOnTheMap() throws Exception {
        // Registers the item's audio URL as a 1000 ms clip with no preparation delay, so the media
        // player can prepare it when the item is chosen.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://portal.example:8080/wifi-web/upload/senic/duanqiao.mp3"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        HomePanel panel = travelAtTheLake();
        BaiduMap map = ((MapView) panel.findViewById(R.id.senic_main_map_view)).getMap();
        panel.findViewById(R.id.travel_btn_select_senic_item).performClick();
        final ListView guide = (ListView) popup().getContentView().findViewById(R.id.listView);
        idleUntil(() -> guide.getAdapter().getCount() > 0);
        // Choosing the first guide item places its markers; the wait ends once itemMarker finds
        // the item's own marker.
        guide.getAdapter().getView(0, null, guide).findViewById(R.id.linearLayout_scenicPoint).performClick();
        idleUntil(() -> itemMarker(map) != null);
        map.performMarkerClick(itemMarker(map));
        Intent item = started(panel, SenicItemDetailActivity.class);
        SenicItemDetailActivity detail = Robolectric.buildActivity(SenicItemDetailActivity.class, item).setup().get();
        detail.findViewById(R.id.travel_senic_from).performClick();
        // Handing back the detail's result under code 1003 makes the panel start the line chooser
        // with destination index 0.
        shadowOf(panel).receiveResult(item, 1003, shadowOf(detail).getResultIntent());
        Intent choose = started(panel, TravelLineActivity.class);
        assertEquals(0, choose.getIntExtra("desIndex", -1));
        // the system hands the extras over parcelled: the lines' JSON objects arrive as maps
        Parcel parcel = Parcel.obtain();
        // Writing the Intent to a Parcel and reading it back reproduces the system's hand-over, so
        // the chooser is tested on maps rather than JSON objects.
        choose.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TravelLineActivity lines = Robolectric.buildActivity(TravelLineActivity.class,
                Intent.CREATOR.createFromParcel(parcel)).setup().get();
        ListView list = (ListView) lines.findViewById(R.id.travel_line_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Picking the first line returns code 1002, and the panel draws it as a polyline.
        shadowOf(panel).receiveResult(choose, 1002, shadowOf(lines).getResultIntent());
        int drawn = 0;
        // Keeps the point count of the last polyline not yet removed; the drawn line has three
        // points.
        for (Overlay overlay : map.getOverlays()) {
            if (overlay.getOptions() instanceof PolylineOptions && !overlay.isRemoved()) {
                drawn = ((PolylineOptions) overlay.getOptions()).getPoints().size();
            }
        }
        assertEquals(3, drawn);
        // a tap on the line's end marker, a point of the road and no item, opens nothing
        List<Marker> markers = map.getMarkers();
        // The last marker added is the line's end, and tapping it starts no activity.
        map.performMarkerClick(markers.get(markers.size() - 1));
        assertNull(shadowOf(panel).getNextStartedActivity());
    }

    /**
     * Finds the first marker whose extras are not of type senic and whose data is a JSON String
     * with itemClass 0. Comparing through Integer.valueOf(0).equals keeps a missing itemClass from
     * unboxing null; returns null when no marker matches, which the caller waits on.
     */
    private static Marker itemMarker(BaiduMap map) {
        for (Marker marker : map.getMarkers()) {
            Bundle extra = marker.getExtraInfo();
            if (extra != null && !"senic".equals(extra.getString("type")) && extra.getSerializable("data") instanceof String
                    && Integer.valueOf(0).equals(JSONObject.parseObject((String) extra.getSerializable("data")).getInteger("itemClass"))) {
                return marker;
            }
        }
        return null;
    }

    @Test
    public void outsideAnySpotTheSpotButtonsSayTheUserIsNotInOne() throws Exception {
        // Moving the user out of every spot shows the not-in-list area, hides the list area and
        // makes the item button answer with a toast.
        placeUser(29.0, 119.0);
        final HomePanel panel = panel("travel", false);
        idleUntil(() -> panel.findViewById(R.id.travel_senic_not_in_list_area).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, panel.findViewById(R.id.travel_senic_list_area).getVisibility());
        panel.findViewById(R.id.home_panel_title_item_button).performClick();
        assertEquals("用户不在景区范围内！", toast());
    }

    @Test
    public void theTourGuideListsTheSpotsItemsAndShowsOneOnTheMap() throws Exception {
        // The same audio clip is registered, since choosing an item prepares it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://portal.example:8080/wifi-web/upload/senic/duanqiao.mp3"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        HomePanel panel = travelAtTheLake();
        panel.findViewById(R.id.travel_btn_select_senic_item).performClick();
        PopupWindow guide = popup();
        final ListView list = (ListView) guide.getContentView().findViewById(R.id.listView);
        idleUntil(() -> list.getAdapter().getCount() > 0);
        // The guide lists two items of the spot, titled with the spot's name.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("西湖风景区", text(guide.getContentView(), R.id.textView_title));

        // the wc tab lists the spot's washrooms
        guide.getContentView().findViewById(R.id.textView_wc).performClick();
        // The wc tab lists one washroom; switching back to the point tab restores the two items.
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        guide.getContentView().findViewById(R.id.textView_senicPoint).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 2);

        View first = list.getAdapter().getView(0, null, list);
        // Choosing the first item shows the item header with its name as target.
        first.findViewById(R.id.linearLayout_scenicPoint).performClick();
        idleUntil(() -> panel.findViewById(R.id.travel_senic_item_select_header).getVisibility() == View.VISIBLE);
        assertEquals("目标位置：断桥残雪", text(panel, R.id.travel_senic_item_select_header_discription));
    }

    @Test
    public void aTicketBoughtOnThePanelGoesToWeChatAndShowsItsResult() throws Exception {
        HomePanel panel = travelAtTheLake();
        // The ticket button starts the fast-ticket screen for spot 1.
        panel.findViewById(R.id.travel_senic_list_ticket).performClick();
        Intent buy = started(panel, FastTicketsActivity.class);
        assertEquals(1, buy.getIntExtra("scenicId", 0));

        final FastTicketsActivity tickets = Robolectric.buildActivity(FastTicketsActivity.class, buy).setup().get();
        idleUntil(() -> tickets.findViewById(R.id.linearLayout_content).getVisibility() == View.VISIBLE);
        // Once its content shows, the screen has started the type chooser; its result is faked
        // below instead of driving the chooser.
        Intent choose = started(tickets, FastTicketsTypeActivity.class);
        // the chooser hands back 2 adult tickets of 雷峰塔门票 for tomorrow
        String tomorrow = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
        // Two selected adult tickets at 40 make 80.0; the unselected child type adds nothing.
        JSONObject ticket = JSONObject.parseObject("{\"id\":\"101\",\"name\":\"雷峰塔门票\",\"ticketTypeList\":["
                + "{\"id\":\"1011\",\"ticketType\":\"成人票\",\"salePrice\":\"40\",\"isSelect\":true,\"selectNum\":2},"
                + "{\"id\":\"1012\",\"ticketType\":\"儿童票\",\"salePrice\":\"20\",\"isSelect\":false,\"selectNum\":0}]}");
        Intent chosen = new Intent();
        chosen.putExtra("ticket", ticket.toJSONString());
        chosen.putExtra("selectedDate", tomorrow);
        shadowOf(tickets).receiveResult(choose, 1002, chosen);
        assertEquals("80.0元", text(tickets, R.id.fast_ticket_senic_total));
        ((EditText) tickets.findViewById(R.id.fast_ticket_senic_username)).setText("张三");
        // Confirming creates the order on the server and starts the pay screen with it; the order
        // counts two tickets, matching two ticketItems rows.
        tickets.findViewById(R.id.button_confirmBuyTicket).performClick();
        idleUntil(() -> shadowOf(tickets).peekNextStartedActivity() != null);
        Intent pay = started(tickets, TicketsPayActivity.class);
        JSONObject order = JSONObject.parseObject(pay.getStringExtra("data"));
        String flowCode = order.getString("flowCode");
        assertEquals(2, order.getIntValue("ticketCount"));
        assertEquals(2, countTickets(flowCode));

        TicketsPayActivity payScreen = Robolectric.buildActivity(TicketsPayActivity.class, pay).setup().get();
        assertEquals("订单号:" + flowCode, text(payScreen, R.id.ticket_order_id));
        // Paying goes to WeChat; the entry screen built with fromWeChat's unpaid answer brings up
        // the result popup, whose button leads to the failure screen, and the order stays unpaid.
        payScreen.findViewById(R.id.ticket_order_sure).performClick();
        // WeChat answers unpaid: the result pop-up leads to the failure, the order stays unpaid
        Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat()).setup();
        idleUntil(() -> popup() != null && popup().isShowing());
        popup().getContentView().findViewById(R.id.ticket_pay_result_fail).performClick();
        assertEquals(flowCode, started(payScreen, TicketPayFailActivity.class).getStringExtra("orderId"));
        assertTrue(!server.state.isPaid(flowCode));

        // paid on the second try: the new pop-up shows the new result
        popup().dismiss();
        // The next payment is answered with 0 and the order is marked paid before the entry screen
        // opens; the same popup button then leads to the success screen.
        WXAPIFactory.answerNextPayment(0);
        payScreen.findViewById(R.id.ticket_order_sure).performClick();
        Intent answer = fromWeChat();
        server.state.markPaid(flowCode);
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        idleUntil(() -> popup() != null && popup().isShowing());
        popup().getContentView().findViewById(R.id.ticket_pay_result_fail).performClick();
        assertEquals(flowCode, started(payScreen, TicketPaySuccessActivity.class).getStringExtra("orderId"));
    }

    @Test
    public void aTicketOrderOfAWrongAmountIsRefused() throws Exception {
        Intent buy = new Intent(WifiApplication.getInstance(), FastTicketsActivity.class);
        buy.putExtra("scenicId", 1);
        // The fast-ticket screen is opened directly for spot 1, without the panel.
        final FastTicketsActivity tickets = Robolectric.buildActivity(FastTicketsActivity.class, buy).setup().get();
        idleUntil(() -> tickets.findViewById(R.id.linearLayout_content).getVisibility() == View.VISIBLE);
        Intent choose = started(tickets, FastTicketsTypeActivity.class);
        // One adult ticket priced 4 is chosen; the server refuses the order with the wrong-amount
        // toast.
        JSONObject ticket = JSONObject.parseObject("{\"id\":\"101\",\"name\":\"雷峰塔门票\",\"ticketTypeList\":["
                + "{\"id\":\"1011\",\"ticketType\":\"成人票\",\"salePrice\":\"4\",\"isSelect\":true,\"selectNum\":1}]}");
        Intent chosen = new Intent();
        chosen.putExtra("ticket", ticket.toJSONString());
        chosen.putExtra("selectedDate", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        shadowOf(tickets).receiveResult(choose, 1002, chosen);
        ((EditText) tickets.findViewById(R.id.fast_ticket_senic_username)).setText("张三");
        tickets.findViewById(R.id.button_confirmBuyTicket).performClick();
        idleUntil(() -> "订单金额有误，请重新下单".equals(toast()));
        assertEquals("订单金额有误，请重新下单", toast());
    }

    @Test
    public void aVisitorLogsInFromThePanelAndTheHotelListOpensWhenAsked() throws Exception {
        // The user is logged out and openHotelList is true, so the hotel list popup comes up once
        // the spot is known.
        WifiApplication.getInstance().setIsLogin("false");
        final HomePanel panel = panel("travel", true);
        idleUntil(() -> popup() != null && popup().isShowing());
        // openHotelList: the hotel list comes up once the spot is known
        assertNotNull(popup().getContentView());
        popup().dismiss();
        // While logged out the panel shows the logout area with a login button.
        assertEquals(View.VISIBLE, panel.findViewById(R.id.travel_senic_logout).getVisibility());

        panel.findViewById(R.id.travel_senic_logout_login).performClick();
        View login = popup().getContentView();
        ((EditText) login.findViewById(R.id.login_pop_phone)).setText("13800000001");
        // Asking for a code makes the server record an SMS code for the mobile, which is read from
        // server.state and typed in.
        login.findViewById(R.id.login_pop_sure).performClick();
        idleUntil(() -> server.state.smsCode("13800000001") != null);
        ((EditText) login.findViewById(R.id.login_pop_validcode)).setText(server.state.smsCode("13800000001"));
        // Logging in sets the flag to "true" and user id 1, after which the logout area is hidden.
        login.findViewById(R.id.login_pop_login).performClick();
        idleUntil(() -> "true".equals(WifiApplication.getInstance().getIsLogin()));
        assertEquals("1", WifiApplication.getInstance().getUserId_2());
        idleUntil(() -> panel.findViewById(R.id.travel_senic_logout).getVisibility() == View.GONE);
        assertEquals(View.GONE, panel.findViewById(R.id.travel_senic_logout).getVisibility());
    }

    private int countTickets(String flowCode) {
        // Counts ticketItems rows with the order's flowCode; calling equals on flowCode keeps a
        // row without one from throwing.
        int n = 0;
        for (Object row : server.state.table("ticketItems")) {
            if (flowCode.equals(((JSONObject) row).getString("flowCode"))) {
                n++;
            }
        }
        return n;
    }
}
