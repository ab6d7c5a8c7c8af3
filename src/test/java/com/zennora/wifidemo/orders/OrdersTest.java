/*
 * Runs the mall order screens (cart, order confirmation, addresses, order lists and details,
 * logistics, specialty goods) under Robolectric against the fake server that ServerCase exposes as
 * `server.state`, a set of named JSON tables. Each test opens a screen, clicks views, waits on the
 * main looper through `idleUntil`, and then checks both the UI (views, toasts, the next started
 * activity, result codes) and the server rows the request changed. The static helpers build and
 * read screens and list rows, and the instance helpers read the server tables. `logIn` runs before
 * every test, so each test starts as user "1" with a balance of 100.00, and the payment tests
 * measure their results against that balance.
 */
package com.zennora.wifidemo.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.ServerCase;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.LogisticsDetailActivity;
import com.zennora.wifidemo.MainFragment.OrderFragment.OrderFinishedFragment;
import com.zennora.wifidemo.MainFragment.OrderFragment.OrderNoPaymentFragment;
import com.zennora.wifidemo.MainFragment.OrderManagerFragment;
import com.zennora.wifidemo.activity.MakeSpecialtyGoodsOrderActivity;
import com.zennora.wifidemo.activity.MyOrderActivity;
import com.zennora.wifidemo.activity.OrderAddressActivity;
import com.zennora.wifidemo.activity.OrderAddressDetailActivity;
import com.zennora.wifidemo.activity.OrderAddressLocationActivity;
import com.zennora.wifidemo.activity.OrderConfirmActivity;
import com.zennora.wifidemo.activity.OrderDetailActivity;
import com.zennora.wifidemo.activity.SelectAddressActivity;
import com.zennora.wifidemo.activity.ShoppingCartActivity;
import com.zennora.wifidemo.activity.SpecialtyGoodsActivity;
import com.zennora.wifidemo.activity.SpecialtyGoodsDetailActivity;
import com.zennora.wifidemo.activity.SpecialtyOrderDetailActivitry;
import com.zennora.wifidemo.fragment.AllOrderFragment;
import com.zennora.wifidemo.fragment.ReceivedOrderFragment;
import com.zennora.wifidemo.model.GoodsCountInfo;
import com.zennora.wifidemo.model.GoodsInfo;
import com.zennora.wifidemo.model.OrderAddress;
import com.zennora.wifidemo.model.OrderInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mall order screens: cart, order confirmation, addresses, orders, specialty goods. */
public class OrdersTest extends ServerCase {

    /**
     * Puts the app singleton into a logged-in state for user "1" so the screens send requests as
     * that user, and gives that user's server row the balance the payment assertions start from.
     */
    @Before
    public void logIn() {
        WifiApplication app = WifiApplication.getInstance();
        app.setUserId("1");
        app.setIsLogin("true");
        app.setMobile("13800000001");
        // 100.00 is below the 240.00 order in `confirmedOrderIsCreated`, so that payment is
        // refused, and above the 76.00 from `order`, so the payment in `orderIsPaidAndDeleted`
        // goes through.
        row("users", "userId", "1").put("balance", "100.00"); // the 余额 mall orders are paid from
    }

