/*
 * Robolectric tests that drive the ticket screens against the ServerCase test server: searching
 * spots that sell tickets, picking a day and ticket type, paging through an order's ticket codes,
 * refunding, the pay-result screens, and the JavaScript bridge of the web window. Each test opens
 * a screen with an Intent built by extras and waits with await until server-backed views fill. It
 * then checks view text, the next started Intent via started, or rows in server.state. Login comes
 * from ScenicSpotsTest's setup before every test, and most checks revolve around the single order
 * ORDER.
 */
package com.zennora.wifidemo.scenic;

import static com.zennora.wifidemo.scenic.ScenicSpotsTest.await;
import static com.zennora.wifidemo.scenic.ScenicSpotsTest.open;
import static com.zennora.wifidemo.scenic.ScenicSpotsTest.started;
import static com.zennora.wifidemo.scenic.ScenicSpotsTest.text;
import static com.zennora.wifidemo.scenic.ScenicSpotsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.ServerCase;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.BNDemoGuideActivity;
import com.zennora.wifidemo.activity.FastTicketsActivity;
import com.zennora.wifidemo.activity.FastTicketsTypeActivity;
import com.zennora.wifidemo.activity.ScenicTicketListActivity;
import com.zennora.wifidemo.activity.SenicDetailActivity;
import com.zennora.wifidemo.activity.SenicTicketsActivity;
import com.zennora.wifidemo.activity.TicketPayFailActivity;
import com.zennora.wifidemo.activity.TicketPaySuccessActivity;
import com.zennora.wifidemo.activity.TicketRefundActivity;
import com.zennora.wifidemo.activity.WebWindowActivity;
import com.zennora.wifidemo.util.JsInteration;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.wxapi.WXPayEntryActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Tickets (spots that sell them, types and date, my tickets, refund, pay result) and web pages. */
public class ScenicTicketsTest extends ServerCase {

    /**
     * Order code shared by the tests; its tickets show as three codes and three refund rows, and
     * tickets 8801000101 and 8801000102 belong to it.
     */
    static final String ORDER = "T201805010001";

    /**
     * Runs ScenicSpotsTest's login on a throwaway instance so the application is logged in before
     * each test here, exactly as it is for the spot tests.
     */
    @Before
    public void logInHere() {
        new ScenicSpotsTest().logInHere();
    }

    /**
     * Takes alternating keys and values and stores each pair as a String extra, e.g.
     * extras("flowCode", ORDER) gives one extra flowCode=T201805010001. An odd count makes pairs[i
     * + 1] throw ArrayIndexOutOfBoundsException, a repeated key keeps its last value, and no
     * arguments give an Intent with an empty bundle.
     */
    static Intent extras(String... pairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        return new Intent().putExtras(bundle);
    }

