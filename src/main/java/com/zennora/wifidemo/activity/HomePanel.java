/*
 * Single activity that shows one page chosen by the "type" extra: team, invite, shareEarning,
 * market, or the travel guide by default. The static homePanel points at the instance most
 * recently created or resumed, and onDestroy clears it only if it still points here. In travel
 * mode, title buttons drive the TravelFragment. The distance button fetches range options from the
 * server for a DistancePopupWindow. showDistanceSenics then asks for the scenic spots within the
 * chosen range and passes the first one to TravelFragment.showSenic.
 */
package com.zennora.wifidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.fragment.InviteFriendsFragment;
import com.zennora.wifidemo.fragment.NewShopingFragment;
import com.zennora.wifidemo.fragment.ShareEarningFragment;
import com.zennora.wifidemo.fragment.TravelFragment;
import com.zennora.wifidemo.model.Senic;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 旅游面板：按启动时的type显示一个页面
 * <p>
 * type: "travel" 旅游导览(TravelFragment)，"team" 我的团(TeamFragment)，"invite" 邀请好友(InviteFriendsFragment)，
 * "shareEarning" 贡献收益(ShareEarningFragment)，"market" 商城(NewShopingFragment)；showBack为"true"时显示返回按钮；openHotelList为true时导览页打开酒店列表。
 */