    /**
     * Passing null as the intent is allowed, and the screen then starts with no extras, as the
     * cart and my-orders screens do; `setup()` takes the activity through create, start and resume
     * before it is returned.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The adapter builds a new row view here because it gets no view to reuse, so the result is
     * not the view on screen. The tests click child views of it, so they rely on the click
     * listeners the adapter sets inside `getView`.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static void clickRow(ListView list, int position) {
        // Passes the position as both the position and the item id, so handlers that read either
        // one see the same value.
        list.performItemClick(row(list, position), position, position);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns -1 when the list has no adapter yet, so a wait for `count(...) == 0` is not met by a
     * list that has not loaded and only succeeds on a loaded but empty one.
     */
    static int count(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /**
     * Toasts come from asynchronous replies, so the check first waits on the latest toast. The
     * following `assertEquals` then states the match, so a failure shows the expected text next to
     * the latest toast's text.
     */
    void idleUntilToast(final String text) throws Exception {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the first row of the named table whose field equals the value. The tests take null
     * from it as proof that a row is gone, for example after a cart item or an order is deleted.
     */
    JSONObject row(String table, String field, String value) {
        return server.state.find(table, field, value);
    }

    int rows(String table) {
        return server.state.table(table).size();
    }

    /**
     * `getNextStartedActivity` removes the intent from the shadow's queue, so calling this twice
     * checks two different starts. If nothing was started the intent is null and the call fails on
     * `getComponent()`, so a test must expect a start before it calls this.
     */
    static Intent next(Activity screen, Class<?> expected) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Builds the "bean" extra that `OrderConfirmActivity` reads: the sale price, a stock count and
     * exchange type "1". The addresses passed in become the default address list. Passing none
     * leaves that list empty, which sends the confirm screen down its no-address path, as
     * `confirmNeedsAnAddressAndStock` shows.
     */
    static GoodsInfo goods(String goodsId, String price, String stock, OrderAddress... addresses) {
        GoodsInfo goods = new GoodsInfo();
        goods.setGoodsId(goodsId);
        goods.setGoodsName("商品" + goodsId);
        goods.setSalePrice(price);
        goods.setExchangeType("1");
        GoodsCountInfo count = new GoodsCountInfo();
        count.setStockCount(stock);
        goods.setMallGoodsCount(count);
        List<OrderAddress> list = new ArrayList<OrderAddress>();
        Collections.addAll(list, addresses);
        goods.setDefaultAddress(list);
        return goods;
    }

    /**
     * Address id "1" matches the single seeded address that `addressIsPickedAndDeleted` reads back
     * as "1". The address text has the same form that `OrderAddressLocationActivity` returns after
     * choosing a province, city and area.
     */
    static OrderAddress address() {
        OrderAddress address = new OrderAddress();
        address.setAddressId("1");
        address.setCname("张三");
        address.setTel("13800000001");
        address.setAddress("浙江省-杭州市-西湖区");
        return address;
    }

    /**
     * The amount is always "76.00". In `orderIsPaidAndDeleted`, paying order "2" therefore takes
     * 100.00 down to 24.00.
     */
    static OrderInfo order(String orderId, String flowCode, String state) {
        OrderInfo order = new OrderInfo();
        order.setOrderId(orderId);
        order.setFlowCode(flowCode);
        order.setState(state);
        order.setAmount("76.00");
        return order;
    }

    /**
     * Builds the "orderList" extra in the shape `SpecialtyOrderDetailActivitry` receives from the
     * other screens: a list holding one map with only a "flowCode" key. The cast picks the
     * Serializable overload of `putExtra`, which works because `ArrayList` is Serializable.
     */
    static Intent orderList(String flowCode) {
        List<HashMap> orders = new ArrayList<HashMap>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("flowCode", flowCode);
        orders.add(map);
        return new Intent().putExtra("orderList", (java.io.Serializable) orders);
    }

    // the cart: list, change a count, remove an item, then go to the order
    @Test
    public void cartChangesItsGoodsAndGoesToTheOrder() throws Exception {
        // A null intent is enough because the cart loads its shops from the server; each row of
        // the outer list is a shop with its own inner goods list.
        ShoppingCartActivity cart = open(ShoppingCartActivity.class, null);
        ListView shops = cart.findViewById(R.id.listView);
        idleUntil(() -> count(shops) == 2);
        ListView goods = row(shops, 0).findViewById(R.id.listView_goodsList);
        assertEquals("西湖龙井", text(row(goods, 0), R.id.textView_goodsName));

        // The add-count control changes the server row, so the test waits on cart "1"'s `cnt` and
        // not on the view, which is rebuilt when the reply arrives.
        row(goods, 0).findViewById(R.id.linearLayout_addCount).performClick();
        idleUntil(() -> row("carts", "cartId", "1").getIntValue("cnt") == 2);

        // Selecting the second good only changes local state. Idling the main looper runs any work
        // the click posted, so the following delete acts on exactly that selection.
        row(goods, 1).findViewById(R.id.imageView_selected).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        cart.findViewById(R.id.imageView_delete).performClick();
        idleUntilToast("删除成功");
        assertNull(row("carts", "cartId", "2"));
        // The wait checks that there are still two shops and that the first shop's goods list,
        // fetched again through a new row view, has dropped from two goods to one.
        idleUntil(() -> count(shops) == 2 && ((ListView) row(shops, 0).findViewById(R.id.listView_goodsList)).getAdapter().getCount() == 1);

        // Select-all marks every good left in the cart, and the total shown is the sum over them.
        // The settlement button then passes all of them on, which is why the "goodsList" extra has
        // two entries.
        cart.findViewById(R.id.linearLayout_selectedAll).performClick();
        assertEquals("¥306.0", text(cart.getWindow().getDecorView(), R.id.textView_totalMoney));
        cart.findViewById(R.id.button_settlement).performClick();
        List<?> bought = (List<?>) next(cart, MakeSpecialtyGoodsOrderActivity.class).getSerializableExtra("goodsList");
        assertEquals(2, bought.size());
    }

    // clearing the cart; an empty cart goes nowhere
    @Test
    public void clearedCartIsEmpty() throws Exception {
        // With every good selected, the delete button removes the whole cart instead of a single
        // item, and the test checks that through a different toast and an empty "carts" table.
        ShoppingCartActivity cart = open(ShoppingCartActivity.class, null);
        ListView shops = cart.findViewById(R.id.listView);
        idleUntil(() -> count(shops) == 2);
        cart.findViewById(R.id.linearLayout_selectedAll).performClick();
        cart.findViewById(R.id.imageView_delete).performClick();
        idleUntilToast("购物车已清空");
        assertEquals(0, rows("carts"));
        assertEquals(0, count(shops));
        // With nothing in the cart, settlement must start no activity, so the queue is read
        // directly here; `next` would fail on the null intent.
        cart.findViewById(R.id.button_settlement).performClick();
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    // confirming an order: count, total, the order is created and its detail opens; the balance can't pay it
    @Test
    public void confirmedOrderIsCreated() throws Exception {
        // The goods cost 120.00 with a stock of 50 and carry one default address, so the confirm
        // screen opens with a recipient already filled in.
        Bundle extras = new Bundle();
        extras.putSerializable("bean", goods("101", "120.00", "50", address()));
        OrderConfirmActivity confirm = open(OrderConfirmActivity.class, new Intent().putExtras(extras));
        assertEquals("张三", text(confirm.getWindow().getDecorView(), R.id.orderconfim_no_order_address_shouhuoren));
        // The count starts at 1 and the minus button leaves it at 1. The plus button then makes it
        // 2, and 2 × 120.00 gives the "240.0" shown as the total.
        confirm.findViewById(R.id.orderconfim_less).performClick();
        assertEquals("1", text(confirm.getWindow().getDecorView(), R.id.orderconfim_num));
        confirm.findViewById(R.id.orderconfim_add).performClick();
        assertEquals("240.0", text(confirm.getWindow().getDecorView(), R.id.orderconfim_totle));
        confirm.findViewById(R.id.orderconfim_submit).performClick();
        idleUntilToast("订单提交成功");
        // The created order comes back in the "order" extra of the detail intent, and its flow
        // code is the key used to find the server row.
        Intent opened = next(confirm, OrderDetailActivity.class);
        OrderInfo created = (OrderInfo) opened.getSerializableExtra("order");
        JSONObject order = row("orders", "flowCode", created.getFlowCode());
        assertEquals("240.00", order.getString("amount"));
        assertEquals(2, order.getJSONArray("goods").getJSONObject(0).getIntValue("cnt"));
        assertEquals("0", created.getState());

        // paid from the buyer's balance, 100.00, short of 240.00: refused, the order stays unpaid
        OrderDetailActivity detail = open(OrderDetailActivity.class, opened);
        detail.findViewById(R.id.order_detail_pay_btn).performClick();
        // The pay button shows a confirm dialog, and its negative button is the one that sends the
        // payment request; the same two clicks are used in `orderIsPaidAndDeleted`.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_negative).performClick();
        idleUntilToast("数据传输错误");
        assertEquals(0, order.getIntValue("state"));
        assertEquals("100.00", row("users", "userId", "1").getString("balance"));
    }

    // no address chosen, then one picked; goods out of stock (14016)
    @Test
    public void confirmNeedsAnAddressAndStock() throws Exception {
        // No addresses are passed, so the default address list is empty and the first submit is
        // rejected locally with a toast, before any request; that is why the check reads the toast
        // without waiting.
        Bundle extras = new Bundle();
        extras.putSerializable("bean", goods("103", "38.00", "3"));
        OrderConfirmActivity confirm = open(OrderConfirmActivity.class, new Intent().putExtras(extras));
        confirm.findViewById(R.id.orderconfim_submit).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

        // The empty-address view opens the address list in choose mode. Feeding back result code
        // 1002 with an "orderAddressInfo" extra is the same reply `OrderAddressActivity` gives
        // when a row is tapped, as `addressIsPickedAndDeleted` shows.
        confirm.findViewById(R.id.orderconfim_no_order_address).performClick();
        Intent pick = next(confirm, OrderAddressActivity.class);
        assertTrue(pick.getBooleanExtra("chooseForResult", false));
        Bundle chosen = new Bundle();
        chosen.putSerializable("orderAddressInfo", address());
        shadowOf(confirm).receiveResult(pick, 1002, new Intent().putExtras(chosen));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.orderconfim_order_address).getVisibility());

        // Starting from 1, three taps bring the count to 4, which is above the stock of "3", so
        // the server refuses the order.
        for (int i = 0; i < 3; i++) {
            confirm.findViewById(R.id.orderconfim_add).performClick();
        }
        confirm.findViewById(R.id.orderconfim_submit).performClick();
        idleUntilToast("商品库存不足");
        // The "orders" table still has three rows, the number it is seeded with, so the refused
        // submit created no order.
        assertEquals(3, rows("orders"));
    }

    // a new address with province, city and area
    @Test
    public void addressIsAdded() throws Exception {
        // Setting `chooseForResult` to false opens the list in manage mode, where the "new" button
        // opens the detail form and tapping a row does not return a result.
        OrderAddressActivity addresses = open(OrderAddressActivity.class, new Intent().putExtra("chooseForResult", false));
        ListView list = addresses.findViewById(R.id.order_address_list);
        idleUntil(() -> count(list) == 1);
        addresses.findViewById(R.id.order_address_new_btn).performClick();
        Intent add = next(addresses, OrderAddressDetailActivity.class);

        OrderAddressDetailActivity detail = open(OrderAddressDetailActivity.class, add);
        // Confirming an empty form fails locally with a toast, without waiting.
        detail.findViewById(R.id.order_address_location_sure_btn).performClick();
        assertEquals("请填写完整的收货地址信息！", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.order_address_location_choose_location).performClick();
        Intent choose = next(detail, OrderAddressLocationActivity.class);

        OrderAddressLocationActivity location = open(OrderAddressLocationActivity.class, choose);
        ListView places = location.findViewById(R.id.order_address_location_list);
        // Choosing a city before a province, or confirming before all three levels are chosen, is
        // refused locally with a toast.
        location.findViewById(R.id.order_address_location_city).performClick();
        assertEquals("请先选择省份！", ShadowToast.getTextOfLatestToast());
        location.findViewById(R.id.order_address_location_sure_btn).performClick();
        assertEquals("请选择完整的地址信息", ShadowToast.getTextOfLatestToast());
        int[] levels = {R.id.order_address_location_province, R.id.order_address_location_city, R.id.order_address_location_area};
        // The same list shows provinces, then cities, then areas. Clearing its adapter before each
        // level makes `count` return -1 until that level's data arrives, so the wait cannot be met
        // by the previous level's rows. The first row is chosen at every level.
        for (int level : levels) {
            places.setAdapter(null);
            location.findViewById(level).performClick();
            idleUntil(() -> count(places) > 0);
            clickRow(places, 0);
        }
        location.findViewById(R.id.order_address_location_sure_btn).performClick();
        // Result code 1002 carries the chosen area text in the "address" extra, and the detail
        // screen receives it next along with the intent that started the location screen.
        assertEquals(1002, shadowOf(location).getResultCode());
        Intent picked = shadowOf(location).getResultIntent();
        assertEquals("浙江省-杭州市-西湖区", picked.getStringExtra("address"));

        shadowOf(detail).receiveResult(choose, 1002, picked);
        ((EditText) detail.findViewById(R.id.order_address_location_street)).setText("延安路1号");
        ((EditText) detail.findViewById(R.id.order_address_location_person_name)).setText("李四");
        ((EditText) detail.findViewById(R.id.order_address_location_person_phone)).setText("13900000002");
        ((EditText) detail.findViewById(R.id.order_address_location_code)).setText("310001");
        // With the area chosen and the street, name, phone and postcode filled in, confirming
        // sends the add request, and the new row is found by the entered name.
        detail.findViewById(R.id.order_address_location_sure_btn).performClick();
        idleUntilToast("新增收货地址成功");
        JSONObject added = row("addresses", "cname", "李四");
        assertEquals("延安路1号", added.getString("address"));
        assertEquals("10010101", added.getString("areaId"));
    }

    // an address is picked, deleted; with none left the list says so (11025)
    @Test
    public void addressIsPickedAndDeleted() throws Exception {
        // In choose mode, tapping a row finishes with code 1002 and the chosen address in
        // "orderAddressInfo", the reply the confirm screen expects.
        OrderAddressActivity choose = open(OrderAddressActivity.class, new Intent().putExtra("chooseForResult", true));
        ListView list = choose.findViewById(R.id.order_address_list);
        idleUntil(() -> count(list) == 1);
        clickRow(list, 0);
        assertEquals(1002, shadowOf(choose).getResultCode());
        OrderAddress picked = (OrderAddress) shadowOf(choose).getResultIntent().getSerializableExtra("orderAddressInfo");
        assertEquals("1", picked.getAddressId());

        // `SelectAddressActivity` uses a different protocol: it takes and returns an int
        // "selectedAddressId" and replies with result code 2 once the select icon on a row is
        // tapped.
        SelectAddressActivity select = open(SelectAddressActivity.class, new Intent().putExtra("selectedAddressId", 0));
        ListView selectList = select.findViewById(R.id.listView);
        idleUntil(() -> count(selectList) == 1);
        row(selectList, 0).findViewById(R.id.imageView_selectIcon).performClick();
        idleUntil(() -> shadowOf(select).getResultCode() == 2);
        assertEquals(1, shadowOf(select).getResultIntent().getIntExtra("selectedAddressId", 0));

        // In manage mode, tapping the row opens the detail form prefilled with the stored street.
        // The second button on that form deletes the address and leaves the table empty.
        OrderAddressActivity manage = open(OrderAddressActivity.class, new Intent().putExtra("chooseForResult", false));
        ListView manageList = manage.findViewById(R.id.order_address_list);
        idleUntil(() -> count(manageList) == 1);
        clickRow(manageList, 0);
        OrderAddressDetailActivity detail = open(OrderAddressDetailActivity.class, next(manage, OrderAddressDetailActivity.class));
        assertEquals("文三路100号", text(detail.getWindow().getDecorView(), R.id.order_address_location_street));
        detail.findViewById(R.id.order_address_location_no_sure_btn).performClick();
        idleUntilToast("删除成功！");
        assertEquals(0, rows("addresses"));

        // Opening the list again with no addresses left brings the server's empty-list reply
        // (11025 in the test name) as a toast.
        open(OrderAddressActivity.class, new Intent().putExtra("chooseForResult", false));
        idleUntilToast("没有更多收货地址信息");
    }

    /**
     * Looks for a loaded tab of the given class among the support fragments and returns the row
     * count of its list. It returns -1 when no such fragment has a view yet, so waits on an exact
     * count are not met early.
     */
    static int rowsOf(android.support.v4.app.FragmentActivity screen, Class<?> tab) {
        for (android.support.v4.app.Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment) && fragment.getView() != null) {
                return count((ListView) fragment.getView().findViewById(R.id.myordercontent_view));
            }
        }
        return -1;
    }

    /**
     * Does the same for framework fragments, which `OrderManagerFragment` and its tabs use, and
     * returns the tab's list itself. It returns null until a matching fragment has a view, so
     * callers check for null before counting.
     */
    static ListView listOf(Activity host, Class<?> tab) {
        for (android.app.Fragment fragment : host.getFragmentManager().getFragments()) {
            if (tab.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.listView);
            }
        }
        return null;
    }

    // my orders: all of them, the done ones; an order opens its detail
    @Test
    public void myOrdersOpenTheirDetail() throws Exception {
        // The screen opens on the all-orders tab, and `rowsOf` lets the test wait until that tab
        // has loaded its three orders before reading the list by id.
        MyOrderActivity screen = open(MyOrderActivity.class, null);
        idleUntil(() -> rowsOf(screen, AllOrderFragment.class) == 3);
        ListView all = (ListView) screen.findViewById(R.id.myordercontent_view);
        assertEquals(3, count(all));
        // The second row is the unpaid order "M201701060002", and its detail screen receives it as
        // the "order" extra with state "0".
        clickRow(all, 1);
        OrderInfo order = (OrderInfo) next(screen, OrderDetailActivity.class).getSerializableExtra("order");
        assertEquals("M201701060002", order.getFlowCode());
        assertEquals("0", order.getState());
        // This tab view switches the pager to `ReceivedOrderFragment`, which loads separately and
        // is checked through its own row count.
        screen.findViewById(R.id.id_contacts_tv).performClick();
        idleUntil(() -> rowsOf(screen, ReceivedOrderFragment.class) == 1);
        assertEquals(1, rowsOf(screen, ReceivedOrderFragment.class));
    }

    // the order manager: unpaid and finished orders; an order opens its detail
    @Test
    public void orderManagerShowsOrdersByState() throws Exception {
        // `OrderManagerFragment` is a framework fragment, so it is hosted in a plain activity.
        // `commitNow` attaches it synchronously, so its tabs exist before the first wait starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new OrderManagerFragment()).commitNow();
        idleUntil(() -> listOf(host, OrderNoPaymentFragment.class) != null && count(listOf(host, OrderNoPaymentFragment.class)) == 1);
        ListView unpaid = listOf(host, OrderNoPaymentFragment.class);
        assertEquals("千岛湖鱼干", text(row(unpaid, 0), R.id.textView_orderFirstGoodsName));

        // The finished tab loads its own list. Tapping its only row opens the specialty order
        // detail with the order's flow code in the "orderList" extra.
        host.findViewById(R.id.textView_finished).performClick();
        idleUntil(() -> listOf(host, OrderFinishedFragment.class) != null && count(listOf(host, OrderFinishedFragment.class)) == 1);
        ListView finished = listOf(host, OrderFinishedFragment.class);
        clickRow(finished, 0);
        Intent detail = next(host, SpecialtyOrderDetailActivitry.class);
        assertEquals("M201612200003", ((List<HashMap>) detail.getSerializableExtra("orderList")).get(0).get("flowCode"));

        // Adds a hotel order for user "1" to the fake server, so the unpaid tab has one to show
        // after its type is switched to hotel.
        JSONObject booking = JSONObject.parseObject("{\"flowCode\":\"H1\",\"userId\":\"1\",\"hotelName\":\"西湖酒店\",\"hotelImg\":\"\","
                + "\"address\":\"北山路\",\"amount\":\"300.00\",\"roomList\":[{\"roomCount\":1}]}");
        server.state.table("hotelOrders").add(booking);
        Dialog loaded = ShadowDialog.getLatestDialog();
        host.findViewById(R.id.textView_noPayment).performClick();
        // the tab reloads the mall orders under a new progress dialog; their reply must not land after the hotel orders'
        idleUntil(() -> ShadowDialog.getLatestDialog() != loaded && !ShadowDialog.getLatestDialog().isShowing());
        // The type switch lives in a popup window. Its hotel entry reloads the unpaid tab, and the
        // test waits until the first row shows the hotel's name.
        host.findViewById(R.id.relativeLayout_changeType).performClick();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.textView_hotel).performClick();
        idleUntil(() -> "西湖酒店".equals(text(row(listOf(host, OrderNoPaymentFragment.class), 0), R.id.textView_orderFirstGoodsName)));
        clickRow(listOf(host, OrderNoPaymentFragment.class), 0);
        // A hotel row opens `HotelOrderDetailActivity` with a plain "flowCode" string, unlike the
        // mall rows, which pass an "orderList".
        assertEquals("H1", next(host, com.zennora.wifidemo.activity.HotelOrderDetailActivity.class).getStringExtra("flowCode"));
    }

    // an unpaid order is paid from the balance, then deleted; a stale unpaid order fails to pay
    @Test
    public void orderIsPaidAndDeleted() throws Exception {
        // Order "2" with state "0" matches the seeded unpaid order, so payment succeeds, and the
        // screen changes its status text in place once the reply arrives.
        Bundle extras = new Bundle();
        extras.putSerializable("order", order("2", "M201701060002", "0"));
        OrderDetailActivity detail = open(OrderDetailActivity.class, new Intent().putExtras(extras));
        assertEquals("待付款", text(detail.getWindow().getDecorView(), R.id.order_detail_status_text_view));
        detail.findViewById(R.id.order_detail_pay_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_negative).performClick();
        idleUntilToast("订单支付成功");
        assertEquals("正在处理", text(detail.getWindow().getDecorView(), R.id.order_detail_status_text_view));
        assertEquals(1, row("orders", "orderId", "2").getIntValue("state"));
        assertEquals("24.00", row("users", "userId", "1").getString("balance")); // 100.00 less the order's 76.00

        // A successful delete finishes the screen. Reopening it with the same extras then deletes
        // an order the server no longer has, which gives the error toast and leaves the screen
        // open.
        detail.findViewById(R.id.order_detail_delete_btn).performClick();
        idleUntilToast("订单已删除");
        assertNull(row("orders", "orderId", "2"));
        assertTrue(detail.isFinishing());
        OrderDetailActivity gone = open(OrderDetailActivity.class, new Intent().putExtras(extras));
        gone.findViewById(R.id.order_detail_delete_btn).performClick();
        idleUntilToast("数据传输错误");
        assertFalse(gone.isFinishing());

        // `putSerializable` replaces the "order" extra in the same bundle. The client sends state
        // "0" for order "1", but the server row's state stays at 2 after the refused payment, so
        // the server's state takes precedence over the client's.
        extras.putSerializable("order", order("1", "M201701050001", "0"));
        OrderDetailActivity stale = open(OrderDetailActivity.class, new Intent().putExtras(extras));
        stale.findViewById(R.id.order_detail_pay_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_negative).performClick();
        idleUntilToast("数据传输错误");
        assertEquals(2, row("orders", "orderId", "1").getIntValue("state"));
    }

    // the logistics of a shipped order; unknown shipments
    @Test
    public void logisticsOfAShippedOrder() throws Exception {
        // A shipped order carrying a company, a tracking code and a company name; the screen shows
        // the code and name, and it lists three tracking entries once the query returns.
        OrderInfo shipped = order("1", "M201701050001", "2");
        shipped.setLogisticsCompany("shunfeng");
        shipped.setLogisticsCode("SF1000000001");
        shipped.setLogisticsName("顺丰速运");
        Bundle extras = new Bundle();
        extras.putSerializable("order", shipped);
        LogisticsDetailActivity logistics = open(LogisticsDetailActivity.class, new Intent().putExtras(extras));
        ListView tracks = logistics.findViewById(R.id.logistics_list);
        idleUntil(() -> count(tracks) == 3);
        assertEquals("SF1000000001", text(logistics.getWindow().getDecorView(), R.id.logistics_num));
        assertEquals("顺丰速运", text(logistics.getWindow().getDecorView(), R.id.logistics_kind));

        // A different tracking code makes the query fail with a toast.
        shipped.setLogisticsCode("SF0");
        open(LogisticsDetailActivity.class, new Intent().putExtras(extras));
        idleUntilToast("获取物流信息失败");
        // An empty company id is rejected before any request, so the toast is read right after
        // opening, without waiting.
        shipped.setLogisticsCompany("");
        open(LogisticsDetailActivity.class, new Intent().putExtras(extras));
        assertEquals("物流公司ID为空！", ShadowToast.getTextOfLatestToast());
    }

    // specialty goods of a category, a good's detail, into the cart, bought, the order's detail
    @Test
    public void specialtyGoodsAreBought() throws Exception {
        // Opens category 10, which lists three goods. The first row's detail screen loads the good
        // again and shows its name once the reply arrives.
        SpecialtyGoodsActivity goods = open(SpecialtyGoodsActivity.class, new Intent().putExtra("catId", 10));
        ListView list = goods.findViewById(R.id.listView);
        idleUntil(() -> count(list) == 3);
        clickRow(list, 0);
        SpecialtyGoodsDetailActivity detail = open(SpecialtyGoodsDetailActivity.class, next(goods, SpecialtyGoodsDetailActivity.class));
        idleUntil(() -> "西湖龙井".equals(text(detail.getWindow().getDecorView(), R.id.textView_goodsName)));
        // One tap on the add-count control before adding to the cart leaves cart row "1" with a
        // `cnt` of 3.
        detail.findViewById(R.id.imageView_addCount).performClick();
        detail.findViewById(R.id.button_addCart).performClick();
        idleUntilToast("已加入购物车");
        assertEquals(3, row("carts", "cartId", "1").getIntValue("cnt"));

        // Buy-now goes straight to the make-order screen. The test waits until that screen has
        // loaded an address whose recipient is the seeded name, and only then submits.
        detail.findViewById(R.id.button_buyNow).performClick();
        MakeSpecialtyGoodsOrderActivity make = open(MakeSpecialtyGoodsOrderActivity.class, next(detail, MakeSpecialtyGoodsOrderActivity.class));
        idleUntil(() -> text(make.getWindow().getDecorView(), R.id.textView_nameAndTel).startsWith("张三"));
        assertEquals("¥260.0", text(make.getWindow().getDecorView(), R.id.textView_totalMoney));
        make.findViewById(R.id.button_submit).performClick();
        idleUntilToast("下单成功");
        // After a successful order the screen opens the specialty order detail with an "orderList"
        // extra. That extra's first flow code finds the new server row, whose amount matches the
        // total shown.
        Intent placed = next(make, SpecialtyOrderDetailActivitry.class);
        String flowCode = (String) ((List<HashMap>) placed.getSerializableExtra("orderList")).get(0).get("flowCode");
        JSONObject order = row("orders", "flowCode", flowCode);
        assertEquals("260.00", order.getString("amount"));
        // Placing the order also removes cart row "1" and lowers the stock of good "101", which is
        // checked on the server rows.
        assertNull(row("carts", "cartId", "1"));
        assertEquals(48, row("goods", "goodsId", "101").getIntValue("stockCount"));

        // The new order is unpaid, so its detail screen shows the pay button.
        SpecialtyOrderDetailActivitry orderDetail = open(SpecialtyOrderDetailActivitry.class, placed);
        idleUntil(() -> "待付款".equals(text(orderDetail.getWindow().getDecorView(), R.id.textView_orderState)));
        assertEquals(View.VISIBLE, orderDetail.findViewById(R.id.button_pay).getVisibility());
    }

    // a shipped order is received; buying needs an address; a good that is not there
    @Test
    public void specialtyOrderIsReceivedAndErrors() throws Exception {
        // Order "M201701050001" is shipped, so its detail screen shows the confirm-receipt button
        // once loaded; confirming raises the server state to 3.
        SpecialtyOrderDetailActivitry shipped = open(SpecialtyOrderDetailActivitry.class, orderList("M201701050001"));
        idleUntil(() -> shipped.findViewById(R.id.button_confirmReceipt).getVisibility() == View.VISIBLE);
        shipped.findViewById(R.id.button_confirmReceipt).performClick();
        idleUntilToast("已确认收货");
        assertEquals(3, row("orders", "orderId", "1").getIntValue("state"));

        // Emptying the address table before the cart is opened means the make-order screen finds
        // no address, so submitting is refused locally, and tapping the address area opens
        // `SelectAddressActivity`.
        server.state.table("addresses").clear();
        ShoppingCartActivity cart = open(ShoppingCartActivity.class, null);
        idleUntil(() -> count((ListView) cart.findViewById(R.id.listView)) == 2);
        cart.findViewById(R.id.linearLayout_selectedAll).performClick();
        cart.findViewById(R.id.button_settlement).performClick();
        MakeSpecialtyGoodsOrderActivity make = open(MakeSpecialtyGoodsOrderActivity.class, next(cart, MakeSpecialtyGoodsOrderActivity.class));
        // Idling lets the make-order screen's address request finish before the submit.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        make.findViewById(R.id.button_submit).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        make.findViewById(R.id.linearLayout_address).performClick();
        next(make, SelectAddressActivity.class);

        // Good id 999 is absent from the server, so the detail screen shows a toast instead of a
        // good.
        open(SpecialtyGoodsDetailActivity.class, new Intent().putExtra("goodsId", 999));
        idleUntilToast("商品不存在");
    }
}