    /** a click on a ButterKnife-bound view; its listener takes one click per main-loop turn */
    static void tap(android.app.Activity screen, int id) {
        // Idling first lets an earlier click's posted work finish, so this click is taken on a
        // fresh main-loop turn; idling again lets its own posted work run before the caller
        // asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Reads ticketState from the ticketItems row whose ticketCode matches; the refund test expects
     * 0 while the order is unpaid, 2 after a refund request and 1 for the second ticket.
     */
    int ticketState(String ticketCode) {
        return server.state.find("ticketItems", "ticketCode", ticketCode).getIntValue("ticketState");
    }

    @Test
    public void spotsSellingTicketsAreSearchedByName() throws Exception {
        ScenicTicketListActivity screen = open(ScenicTicketListActivity.class, null);
        final ListView list = (ListView) screen.findViewById(R.id.listView);
        // The unfiltered list first loads all four spots from the server, so the search below
        // starts from a full list.
        await(() -> list.getAdapter().getCount() == 4);
        ((EditText) screen.findViewById(R.id.editText_searchKey)).setText("灵隐");
        // The keyword search narrows the list to one row, spot 2, priced at 45.0.
        screen.findViewById(R.id.imageView_search).performClick();
        await(() -> list.getAdapter().getCount() == 1);
        // A null convertView makes the adapter inflate a fresh row, so its text and listeners
        // reflect the adapter's current data.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("灵隐寺", text(row, R.id.textView_scenicName));
        assertEquals("票价：¥45.0", text(row, R.id.textView_salePrice));
        row.findViewById(R.id.imageView_buyTicket).performClick();
        // Idling the main looper lets the buy click finish before the started Intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // started consumes the next started Intent, so the buy button and the row click are
        // checked one after the other, in the order they fired.
        assertEquals(2, started(screen, FastTicketsActivity.class).getIntExtra("scenicId", 0));
        list.performItemClick(row, 0, 0);
        assertEquals(2, started(screen, SenicDetailActivity.class).getIntExtra("scenicId", 0));

        ((EditText) screen.findViewById(R.id.editText_searchKey)).setText("");
        // With an empty keyword the search is refused with a toast instead of a request.
        screen.findViewById(R.id.imageView_search).performClick();
        assertEquals("请先输入关键字!", toast());
    }

    @Test
    public void aDayAndATicketTypeArePicked() throws Exception {
        // The spot comes as JSON under data with key senicId; an empty selectedDate leaves the day
        // to the date dialog opened below.
        Intent intent = extras("data", "{\"senicId\":1,\"senicName\":\"西湖风景区\"}", "selectedDate", "");
        FastTicketsTypeActivity screen = open(FastTicketsTypeActivity.class, intent);
        screen.findViewById(R.id.button_chooseTime).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dates = ShadowDialog.getLatestDialog();
        // The wheel offers seven selectable days.
        assertEquals(7, ((com.zennora.wifidemo.dialog.DatePickerWheel.WheelView) dates.findViewById(R.id.date_picker_wheel))
                .getAdapter().getItemsCount());
        // Confirming without turning the wheel keeps the first day, which the result's date is
        // later compared with as today.
        dates.findViewById(R.id.date_picker_sure).performClick();

        final ListView groups = (ListView) screen.findViewById(R.id.fast_ticket_type_senic_list);
        await(() -> groups.getAdapter() != null && groups.getAdapter().getCount() > 0);
        // Two ticket groups are listed and two types shown in the grid for the first group.
        assertEquals(2, groups.getAdapter().getCount());
        assertEquals(2, ((GridView) screen.findViewById(R.id.fast_ticket_type_senic_grid)).getAdapter().getCount());
        // One plus tap moves the count from 1 to 2; at 40.0 a ticket the total reads 80.0.
        tap(screen, R.id.fast_ticket_type_senic_plus);
        assertEquals("2", text(screen, R.id.fast_ticket_type_senic_num));
        assertEquals("80.0", text(screen, R.id.fast_ticket_type_senic_total));
        // Confirming sets result code 1002 with the chosen day as yyyy-MM-dd and the selected
        // group as JSON, whose id is 101.
        tap(screen, R.id.fast_ticket_type_senic_sure);
        assertEquals(1002, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), result.getStringExtra("selectedDate"));
        assertEquals("101", JSONObject.parseObject(result.getStringExtra("ticket")).getString("id"));

        // a day the spot does not sell
        intent = extras("data", "{\"senicId\":1}", "selectedDate", "2018-01-01");
        // With isSelectedTickets and a fixed past date the load is refused, and the reply shows as
        // the parameter-error toast.
        intent.putExtra("isSelectedTickets", true);
        open(FastTicketsTypeActivity.class, intent);
        await(() -> "参数不正确".equals(toast()));
        assertEquals("参数不正确", toast());
    }

