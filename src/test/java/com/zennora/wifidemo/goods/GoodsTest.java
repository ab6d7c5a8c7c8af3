/*
 * Drives the mall's shop screens and fragments against the PortalServer started by ServerCase,
 * with user 1 logged in through WifiApplication before each test. Helpers lay views out at a fixed
 * 480-pixel width so lists and banners create their child views, find a shown tab's goods grid
 * among a FragmentManager's fragments, and read follows out of the server's state tables. A
 * typical test opens a screen, idles the main looper until a count or a text shows the reply
 * arrived, then clicks and checks the next started activity, the latest toast or the server
 * tables. Some tests stop the server or edit its tables first to reach the error paths.
 */
package com.zennora.wifidemo.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennora.wifidemo.CustomView.PullToRefreshLayout;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.ServerCase;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.AdDetailActivity;
import com.zennora.wifidemo.activity.GoodsClassificationActivity;
import com.zennora.wifidemo.activity.GoodsDetailActivity;
import com.zennora.wifidemo.activity.MyAttentionActivity;
import com.zennora.wifidemo.activity.NewGoodsActivity;
import com.zennora.wifidemo.activity.OrderConfirmActivity;
import com.zennora.wifidemo.activity.SearchGoodsActivity;
import com.zennora.wifidemo.activity.TaskDetail;
import com.zennora.wifidemo.fragment.IntegralShopFragment;
import com.zennora.wifidemo.fragment.MaterialShopFragment;
import com.zennora.wifidemo.fragment.NewShopingFragment;
import com.zennora.wifidemo.fragment.TypeGoodsListActivity;
import com.zennora.wifidemo.fragment.VirtualShopFragment;
import com.zennora.wifidemo.model.AdInfo;
import com.zennora.wifidemo.model.GoodsInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mall's shop: banner and tabs, categories and search, new goods, a good's detail, my follows. */
public class GoodsTest extends ServerCase {

    @Before
    public void logIn() {
        WifiApplication app = WifiApplication.getInstance();
        app.setUserId("1");
        app.setIsLogin("true");
        app.setMobile("13800000001");
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so the
     * views can be searched and clicked as soon as this returns.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Takes the next started activity off the shadow's queue, so successive calls check successive
     * starts. If nothing was started, reading the component throws a NullPointerException.
     */
    static Intent next(Activity screen, Class<?> expected) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * -1 separates a list that is missing or has no adapter yet from an empty one (0). A failed
     * tab's grid asserts -1, and after a successful pull-up it asserts 0.
     */
    static int count(AdapterView<?> list) {
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** a row of a list, laid out as the screen shows it */
    static View row(AbsListView list, int position) {
        // Measuring and laying out at 480 by 2000 makes the list create child views for its rows.
        // getChildAt indexes only the visible children, hence the subtraction of
        // getFirstVisiblePosition; a row outside that range gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void clickRow(AbsListView list, int position) {
        // Hands the laid-out row view, its position and an id equal to the position to the list's
        // item click listener.
        list.performItemClick(row(list, position), position, position);
    }

    /** the goods grid of the shown tab of that exact class */
    static AdapterView<?> grid(FragmentManager manager, Class<? extends Fragment> tab) {
        // Matches the exact class, not subclasses, and skips fragments that have no view or are
        // hidden, so only the tab now shown counts. When none matches it returns null, which count
        // turns into -1.
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.getClass() == tab && fragment.getView() != null && !fragment.isHidden()) {
                return (AdapterView<?>) fragment.getView().findViewById(R.id.goodstype_grid);
            }
        }
        return null;
    }

