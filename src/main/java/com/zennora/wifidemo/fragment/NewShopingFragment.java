/*
 * Shop screen with an ad carousel on top and two child shop fragments switched by tabs below it.
 * onActivityCreated finds the views and adds a MaterialShopFragment to newshoping_contain. It then
 * calls setChioceItem(1), so the virtual shop tab is what shows first. Tab clicks go through
 * onClick(View) back into setChioceItem, and the third tab opens GoodsClassificationActivity
 * instead. Each onResume requests ads through getAdList, whose network callbacks post to
 * myHandler, and the handler parses the reply into list and calls drawView to fill the carousel.
 */
package com.zennora.wifidemo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.AdDetailActivity;
import com.zennora.wifidemo.activity.GoodsClassificationActivity;
import com.zennora.wifidemo.model.AdInfo;
import com.zennora.wifidemo.model.TelePhoneInfo;
import com.zennora.wifidemo.util.AESUtil;
import com.zennora.wifidemo.util.AbLogUtil;
import com.zennora.wifidemo.util.AppUtil;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.JsonUtil;
import com.zennora.wifidemo.util.MD5Util;
import com.zennora.wifidemo.util.TimeUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.util.play.AbSlidingPlayView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * 功能简述：新的商城Fragment
 */

public class NewShopingFragment extends Fragment implements View.OnClickListener,
        AbSlidingPlayView.AbOnItemClickListener,AbSlidingPlayView.AbOnChangeListener{
    private static final String TAG="NewShopingFragment";
    /**
     * Cached child fragments, null until first shown and then reused, so switching tabs only hides
     * and shows them instead of recreating them.
     */
    VirtualShopFragment virtualShopFragment;
    MaterialShopFragment materialShopFragment;
    private FragmentTransaction transaction;
    private RelativeLayout re_Virtual, re_Goods, re_More;
    /**
     * Tab indicators: v0 belongs to the goods tab (index 0) and v1 to the virtual tab (index 1);
     * clearChioce makes both INVISIBLE before one is shown.
     */
    private View v0,v1;
     /*轮播控件的对象*/
    AbSlidingPlayView mSlidingPlayView = null;
    private int page = 1;
    public LayoutInflater mInflater;
    /**
     * Ads from the latest successful reply; carousel page i is built from list.get(i), so
     * onClick(int) can index it directly with the page position.
     */
    private List<AdInfo> list;
    /**
     * Network callbacks only post Messages here, so the parsing, toasts and view changes happen on
     * this handler's thread rather than inside the callbacks.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any progress dialog is dismissed first, whatever the message code.
            DialogUtil.removeDialog(getActivity());
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 10 means success, and the reply's data field holds a JSON array of AdInfo;
                // a missing or empty array only shows a toast, so the slides already in the
                // carousel stay.
                case 10:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    list = JSON.parseArray(jsonObject.getString("data"),AdInfo.class);
                    if (list != null && list.size()>0) {
                        drawView(list);
                    }else{
                        ToastUtil.showToast(getActivity(),"获取广告数据失败！");
                    }
                    break;
                // Code 11 means the request failed; obj is the failure state, which getAdList has
                // already turned into a String for the toast.
                case 11:
                    ToastUtil.showToast(getActivity(), (String) msg.obj);
                    break;
                case 12:
                    ToastUtil.showToast(getActivity(), (String) msg.obj);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSlidingPlayView = (AbSlidingPlayView)getView(). findViewById (R.id.shop_play);
        re_Virtual = (RelativeLayout) getView().findViewById(R.id.shoping_Virtual);
        re_Goods = (RelativeLayout) getView().findViewById(R.id.shoping_Goods);
        re_More = (RelativeLayout) getView().findViewById(R.id.shoping_More);
        v0 = getView().findViewById(R.id.v0);
        v1 = getView().findViewById(R.id.v1);

        // This transaction adds the goods fragment with typeId 10; setChioceItem(1) at the end of
        // this method hides it again in its own transaction and shows the virtual tab.
        transaction = getChildFragmentManager().beginTransaction();
        if (materialShopFragment == null) {
            materialShopFragment = new MaterialShopFragment();
            transaction.add(R.id.newshoping_contain, materialShopFragment);
        } else {
            transaction.show(materialShopFragment);
        }
        // Arguments are set before commit, while the fragment is not yet active, which
        // setArguments requires.
        Bundle bundle = new Bundle();
        bundle.putString("typeId", "10");
        materialShopFragment.setArguments(bundle);
        transaction.commit();
        // Overridden right away, because setChioceItem(1) calls clearChioce and then shows v1.
        v0.setVisibility(View.VISIBLE);
        re_Virtual.setOnClickListener(this);
        re_Goods.setOnClickListener(this);
        re_More.setOnClickListener(this);

        setChioceItem(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_newshoping, container, false);
    }

    /**
     * Shows tab 0 (goods, typeId 10) or tab 1 (virtual, typeId 11) in newshoping_contain: hides
     * every cached child and both indicators, shows the matching indicator, creates the child on
     * first use and commits once. Any other index leaves both children and both indicators hidden.
     */
    public void setChioceItem(int index) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        clearChioce();
        hideFragments(fragmentTransaction);
        Bundle bundle = new Bundle();
        switch (index) {
            case 0:
                v0.setVisibility(View.VISIBLE);
                if (materialShopFragment == null) {
                    materialShopFragment = new MaterialShopFragment();
                    fragmentTransaction.add(R.id.newshoping_contain, materialShopFragment);
                } else {
                    fragmentTransaction.show(materialShopFragment);
                }
                // isAdded stays false until a transaction adding the fragment has been committed,
                // so only a newly created fragment gets its typeId here and an already added one
                // keeps its earlier arguments.
                if (!materialShopFragment.isAdded()) {
                    bundle.putString("typeId", "10");
                    materialShopFragment.setArguments(bundle);
                }
                break;
            case 1:
                v1.setVisibility(View.VISIBLE);
                if (virtualShopFragment == null) {
                    virtualShopFragment = new VirtualShopFragment();
                    fragmentTransaction.add(R.id.newshoping_contain, virtualShopFragment);
                } else {
                    fragmentTransaction.show(virtualShopFragment);
                }
                if (!virtualShopFragment.isAdded()) {
                    bundle.putString("typeId", "11");
                    virtualShopFragment.setArguments(bundle);
                }
                break;
            default:
                break;

        }
        fragmentTransaction.commit();
    }

    /**
     * Only cached fragments are hidden; a null field means that tab was never added.
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (virtualShopFragment != null) {
            fragmentTransaction.hide(virtualShopFragment);
        }
        if (materialShopFragment != null) {
            fragmentTransaction.hide(materialShopFragment);
        }
    }

    public void clearChioce() {
        v0.setVisibility(View.INVISIBLE);
        v1.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the carousel's playback when the fragment is destroyed.
        mSlidingPlayView.stopPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ads are reloaded on every resume; drawView removes the old slides first, so repeated
        // resumes replace them instead of stacking them.
        getAdList();
    }
    /**
     * Requests up to five ads for the current user with the fixed filters below and no progress
     * dialog. Both callbacks only post a Message, so all handling is done by myHandler.
     */
    private void getAdList(){
        HashMap<String, Object> map = new HashMap<>();
        map.put("pageSize", 5);
        map.put("userId", WifiApplication.getInstance().getUserId_2());
        map.put("state", "3");
        map.put("placeId", "1003");
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = false;
        baseNetworkAction.commonGetRequest(map, UrlUtil.adList, new BaseHandler(null) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Message message = new Message();
                message.obj = jsonObject;
                message.what = 10;
                myHandler.sendMessage(message);

            }

            @Override
            public void onFail(int state) {
                Message message = new Message();
                message.what = 11;
                // the handler shows this as a String
                message.obj = String.valueOf(state);
                myHandler.sendMessage(message);
            }
        });

    }
    /*将数据渲染到view*/
    private void drawView(List<AdInfo> list){
        // The reply can arrive after the fragment has been detached; with no activity there is
        // nothing to inflate with, so the carousel is left unchanged.
        if (getActivity() == null) {
            return;
        }
        mInflater = LayoutInflater.from(getActivity());
        if (mSlidingPlayView != null) {
            // Clears slides from an earlier load so the pages match the new list one to one.
            mSlidingPlayView.removeAllViews();
        }

        // One slide per ad in list order: three ads, for example, give pages 0, 1 and 2, each
        // showing that ad's description and the image loaded from its adContent.
        for (int i = 0; i < list.size(); i++) {
            View mPlayView = mInflater.inflate(R.layout.play_view_item, null);

            ImageView mPlayImage = (ImageView)mPlayView. findViewById (R.id.mPlayImage);
            mPlayImage.setScaleType(ImageView.ScaleType.FIT_XY);
            TextView mPlayText = (TextView)mPlayView. findViewById (R.id.mPlayText);
            mPlayText.setText(list.get(i).getDescription());
            String imageUrl = list.get(i).getAdContent();

            WifiApplication.getInstance().display(imageUrl, mPlayImage);
            mSlidingPlayView.addView(mPlayView);
        }
        //设置可以点击
        mSlidingPlayView.setOnItemClickListener(this);
        mSlidingPlayView.setOnPageChangeListener(this);
    }


    private String getImageUrl(AdInfo bean) {
        TelePhoneInfo phoneInfo = AppUtil.getPhoneInfo(getActivity(), bean.getAdId());
        String click = JsonUtil.getJson(phoneInfo);
        String imageUrl = "{click:" + click + ",";
        AbLogUtil.d(TAG, "-----------------------" + imageUrl);
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("userId", phoneInfo.getUserId());
        dataMap.put("adId", phoneInfo.getAdId());

        String data = "data:" + JsonUtil.getJson(dataMap) + "}";
        AbLogUtil.d(TAG, "-----------------------" + data);
        imageUrl += data;
        Log.d(TAG, "================" + imageUrl);
        Long time = TimeUtil.getCurrentTimeMillis() + Long.parseLong(WifiApplication.getInstance().getTime());
        int jsonLength = imageUrl.length();
        String keySeed = String.valueOf(time + jsonLength);
        imageUrl = AESUtil.encode(imageUrl, keySeed);
        String key = time + imageUrl;
        key = MD5Util.MD5(key);
        try {
            imageUrl = URLEncoder.encode(imageUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            imageUrl = URLEncoder.encode(imageUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        imageUrl = "time=" + time + "&data=" + imageUrl + "&key=" + key + "&dl=" + String.valueOf(jsonLength);
        imageUrl = UrlUtil.showImgs + "?" + imageUrl;
        return imageUrl;
    }

    /*轮播图的点击事件*/
    @Override
    public void onClick(int position) {
        // position is the carousel page, which drawView built from the same index of list; the
        // whole ad is passed to AdDetailActivity under the key adinfo.
        AdInfo adInfo = list.get(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("adinfo", adInfo);

        Intent intent = new Intent(getActivity(), AdDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    @Override
    public void onChange(int position) {

    }

    @Override
    public void onClick(View v) {

        // shoping_Goods selects tab 0 and shoping_Virtual selects tab 1; shoping_More leaves the
        // tabs as they are and opens the classification screen.
        switch (v.getId()) {
            case R.id.shoping_Goods:
                setChioceItem(0);
                break;
            case R.id.shoping_Virtual:
                setChioceItem(1);
                break;
            case R.id.shoping_More:
                startActivity(new Intent(getActivity(), GoodsClassificationActivity.class));
                break;
        }

    }
}