    @Test
    public void myTicketsShowTheirCodesPageByPage() throws Exception {
        // The tickets screen loads the order's codes by flowCode; the total label counts three
        // tickets.
        SenicTicketsActivity screen = open(SenicTicketsActivity.class, extras("flowCode", ORDER));
        await(() -> "共3张".equals(text(screen, R.id.senic_ticket_page_total_text)));
        assertEquals("第1张", text(screen, R.id.senic_ticket_page_current_text));
        // Tapping right moves the pager from index 0 to 1, while the label counts from one, so it
        // reads 第2张.
        tap(screen, R.id.senic_ticket_page_right);
        assertEquals("第2张", text(screen, R.id.senic_ticket_page_current_text));
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.senic_ticket_pager)).getCurrentItem());

        // An unknown flowCode ends in the same parameter-error toast as an unsold day.
        open(SenicTicketsActivity.class, extras("flowCode", "NO-SUCH-ORDER"));
        await(() -> "参数不正确".equals(toast()));
        assertEquals("参数不正确", toast());
    }

    @Test
    public void aTicketIsRefundedOnlyByItsOwnerOncePaid() throws Exception {
        TicketRefundActivity screen = open(TicketRefundActivity.class, extras("flowCode", ORDER));
        final ListView list = (ListView) screen.findViewById(R.id.ticket_refund_list_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The three tickets are listed; the first is shown unredeemed and the third row's refund
        // button is invisible, so it cannot be tapped.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("未兑", text(list.getAdapter().getView(0, null, list), R.id.cell_ticket_refund_state));
        assertEquals(View.INVISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.cell_ticket_refund_button).getVisibility());

        // While the order is unpaid the refund is refused with a toast and the ticket keeps state
        // 0.
        list.getAdapter().getView(0, null, list).findViewById(R.id.cell_ticket_refund_button).performClick();
        await(() -> "订单未支付，不能退票".equals(toast()));
        assertEquals("订单未支付，不能退票", toast());
        assertEquals(0, ticketState("8801000101"));

        // prepay followed by markPaid moves ORDER to paid in the server state, so the same tap can
        // now succeed.
        server.state.prepay(ORDER, "127.0.0.1");
        server.state.markPaid(ORDER);
        list.getAdapter().getView(0, null, list).findViewById(R.id.cell_ticket_refund_button).performClick();
        // Each poll re-inflates row 0, since a row inflated before the refund would keep its old
        // state label; the refund is 40 and the ticket moves to state 2.
        await(() -> "退票申请中".equals(text(list.getAdapter().getView(0, null, list), R.id.cell_ticket_refund_state)));
        assertEquals("退票申请已提交，退款40元", toast());
        assertEquals(2, ticketState("8801000101"));

        // Switching the user id to 2 sends the next request as someone who does not own the order;
        // the refund is refused and ticket 8801000102 keeps state 1.
        WifiApplication.getInstance().setUserId("2");
        list.getAdapter().getView(1, null, list).findViewById(R.id.cell_ticket_refund_button).performClick();
        await(() -> "只能退自己的门票".equals(toast()));
        assertEquals("只能退自己的门票", toast());
        assertEquals(1, ticketState("8801000102"));
    }

    @Test
    public void thePagesBridgeOpensScreensPaysAndNavigates() throws Exception {
        // The page is a local asset; its bridge object is the JsInteration registered on the
        // WebView under the name native.
        WebWindowActivity web = open(WebWindowActivity.class, extras("url", "file:///android_asset/ticket.html", "title", "门票"));
        WebView webView = (WebView) web.findViewById(R.id.web_window_webview);
        JsInteration bridge = (JsInteration) shadowOf(webView).getJavascriptInterface("native");
        assertEquals("门票", text(web, R.id.title_activity_title));

        // Bridge calls answer the page by loading a javascript: URL into the WebView; getLocation
        // passes latitude then longitude to nativeGetLocationCallback.
        bridge.getLocation();
        await(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"));
        assertEquals("javascript:nativeGetLocationCallback(30.25,120.15625)", shadowOf(webView).getLastLoadedUrl());
        // getServerAddress passes UrlUtil.host back as a quoted string argument.
        bridge.getServerAddress();
        await(() -> shadowOf(webView).getLastLoadedUrl().contains("ServerAddress"));
        assertEquals("javascript:nativeGetServerAddressCallback('" + UrlUtil.host + "')", shadowOf(webView).getLastLoadedUrl());
        // These calls each start a screen: the spot id string becomes int extra senicId, and the
        // flowCode is passed unchanged to the tickets and refund screens.
        bridge.senicDetail("2");
        assertEquals(2, started(web, SenicDetailActivity.class).getIntExtra("senicId", 0));
        bridge.ticketQR(ORDER);
        assertEquals(ORDER, started(web, SenicTicketsActivity.class).getStringExtra("flowCode"));
        bridge.ticketRefund(ORDER);
        assertEquals(ORDER, started(web, TicketRefundActivity.class).getStringExtra("flowCode"));
        bridge.openWindow("hotel.html", "酒店");
        assertEquals("file:///android_asset/hotel.html", started(web, WebWindowActivity.class).getStringExtra("url"));
        // The hotel order QR is shown in a popup window on the current screen rather than a new
        // activity.
        bridge.hotelOrderQR("H20180501", "张三", "13800000001");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // paying: the order goes to WeChat, whose answer (unpaid) the page is told
        bridge.wxPay(ORDER);
        open(WXPayEntryActivity.class, fromWeChat());
        await(() -> shadowOf(webView).getLastLoadedUrl().contains("nativePayCallback"));
        assertEquals("javascript:nativePayCallback(-2)", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(server.state.prepayId(ORDER));

        // navigation: the page hands the point over and closes; the navigator then shows the route
        BaiduNaviManager.getInstance().init(web, "", "wifidemo", null, null, null, null);
        // navigate broadcasts HOTEL_NAVIGATION carrying the hotel name and finishes the web
        // window; the last broadcast sent is the one read.
        bridge.navigate("30.2590", "120.1520", "湖畔酒店", "");
        Intent handOver = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals("HOTEL_NAVIGATION", handOver.getAction());
        assertEquals("湖畔酒店", handOver.getStringExtra("hotelName"));
        assertTrue(web.isFinishing());
        // BNRoutePlanNode takes longitude before latitude, so start sits at 30.25, 120.15625 and
        // end at 30.2590, 120.1520.
        BNRoutePlanNode start = new BNRoutePlanNode(120.15625, 30.25, "我的位置", null, BNRoutePlanNode.CoordinateType.BD09LL);
        BNRoutePlanNode end = new BNRoutePlanNode(120.1520, 30.2590, "湖畔酒店", null, BNRoutePlanNode.CoordinateType.BD09LL);
        List<BNRoutePlanNode> route = new ArrayList<BNRoutePlanNode>(Arrays.asList(start, end));
        // DemoRoutePlanListener is an inner class of JsInteration, so it is created through the
        // bridge instance; once the route is planned it starts BNDemoGuideActivity.
        BaiduNaviManager.getInstance().launchNavigator(web, route, 1, true, bridge.new DemoRoutePlanListener(start));
        BNDemoGuideActivity guide = open(BNDemoGuideActivity.class, started(web, BNDemoGuideActivity.class));
        // The guide's label joins the start and end node names with an arrow.
        assertEquals("我的位置 → 湖畔酒店", text(guide, R.id.bn_guide_route_text));
        guide.findViewById(R.id.bn_guide_exit).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void thePayResultScreensLeadToTheTicketsOrTheOrders() throws Exception {
        WebWindowActivity web = open(WebWindowActivity.class, extras("url", "file:///android_asset/pay.html", "title", "支付"));
        JsInteration bridge = (JsInteration) shadowOf((WebView) web.findViewById(R.id.web_window_webview)).getJavascriptInterface("native");
        // Result code 0 for a ticket finishes the web window and starts the success screen with
        // the order code; idling lets the finish take effect first.
        bridge.openPayResult(0, ORDER, "ticket");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
        TicketPaySuccessActivity success = open(TicketPaySuccessActivity.class, started(web, TicketPaySuccessActivity.class));
        assertEquals("订单号:" + ORDER, text(success, R.id.ticket_pay_success_order));
        // From the success screen the order's ticket codes open by flowCode.
        success.findViewById(R.id.ticket_pay_success_show).performClick();
        assertEquals(ORDER, started(success, SenicTicketsActivity.class).getStringExtra("flowCode"));

        // Code 1 leads to the failure screen, whose orders button opens UrlUtil.OrderView in a web
        // window.
        bridge.openPayResult(1, ORDER, "ticket");
        TicketPayFailActivity fail = open(TicketPayFailActivity.class, started(web, TicketPayFailActivity.class));
        assertEquals("订单号:" + ORDER, text(fail, R.id.ticket_pay_fail_order));
        fail.findViewById(R.id.ticket_pay_fail_orders).performClick();
        assertEquals(UrlUtil.OrderView, started(fail, WebWindowActivity.class).getStringExtra("url"));
    }
}