    /** the pages of a banner (AbSlidingPlayView), laid out as the screen shows them */
    static ViewPager banner(View root, int id) {
        // The banner's first child is taken as its ViewPager. Laying the banner out at 480 by 160
        // lets the pager create its page views, so tests can click getChildAt(0).
        ViewGroup play = (ViewGroup) root.findViewById(id);
        play.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
        play.layout(0, 0, 480, 160);
        return (ViewPager) play.getChildAt(0);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** the user's follow of a good in the server's state, or null */
    com.alibaba.fastjson.JSONObject follow(String userId, String goodsId) {
        // Scans the whole follows table and compares userId and goodsId through getString, so a
        // field stored as a number still matches its string form.
        for (Object row : server.state.table("follows")) {
            com.alibaba.fastjson.JSONObject follow = (com.alibaba.fastjson.JSONObject) row;
            if (userId.equals(follow.getString("userId")) && goodsId.equals(follow.getString("goodsId"))) {
                return follow;
            }
        }
        return null;
    }

    /**
     * idleUntil gives up after its time limit without failing, so this assert is what fails the
     * test when the toast never comes.
     */
    void idleUntilToast(final String text) throws Exception {
        idleUntil(() -> text.equals(toast()));
        assertEquals(text, toast());
    }

    // the shop: its banner from the shop's place, virtual goods shown, the goods tab; an ad and a good open
    @Test
    public void shopShowsBannerAndItsTabs() throws Exception {
        // A bare FragmentActivity hosts the shop fragment. commitNow attaches it at once, so
        // getView is not null on the next line.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewShopingFragment shop = new NewShopingFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shop).commitNow();
        View root = shop.getView();
        // The banner's two pages and the virtual tab's two goods are waited on together, because
        // either can come last.
        idleUntil(() -> banner(root, R.id.shop_play).getAdapter().getCount() == 2
                && count(grid(shop.getChildFragmentManager(), VirtualShopFragment.class)) == 2);
        AdapterView<?> virtual = grid(shop.getChildFragmentManager(), VirtualShopFragment.class);
        assertEquals("视频会员月卡", ((GoodsInfo) virtual.getAdapter().getItem(0)).getGoodsName());

        banner(root, R.id.shop_play).getChildAt(0).performClick();
        // From this fragment the first banner page opens AdDetailActivity with ad 701. On
        // NewGoodsActivity the same page opens TaskDetail instead.
        assertEquals("701", ((AdInfo) next(host, AdDetailActivity.class).getSerializableExtra("adinfo")).getAdId());

        // The goods tab attaches MaterialShopFragment. Its three goods are waited for before the
        // second one, goods 102, is clicked and its id and title are checked in the started
        // intent.
        root.findViewById(R.id.shoping_Goods).performClick();
        idleUntil(() -> count(grid(shop.getChildFragmentManager(), MaterialShopFragment.class)) == 3);
        AdapterView<?> goods = grid(shop.getChildFragmentManager(), MaterialShopFragment.class);
        clickRow((AbsListView) goods, 1);
        Intent detail = next(host, GoodsDetailActivity.class);
        assertEquals("102", detail.getStringExtra("goodsId"));
        assertEquals("西湖藕粉", detail.getStringExtra("title"));
        root.findViewById(R.id.shoping_More).performClick();
        next(host, GoodsClassificationActivity.class);
    }

    // categories: the shown ones, a category's goods, then the search by the typed words
    @Test
    public void categoriesLeadToTheirGoodsAndSearch() throws Exception {
        // left (Home pressed) while the categories load: they come without a crash
        final GoodsClassificationActivity left;
        // Holding server.state's monitor through create, pause and stop keeps the server's answer
        // back until the screen is left. The late reply must still fill all four categories
        // without a crash.
        synchronized (server.state) { // the server answers once the screen is left
            left = Robolectric.buildActivity(GoodsClassificationActivity.class).setup().pause().stop().get();
        }
        idleUntil(() -> count(left.findViewById(R.id.clasc_listview)) == 4);
        assertEquals(4, count(left.findViewById(R.id.clasc_listview)));

        // Before any category is clicked, the screen shows four categories and a grid of three
        // goods in the TypeGoodsListActivity fragment.
        GoodsClassificationActivity screen = open(GoodsClassificationActivity.class, null);
        ListView types = screen.findViewById(R.id.clasc_listview);
        idleUntil(() -> count(types) == 4 && count(grid(screen.getSupportFragmentManager(), TypeGoodsListActivity.class)) == 3);
        assertEquals("丝绸服饰", text(row(types, 2), R.id.typeitem_title));
        // Clicking the category at index 2 reloads the grid, which then holds that category's two
        // goods.
        clickRow(types, 2);
        idleUntil(() -> count(grid(screen.getSupportFragmentManager(), TypeGoodsListActivity.class)) == 2);
        assertEquals("杭州丝绸围巾", ((GoodsInfo) grid(screen.getSupportFragmentManager(), TypeGoodsListActivity.class)
                .getAdapter().getItem(0)).getGoodsName());

        screen.findViewById(R.id.title_activity_search_text).performClick();
        // The search screen is opened with the very intent the category screen started, so it gets
        // that intent's extras.
        SearchGoodsActivity search = open(SearchGoodsActivity.class, next(screen, SearchGoodsActivity.class));
        ((TextView) search.findViewById(R.id.title_activity_search_text)).setText("西湖 藕粉");
        search.findViewById(R.id.title_activity_search_icon).performClick();
        // a reply that waits in the main looper's queue while memory is collected still arrives
        Thread.sleep(500);
        System.gc();
        ListView found = search.findViewById(R.id.searchcontent_view);
        // The searches reuse this same ListView, so count(found) follows each new reply: 1 for the
        // two-word query, 2 for the second query, -1 after a search with no match.
        idleUntil(() -> count(found) == 1);
        assertEquals("西湖藕粉", text(row(found, 0), R.id.newgoodsitem_name));
        ((TextView) search.findViewById(R.id.title_activity_search_text)).setText("丝绸");
        search.findViewById(R.id.title_activity_search_icon).performClick();
        idleUntil(() -> count(found) == 2);
        clickRow(found, 1);
        assertEquals("402", next(search, GoodsDetailActivity.class).getStringExtra("goodsId"));

        ((TextView) search.findViewById(R.id.title_activity_search_text)).setText("茶叶蛋");
        // A query that matches nothing toasts that there are no such goods and leaves the list
        // without an adapter, so count gives -1.
        search.findViewById(R.id.title_activity_search_icon).performClick();
        idleUntilToast("暂无该类商品!");
        assertEquals(-1, count(found));

        // the search has one page: a pull-up ends at once, with nothing more
        PullToRefreshLayout pullable = search.findViewById(R.id.searchrefresh_view);
        // A pull from y 400 to 0 asks for the next page. The layout's last child then holds the
        // no-more-data text.
        pull(pullable, 400, 0);
        assertEquals("没有更多数据了", ((TextView) pullable.getChildAt(pullable.getChildCount() - 1)).getText().toString());
    }

    // shop tabs whose first page failed: a pull-up loads the next page
    @Test
    public void shopTabsThatFailedToLoadLoadOnAPullUp() throws Exception {
        // With the server stopped, the banner and both shop tabs fail and toast, three toasts in
        // all. The goods tab is clicked first so that its fragment exists to fail as well.
        server.stop();
        NewGoodsActivity screen = open(NewGoodsActivity.class, null);
        screen.findViewById(R.id.shoping_Goods).performClick();
        // the banner's and both tabs' failures are told
        idleUntil(() -> ShadowToast.shownToastCount() == 3);
        server.start();
        // tabs counts the fragments checked, so the final assert proves that both the integral and
        // the material tab were found and retried.
        int tabs = 0;
        for (Fragment tab : screen.getSupportFragmentManager().getFragments()) {
            if (tab instanceof IntegralShopFragment || tab instanceof MaterialShopFragment) {
                // After the failure each tab's grid has no adapter (-1). After the pull-up against
                // the restarted server it holds an adapter with zero goods.
                AdapterView<?> goods = tab.getView().findViewById(R.id.goodstype_grid);
                assertEquals(-1, count(goods));
                pull(tab.getView().findViewById(R.id.goodstyperefresh_view), 400, 0);
                idleUntil(() -> count(goods) == 0);
                assertEquals(0, count(goods));
                tabs++;
            }
        }
        assertEquals(2, tabs);
    }

    // new goods: the shop banner's ads, the tabs by category, more goes to the categories
    @Test
    public void newGoodsShowAdsAndTabs() throws Exception {
        // IntegralShopFragment's three goods and the banner's two pages show before any tab is
        // clicked.
        NewGoodsActivity screen = open(NewGoodsActivity.class, null);
        View root = screen.getWindow().getDecorView();
        idleUntil(() -> banner(root, R.id.shop_play).getAdapter().getCount() == 2
                && count(grid(screen.getSupportFragmentManager(), IntegralShopFragment.class)) == 3);
        banner(root, R.id.shop_play).getChildAt(0).performClick();
        assertEquals("701", ((AdInfo) next(screen, TaskDetail.class).getSerializableExtra("adinfo")).getAdId());

        // Each tab click attaches that tab's fragment. grid then finds it by its exact class, and
        // the counts 2 and 2 come from the virtual and material goods.
        screen.findViewById(R.id.shoping_Virtual).performClick();
        idleUntil(() -> count(grid(screen.getSupportFragmentManager(), VirtualShopFragment.class)) == 2);
        assertEquals(2, count(grid(screen.getSupportFragmentManager(), VirtualShopFragment.class)));
        screen.findViewById(R.id.shoping_Goods).performClick();
        idleUntil(() -> count(grid(screen.getSupportFragmentManager(), MaterialShopFragment.class)) == 2);
        assertEquals("丝绸睡衣", ((GoodsInfo) grid(screen.getSupportFragmentManager(), MaterialShopFragment.class)
                .getAdapter().getItem(1)).getGoodsName());
        screen.findViewById(R.id.shoping_More).performClick();
        next(screen, GoodsClassificationActivity.class);
    }

    // a good's detail: followed, unfollowed, bought with the user's default address
    @Test
    public void goodsDetailIsFollowedAndBought() throws Exception {
        // Goods 101 is opened with its id and title as extras. The wait is for the name the
        // server's detail reply fills, and the price, stock and single image view come from that
        // same reply.
        GoodsDetailActivity detail = open(GoodsDetailActivity.class,
                new Intent().putExtra("goodsId", "101").putExtra("title", "西湖龙井"));
        View root = detail.getWindow().getDecorView();
        idleUntil(() -> "西湖龙井".equals(text(root, R.id.goodsdetail_name)));
        assertEquals("￥120.00", text(root, R.id.goodsdetail_price));
        assertEquals("50", text(root, R.id.goodsdetail_kucun_text));
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.goodsdetail_imglist)).getChildCount());

        // The title bar's right button toggles the follow. The first click adds a row for user 1
        // and goods 101 to the follows table and the second removes it, and each click waits for
        // its toast before the table is checked.
        detail.findViewById(R.id.title_activity_right).performClick();
        idleUntilToast("关注商品成功！");
        assertNotNull(follow("1", "101"));
        detail.findViewById(R.id.title_activity_right).performClick();
        idleUntilToast("取消关注成功！");
        assertNull(follow("1", "101"));

        // Buying starts OrderConfirmActivity, which is then opened with that intent and shows the
        // receiver from user 1's default address.
        detail.findViewById(R.id.goodsdetail_pay).performClick();
        OrderConfirmActivity confirm = open(OrderConfirmActivity.class, next(detail, OrderConfirmActivity.class));
        assertEquals("张三", text(confirm.getWindow().getDecorView(), R.id.orderconfim_no_order_address_shouhuoren));
    }

    // my follows: newest first; one is unfollowed and the list shrinks
    @Test
    public void myFollowsAreListedAndRemoved() throws Exception {
        // Two follows are listed, and the order asserted is the newest first.
        MyAttentionActivity screen = open(MyAttentionActivity.class, null);
        ListView list = screen.findViewById(R.id.myattentioncontent_view);
        idleUntil(() -> count(list) == 2);
        assertEquals("杭州丝绸围巾", text(row(list, 0), R.id.myattentionitem_name));
        assertEquals("西湖藕粉", text(row(list, 1), R.id.myattentionitem_name));

        // The row is clicked, then its delete control. Clicking custom_dialog_negative is what
        // carries out the delete, as the success toast, the shorter list and the removal of follow
        // 902 from the server's table show.
        clickRow(list, 0);
        row(list, 0).findViewById(R.id.myattentionitem_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_negative).performClick();
        idleUntilToast("删除关注成功！");
        idleUntil(() -> count(list) == 1);
        assertNull(server.state.find("follows", "focusId", "902"));
        assertEquals("西湖藕粉", text(row(list, 0), R.id.myattentionitem_name));
    }

    // the error paths: no such good, a follow without a user, no shown categories, no ads for the shop
    @Test
    public void errorsShowWhatWentWrong() throws Exception {
        // Goods 999 does not exist, so the detail fails to load; after that, neither the follow
        // button nor the pay button starts any screen.
        GoodsDetailActivity missing = open(GoodsDetailActivity.class, new Intent().putExtra("goodsId", "999").putExtra("title", "无"));
        idleUntilToast("获取数据失败！");
        missing.findViewById(R.id.title_activity_right).performClick();
        missing.findViewById(R.id.goodsdetail_pay).performClick();
        assertNull(shadowOf(missing).getNextStartedActivity());

        // User 99 has no record, so following a loaded good fails with the parameter-error toast,
        // and listing the follows fails with the unknown-error toast.
        WifiApplication.getInstance().setUserId("99");
        GoodsDetailActivity detail = open(GoodsDetailActivity.class,
                new Intent().putExtra("goodsId", "102").putExtra("title", "西湖藕粉"));
        idleUntil(() -> "西湖藕粉".equals(text(detail.getWindow().getDecorView(), R.id.goodsdetail_name)));
        detail.findViewById(R.id.title_activity_right).performClick();
        idleUntilToast("参数传递错误！");
        open(MyAttentionActivity.class, null);
        idleUntilToast("未知错误");

        // Setting state to 1 on every category leaves the classification screen nothing to show,
        // and it toasts that there is no data.
        for (Object category : server.state.table("goodsCategories")) {
            ((com.alibaba.fastjson.JSONObject) category).put("state", 1);
        }
        open(GoodsClassificationActivity.class, null);
        idleUntilToast("暂无数据 ！");

        // With the ads table emptied, the banner fails both in NewGoodsActivity and in a hosted
        // NewShopingFragment. Resetting the toasts in between makes the second wait see the
        // fragment's own toast rather than the activity's.
        server.state.table("ads").clear();
        open(NewGoodsActivity.class, null);
        idleUntilToast("获取广告数据失败！");
        ShadowToast.reset();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewShopingFragment()).commitNow();
        idleUntilToast("获取广告数据失败！");
    }
}
