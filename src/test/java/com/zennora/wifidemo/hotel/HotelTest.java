/*
 * Runs the hotel flow for user 1 against the test server. It covers the popup of nearby hotels
 * built from the last known GPS fix, the hotel detail and room list screens, and the booking form
 * with its date pickers and room counts. It also covers payment through WeChat, whose answer comes
 * back through WXPayEntryActivity, and the paid or unpaid booking detail with its QR code. logIn
 * clears the static location and the recorded WeChat requests before each test, so neither carries
 * over from an earlier test. book posts straight to the booking URL to get an order without the
 * form. server.state is read and changed directly to check or set what the server holds.
 */
package com.zennora.wifidemo.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.ServerCase;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.HotelDetailActivity;
import com.zennora.wifidemo.activity.HotelListPopWindow;
import com.zennora.wifidemo.activity.HotelOrderDetailActivity;
import com.zennora.wifidemo.activity.HotelOrderPaymentActivity;
import com.zennora.wifidemo.activity.HotelRoomListActivity;
import com.zennora.wifidemo.activity.MakeHotelRoomOrderActivity;
import com.zennora.wifidemo.adapter.CurrentShopListAdapter;
import com.zennora.wifidemo.entity.HotelRoomListDataSet;
import com.zennora.wifidemo.entity.ShopListDataSet;
import com.zennora.wifidemo.util.AbAppConfig;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.wxapi.WXPayEntryActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Hotels near the user, a hotel and its rooms, booking, paying, a booking's detail and QR code. */
public class HotelTest extends ServerCase {

    /**
     * The application instance, set in logIn before each test.
     */
    private Application app;

    @Before
    public void logIn() {
        WifiApplication.getInstance().setUserId("1");
        WifiApplication.getInstance().setIsLogin("true");
        WifiApplication.getInstance().setMobile("13800000001");
        app = WifiApplication.getInstance();
        // sentRequests is static and would otherwise keep requests from earlier tests. Clearing it
        // means get(0) in the payment test is that test's own request.
        WXAPIFactory.sentRequests.clear();
        ReflectionHelpers.setStaticField(WifiApplication.class, "mLocation", null); // no position known yet
    }

    private void standAt(double lat, double lon) {
        // Grants fine location and sets the GPS provider's last known fix, stamped with the
        // current time.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * setup drives the activity through create, start and resume until it is visible.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * getView with no view to reuse builds a new row from the adapter's current data, so callers
     * fetch rows again after that data changes.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Today plus the offset, as yyyy-MM-dd text: day(0) is today and day(1) is tomorrow.
     */
    private static String day(int fromToday) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
    }

    /** picks a date in the date dialog the adapter opened, as a person would */
    private static void pick(View button, int fromToday) {
        // The click opens the DatePickerDialog, which is then the latest dialog.
        button.performClick();
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.add(Calendar.DATE, fromToday);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH counts from zero, as updateDate expects, so the month needs no
        // conversion.
        dialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        // Pressing the positive button hands the set date to the listener the adapter gave the
        // dialog.
        dialog.onClick(dialog, DatePickerDialog.BUTTON_POSITIVE);
    }

    /** books rooms as MakeHotelRoomOrderActivity does, giving the order it hands to the payment screen */
    private JSONObject book(int roomId, int nights, int rooms, double amount) throws Exception {
        // A single room entry, checking in tomorrow and out the given number of nights later. The
        // amount is not computed here; callers pass the total themselves, for example 536 for two
        // nights of one room 102.
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("roomId", roomId);
        info.put("checkInDate", day(1));
        info.put("checkOutDate", day(1 + nights));
        info.put("roomCount", rooms);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", "1");
        params.put("amount", amount);
        params.put("roomInfoList", Arrays.asList(info));
        // The one-element array lets the anonymous handler pass the reply out. It stays null on
        // failure, so the wait keeps polling.
        final JSONObject[] reply = new JSONObject[1];
        new BaseNetworkAction().commonPostRequest(params, UrlUtil.bookRoomUrl,
                new BaseHandler(Robolectric.buildActivity(Activity.class).setup().get()) {
                    @Override
                    public void onSuccess(JSONObject jsonResult) {
                        // Only the data object of the success reply is kept: the order that
                        // carries flowCode.
                        reply[0] = jsonResult.getJSONObject("data");
                    }

                    @Override
                    public void onFail(int state) {
                    }
                });
        idleUntil(() -> reply[0] != null);
        return reply[0];
    }