public class HomePanel extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = "HomePanel";

    /** 当前显示的面板 */
    public static HomePanel homePanel;

    /** 团员位置按钮：由TeamFragment在有团时显示 */
    public Button home_panel_title_location_button;

    private Button home_panel_title_distance_button;
    private Button home_panel_title_senic_button;
    private Button home_panel_title_item_button;

    /**
     * Read from the extras once in onCreate and exposed through isOpenHotelList.
     */
    private boolean openHotelList;
    /**
     * Only the travel branch assigns it, so it stays null for every other type; showDistanceSenics
     * checks for that.
     */
    private TravelFragment travelFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_panel);
        homePanel = this;

        Bundle bundle = getIntent().getExtras();
        // Without extras, type is null and the default travel branch runs.
        String type = bundle == null ? null : bundle.getString("type");
        String showBack = bundle == null ? null : bundle.getString("showBack");
        // getBoolean defaults to false when the key is absent.
        openHotelList = bundle != null && bundle.getBoolean("openHotelList", false);

        ImageView backView = (ImageView) findViewById(R.id.home_panel_title_back);
        TextView titleView = (TextView) findViewById(R.id.home_panel_title_text);
        home_panel_title_location_button = (Button) findViewById(R.id.home_panel_title_location_button);
        home_panel_title_distance_button = (Button) findViewById(R.id.home_panel_title_distance_button);
        home_panel_title_senic_button = (Button) findViewById(R.id.home_panel_title_senic_button);
        home_panel_title_item_button = (Button) findViewById(R.id.home_panel_title_item_button);

        // Only the exact string "true" shows the back button.
        backView.setVisibility("true".equals(showBack) ? View.VISIBLE : View.GONE);
        backView.setOnClickListener(this);
        home_panel_title_location_button.setOnClickListener(this);
        home_panel_title_distance_button.setOnClickListener(this);
        home_panel_title_senic_button.setOnClickListener(this);
        home_panel_title_item_button.setOnClickListener(this);

        // The literal comes first, so a null type falls through to the travel branch.
        if ("team".equals(type)) {
            titleView.setText("我的团");
            showFragment(new TeamFragment());
        } else if ("invite".equals(type)) {
            titleView.setText("邀请好友");
            showFragment(new InviteFriendsFragment());
        } else if ("shareEarning".equals(type)) {
            titleView.setText("贡献收益");
            // ShareEarningFragment是android.app.Fragment
            if (savedInstanceState == null) {
                getFragmentManager().beginTransaction().add(R.id.home_panel_content, new ShareEarningFragment()).commit();
            }
        } else if ("market".equals(type)) {
            titleView.setText("商城");
            showFragment(new NewShopingFragment());
        } else {
            titleView.setText("旅游导览");
            home_panel_title_distance_button.setVisibility(View.VISIBLE);
            home_panel_title_senic_button.setVisibility(View.VISIBLE);
            home_panel_title_item_button.setVisibility(View.VISIBLE);
            // After recreation the support manager has already restored a TravelFragment. Reusing
            // that instance keeps travelFragment pointing at the one on screen, and showFragment
            // then adds nothing.
            travelFragment = (TravelFragment) getSupportFragmentManager().findFragmentById(R.id.home_panel_content);
            if (travelFragment == null) {
                travelFragment = new TravelFragment();
            }
            showFragment(travelFragment);
        }
    }

    private void showFragment(Fragment fragment) {
        // An occupied container, for example after recreation, is left as is to avoid duplicate
        // fragments; the newly built fragment is then simply dropped.
        if (getSupportFragmentManager().findFragmentById(R.id.home_panel_content) != null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().add(R.id.home_panel_content, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the static back at this panel when it returns to the foreground, for example
        // after a second panel opened by the location button is closed.
        homePanel = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when it still refers to this instance, so a panel that resumed later stays
        // registered.
        if (homePanel == this) {
            homePanel = null;
        }
    }

    public boolean isOpenHotelList() {
        return openHotelList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_panel_title_back:
                finish();
                break;
            case R.id.home_panel_title_location_button:
                // 在地图上查看团员位置
                Intent intent = new Intent(this, HomePanel.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "travel");
                bundle.putString("showBack", "true");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.home_panel_title_distance_button:
                loadDistances();
                break;
            case R.id.home_panel_title_senic_button:
                // The travel fragment is passed as is and is null in non-travel modes.
                new SenicPopWindow(this, travelFragment).showPopupWindow(findViewById(R.id.home_panel_content));
                break;
            case R.id.home_panel_title_item_button:
                // A null item list is taken to mean the user is outside any scenic area.
                if (travelFragment.getMainSenicItemList() == null) {
                    ToastUtil.showToast(this, "用户不在景区范围内！");
                } else {
                    new SelectSenicItemPopWindow(this, travelFragment, travelFragment.getMainSenicItemList(),
                            travelFragment.getWcItems(), travelFragment.getCarItems(), 999, 999)
                            .showPopupWindow(findViewById(R.id.home_panel_content));
                }
                break;
        }
    }

    /**
     * 距离范围(系统代码senicDistance：key为公里数，value为显示文字)，选中后由DistancePopupWindow调用showDistanceSenics
     */
    private void loadDistances() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // catKey picks the system code category whose items are the distance ranges.
        map.put("catKey", "senicDistance");
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = true;
        baseNetworkAction.commonPostRequest(map, UrlUtil.getCatKeyItem, new BaseHandler(this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                showDistancePop(jsonObject.getJSONArray("data"));
            }

            @Override
            public void onFail(int state) {
                showDistancePop(null);
            }
        });
    }

    private void showDistancePop(JSONArray distances) {
        DistancePopupWindow popupWindow = new DistancePopupWindow(this, null, distances);
        // The popup is displayed only when data arrived; on failure it is built with null and
        // never shown.
        if (distances != null) {
            popupWindow.showAsDropDown(home_panel_title_distance_button);
        }
    }

    /**
     * 在地图上显示该距离(公里)内最近的景区
     */
    public void showDistanceSenics(String key) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The location getters return "0" when there is no fix, so the parse succeeds and the
        // request is sent with 0,0 as the position.
        map.put("lon", Float.valueOf(WifiApplication.getmCurrLocal_Lng()));
        map.put("lat", Float.valueOf(WifiApplication.getmCurrLocal_Lat()));
        map.put("page", 100);
        map.put("pageNo", 1);
        map.put("search_name", "");
        map.put("senicDistance", key);
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = true;
        baseNetworkAction.commonGetRequest(map, UrlUtil.senicList, new BaseHandler(this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A null or empty "data" list shows a toast; otherwise only the first scenic spot
                // in the returned order is used.
                List<Senic> senics = JSON.parseArray(jsonObject.getString("data"), Senic.class);
                if (senics == null || senics.isEmpty()) {
                    ToastUtil.showToast(HomePanel.this, "该范围内没有景区");
                } else if (travelFragment != null) {
                    travelFragment.showSenic(senics.get(0), true);
                }
            }

            @Override
            public void onFail(int state) {
                ToastUtil.showToast(HomePanel.this, "景区获取失败");
            }
        });
    }
}