    /**
     * The payment screen takes the order as JSON text in orderData.
     */
    private Intent paymentIntent(JSONObject order) {
        return new Intent(app, HotelOrderPaymentActivity.class).putExtra("orderData", order.toJSONString());
    }

    @Test
    public void hotelsNearTheUserAreListedNearestFirst() throws Exception {
        standAt(30.2500, 120.1400);
        // A plain activity hosts the popup. Its list fills only after the nearby request answers,
        // hence the wait.
        Activity travel = open(Activity.class, null);
        HotelListPopWindow pop = new HotelListPopWindow(travel);
        pop.showPopupWindow(travel.getWindow().getDecorView());
        final ListView list = pop.getContentView().findViewById(R.id.listView);
        idleUntil(() -> list.getAdapter().getCount() > 0);

        assertEquals(3, list.getAdapter().getCount()); // the hotel in Shanghai is not near
        View first = row(list, 0);
        assertEquals("西湖湖畔酒店", text(first, R.id.textView_hotelName));
        assertEquals("268元/晚", text(first, R.id.textView_sellPrice));
        assertTrue(text(first, R.id.textView_hotelDistance).startsWith("距离"));
        assertEquals("河坊街精品酒店", text(row(list, 1), R.id.textView_hotelName));
        assertEquals("灵隐禅意客栈", text(row(list, 2), R.id.textView_hotelName));

        // A row click starts HotelDetailActivity with the hotel's id and phone.
        list.performItemClick(first, 0, 0);
        Intent detail = shadowOf(travel).getNextStartedActivity();
        assertEquals(HotelDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("hotelId", 0));
        assertEquals("0571-87000001", detail.getStringExtra("phoneNumber"));

        // The navigation icon broadcasts HOTEL_NAVIGATION with the hotel's latitude as text and
        // its name, and it dismisses the popup.
        first.findViewById(R.id.imageView_navigation).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent navigation = sent.get(sent.size() - 1);
        assertEquals("HOTEL_NAVIGATION", navigation.getAction());
        // lat is parsed and compared within 1e-9, so its text form need not match exactly.
        assertEquals(30.259, Double.parseDouble(navigation.getStringExtra("lat")), 1e-9);
        assertEquals("西湖湖畔酒店", navigation.getStringExtra("hotelName"));
        assertFalse(pop.isShowing());

        // the shops of the current hotspot (ConnectNetFragment): a tap hands the row to its handler
        final Message[] clicked = new Message[1];
        ListView shops = new ListView(travel);
        shops.setAdapter(new CurrentShopListAdapter(travel, Arrays.asList(new ShopListDataSet(1, "", "西湖湖畔酒店", "酒店")),
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Message.obtain copies the message, because the looper recycles the
                        // original once handleMessage returns.
                        clicked[0] = Message.obtain(msg);
                    }
                }));
        View shop = row(shops, 0);
        assertEquals("酒店", text(shop, R.id.textView_supplyType));
        shop.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A tap sends ITEM_CLICK with the row's position, 0 here, as obj.
        assertEquals(AbAppConfig.ITEM_CLICK, clicked[0].what);
        assertEquals(0, clicked[0].obj);
    }

    @Test
    public void hotelListErrors() throws Exception {
        Activity travel = open(Activity.class, null);
        // With no location known, building the popup alone raises the failure toast.
        new HotelListPopWindow(travel);
        assertEquals("定位失败，无法获取附近酒店!", toast());

        // A fix with no hotel nearby shows the empty text instead of rows.
        standAt(39.90, 116.40);
        HotelListPopWindow pop = new HotelListPopWindow(travel);
        final View empty = pop.getContentView().findViewById(R.id.textView_empty);
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void hotelDetailLeadsToItsRoomsWithPrices() throws Exception {
        // as SenicIndexAdapter opens it
        Intent intent = new Intent(app, HotelDetailActivity.class).putExtra("hotelId", 1).putExtra("phoneNumber", "123456");
        final HotelDetailActivity detail = open(HotelDetailActivity.class, intent);
        idleUntil(() -> text(detail.getWindow().getDecorView(), R.id.textView_hotelName).length() > 0);
        View screen = detail.getWindow().getDecorView();
        assertEquals("西湖湖畔酒店", text(screen, R.id.textView_hotelName));
        // The phone shown comes from the server's reply, not from the phone extra in the intent.
        assertEquals("0571-87000001", text(screen, R.id.textView_phone));
        assertEquals("¥268起", text(screen, R.id.textView_lowestPrice));
        screen.findViewById(R.id.button_bookRoom).performClick();
        Intent roomsIntent = shadowOf(detail).getNextStartedActivity();
        // The book-room button passes the hotel id on to the room list.
        assertEquals(1, roomsIntent.getIntExtra("hotelId", 0));

        final HotelRoomListActivity rooms = open(HotelRoomListActivity.class, roomsIntent);
        final ListView list = rooms.findViewById(R.id.listView);
        idleUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(3, list.getAdapter().getCount());
        View room = row(list, 0);
        assertEquals("湖景大床房", text(room, R.id.textView_roomName));
        assertEquals("¥388", text(room, R.id.textView_sellPrice));
        assertEquals("¥520/间", text(room, R.id.textView_marketPrice));

        row(list, 2).findViewById(R.id.imageView_selected).performClick(); // the suite is full
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A full room type only toasts and stays unselected, so the order below lists one room.
        assertEquals("该房型已订满!", toast());
        // The first row's selector, fetched earlier, picks room 101.
        room.findViewById(R.id.imageView_selected).performClick();
        rooms.findViewById(R.id.button_sure).performClick();
        Intent order = shadowOf(rooms).getNextStartedActivity();
        assertEquals(MakeHotelRoomOrderActivity.class.getName(), order.getComponent().getClassName());
        List<?> selected = (List<?>) order.getSerializableExtra("selectedList");
        assertEquals(1, selected.size());
        assertEquals(101, ((HotelRoomListDataSet) selected.get(0)).getRoomId());
        assertEquals("西湖湖畔酒店", order.getStringExtra("hotelName"));
    }

    @Test
    public void hotelAndRoomErrors() throws Exception {
        final HotelDetailActivity detail = open(HotelDetailActivity.class,
                new Intent(app, HotelDetailActivity.class).putExtra("hotelId", 99).putExtra("phoneNumber", "123456"));
        idleUntil(() -> "酒店不存在!".equals(toast()));
        assertEquals("酒店不存在!", toast());
        // An unknown hotel leaves booking disabled.
        assertFalse(detail.findViewById(R.id.button_bookRoom).isEnabled());

        final HotelRoomListActivity rooms = open(HotelRoomListActivity.class,
                new Intent(app, HotelRoomListActivity.class).putExtra("hotelId", 1));
        final ListView list = rooms.findViewById(R.id.listView);
        idleUntil(() -> list.getAdapter().getCount() > 0);
        rooms.findViewById(R.id.button_sure).performClick();
        // Confirming with nothing selected toasts and starts no screen.
        assertEquals("请先选择房型!", toast());
    }

    @Test
    public void roomsAreBookedWithDatesAndCount() throws Exception {
        ArrayList<HotelRoomListDataSet> selected = new ArrayList<HotelRoomListDataSet>();
        // Room 101 at 388 a night, passed in the form the room list screen sends.
        selected.add(new HotelRoomListDataSet(101, 2, "", "湖景大床房", "388", "520"));
        Intent intent = new Intent(app, MakeHotelRoomOrderActivity.class).putExtra("selectedList", selected)
                .putExtra("hotelId", 1).putExtra("hotelImg", "").putExtra("hotelName", "西湖湖畔酒店")
                .putExtra("hotelTitle", "临湖而居");
        final MakeHotelRoomOrderActivity screen = open(MakeHotelRoomOrderActivity.class, intent);
        ListView list = screen.findViewById(R.id.listView);
        View line = row(list, 0);
        // One add click raises the count from 1 to 2 rooms.
        line.findViewById(R.id.imageView_addCount).performClick();
        pick(line.findViewById(R.id.button_selectCheckInDate), 1);
        // Fetched again, so the next pick goes through a row built from the updated data.
        line = row(list, 0);
        pick(line.findViewById(R.id.button_selectCheckOutDate), 3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Two rooms for two nights at 388 each: 2 × 2 × 388 = 1552.0.
        assertEquals("¥1552.0", text(screen.getWindow().getDecorView(), R.id.textView_totalMoney));
        // a check-in picked again clears the stay, and the total with it, until check-out is picked again
        pick(row(list, 0).findViewById(R.id.button_selectCheckInDate), 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("¥0.0", text(screen.getWindow().getDecorView(), R.id.textView_totalMoney));
        pick(row(list, 0).findViewById(R.id.button_selectCheckOutDate), 3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        line = row(list, 0);
        assertEquals("湖景大床房 ×2间", text(line, R.id.textView_roomName));
        assertEquals("共2晚", text(line, R.id.textView_nightCount));
        assertEquals("¥1552.0", text(screen.getWindow().getDecorView(), R.id.textView_totalMoney));

        screen.findViewById(R.id.button_buyNow).performClick();
        // Buying posts the booking; the screen then finishes and starts payment.
        idleUntil(screen::isFinishing);
        Intent payment = shadowOf(screen).getNextStartedActivity();
        assertEquals(HotelOrderPaymentActivity.class.getName(), payment.getComponent().getClassName());
        JSONObject order = JSON.parseObject(payment.getStringExtra("orderData"));
        // The amount comes back as 1552 with no decimals, and the order is stored on the server
        // for user 1.
        assertEquals("1552", order.getString("amount"));
        assertEquals(day(1), order.getJSONArray("roomList").getJSONObject(0).getString("checkInDate"));
        JSONObject kept = server.state.find("hotelOrders", "flowCode", order.getString("flowCode"));
        assertEquals("1", kept.getString("userId"));
        // Room 101's stored count reads 3 after the booking.
        assertEquals(3, server.state.find("hotelRooms", "roomId", 101).getIntValue("roomCount"));
    }

    @Test
    public void bookingErrors() throws Exception {
        ArrayList<HotelRoomListDataSet> selected = new ArrayList<HotelRoomListDataSet>();
        selected.add(new HotelRoomListDataSet(201, 2, "", "庭院大床房", "199", "280"));
        final MakeHotelRoomOrderActivity screen = open(MakeHotelRoomOrderActivity.class,
                new Intent(app, MakeHotelRoomOrderActivity.class).putExtra("selectedList", selected).putExtra("hotelId", 2));
        screen.findViewById(R.id.button_buyNow).performClick();
        // Buying without dates toasts at once, without a request.
        assertEquals("请完善入住退房时间!", toast());

        // four rooms asked for, three left: the server books nothing and the form stays
        ListView list = screen.findViewById(R.id.listView);
        // Three clicks take the count from 1 to 4.
        for (int i = 0; i < 3; i++) {
            row(list, 0).findViewById(R.id.imageView_addCount).performClick();
        }
        pick(row(list, 0).findViewById(R.id.button_selectCheckInDate), 1);
        pick(row(list, 0).findViewById(R.id.button_selectCheckOutDate), 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.findViewById(R.id.button_buyNow).performClick();
        // The wait ends once the request's progress dialog has been shown and closed.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
        assertTrue(server.state.table("hotelOrders").isEmpty());
        // The refused booking leaves room 201's count unchanged.
        assertEquals(3, server.state.find("hotelRooms", "roomId", 201).getIntValue("roomCount"));
    }

    @Test
    public void bookingIsPaidOnlyWhenWeChatReportsItPaid() throws Exception {
        JSONObject order = book(102, 2, 1, 536);
        final String flowCode = order.getString("flowCode");
        final HotelOrderPaymentActivity screen = open(HotelOrderPaymentActivity.class, paymentIntent(order));
        // The total comes from the order's amount: 536 for two nights.
        assertEquals("¥536", text(screen.getWindow().getDecorView(), R.id.textView_totalMoney));
        View room = row((ListView) screen.findViewById(R.id.listView), 0);
        assertEquals("标准双床房", text(room, R.id.textView_roomName));
        assertEquals("时间：" + day(1) + "至" + day(3), text(room, R.id.textView_date));

        // WeChat answers unpaid: the screen says so, the booking stays unpaid
        screen.findViewById(R.id.button_pay).performClick();
        // WeChat's first answer is not a success. The request sent to WeChat carries the prepay id
        // the server issued for this order.
        open(WXPayEntryActivity.class, fromWeChat());
        assertEquals(server.state.prepayId(flowCode), WXAPIFactory.sentRequests.get(0).prepayId);
        idleUntil(() -> "支付不成功".equals(toast()));
        assertEquals("支付不成功", toast());
        assertFalse(server.state.isPaid(flowCode));
        assertFalse(screen.isFinishing());

        // paid in WeChat (the test's own answer and payment): the server confirms it, the booking's detail opens
        WXAPIFactory.answerNextPayment(0);
        screen.findViewById(R.id.button_pay).performClick();
        // The answer is taken first, and the server marks the order paid before the entry screen
        // opens. The screen's check then finds the order paid.
        Intent answer = fromWeChat();
        server.state.markPaid(flowCode);
        open(WXPayEntryActivity.class, answer);
        idleUntil(screen::isFinishing);
        assertEquals("支付成功!", toast());
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(HotelOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the paid order's flowCode.
        assertEquals(flowCode, detail.getStringExtra("flowCode"));
    }

    @Test
    public void paidBookingShowsItsQrCode() throws Exception {
        String flowCode = book(201, 1, 1, 199).getString("flowCode");
        // Prepays and marks the order paid directly in the server state, without going through the
        // payment screen.
        server.state.prepay(flowCode, "127.0.0.1");
        server.state.markPaid(flowCode);
        // as the order fragments open it
        final HotelOrderDetailActivity screen = open(HotelOrderDetailActivity.class,
                new Intent(app, HotelOrderDetailActivity.class).putExtra("flowCode", flowCode));
        idleUntil(() -> text(screen.getWindow().getDecorView(), R.id.textView_orderState).length() > 0);
        View view = screen.getWindow().getDecorView();
        assertEquals("已支付", text(view, R.id.textView_orderState));
        assertEquals("灵隐禅意客栈", text(view, R.id.textView_hotelName));
        assertEquals("入住人：游客一  13800000001", text(view, R.id.textView_guest));
        // A paid booking hides its pay button.
        assertEquals(View.GONE, view.findViewById(R.id.button_pay).getVisibility());

        view.findViewById(R.id.button_qrCode).performClick();
        PopupWindow qr = shadowOf(app).getLatestPopupWindow();
        assertTrue(qr.isShowing());
        // The QR image is read as a bitmap, and its ARGB pixels are copied row by row for
        // decoding.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.getContentView().findViewById(R.id.imageView_qrCode)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // PURE_BARCODE tells the reader that the image holds only the code, so it need not search
        // a larger picture for it.
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The code holds JSON with the order's flowCode and the guest's mobile number.
        assertEquals(flowCode, JSON.parseObject(content).getString("flowCode"));
        assertEquals("13800000001", JSON.parseObject(content).getString("mobile"));
    }

    @Test
    public void unpaidOrUnknownBookingDetail() throws Exception {
        JSONObject order = book(101, 1, 1, 388);
        final HotelOrderDetailActivity screen = open(HotelOrderDetailActivity.class,
                new Intent(app, HotelOrderDetailActivity.class).putExtra("flowCode", order.getString("flowCode")));
        idleUntil(() -> text(screen.getWindow().getDecorView(), R.id.textView_orderState).length() > 0);
        // An unpaid booking hides its QR button, and its pay button reopens payment for the same
        // order.
        assertEquals("待支付", text(screen.getWindow().getDecorView(), R.id.textView_orderState));
        assertEquals(View.GONE, screen.findViewById(R.id.button_qrCode).getVisibility());
        screen.findViewById(R.id.button_pay).performClick();
        Intent payment = shadowOf(screen).getNextStartedActivity();
        assertEquals(order.getString("flowCode"), JSON.parseObject(payment.getStringExtra("orderData")).getString("flowCode"));

        // An unknown flowCode only produces a toast.
        open(HotelOrderDetailActivity.class, new Intent(app, HotelOrderDetailActivity.class).putExtra("flowCode", "H0"));
        idleUntil(() -> "订单不存在!".equals(toast()));
        assertEquals("订单不存在!", toast());
    }
}
