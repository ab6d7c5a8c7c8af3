/*
 * Shows an ad's image, loads its target page in a WebView, and for a logged-in user reports the
 * view to the server and shows the income it earned. The AdInfo under "adinfo" is required, while
 * "method" and "isLock" are optional. "isLock" chooses between the lock-screen income endpoint and
 * the pay-per-click endpoint. Failure code 11009 gets its own message; any other code is shown as
 * a number.
 */
package com.zennora.wifidemo.activity;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.model.AdInfo;
import com.zennora.wifidemo.model.MethodInfo;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.HashMap;

/**
 * 广告详情：显示广告图片并打开广告页面(targetUrl)；登录用户浏览广告即按点击计收益
 * 从锁屏进入时带有"isLock"和结算方式"method"，收益按锁屏广告上报
 */
public class AdDetailActivity extends TitleActivity {

    private static final String TAG = "AdDetailActivity";
    /** 今天已领取过该广告的收益 */
    private static final int STATE_INCOME_TAKEN = 11009;

    private AdInfo adInfo;
    private MethodInfo method;
    private ImageView iv_Picture;
    private TextView tv_Income;
    private WebView webView;

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_ad_detail, null));
        iv_Picture = (ImageView) findViewById(R.id.ad_detail_picture);
        tv_Income = (TextView) findViewById(R.id.ad_detail_income);
        webView = (WebView) findViewById(R.id.ad_detail_web);
    }

    @Override
    protected void initView() {
        // Extras must exist and carry "adinfo"; otherwise this line or the first use of adInfo
        // throws a NullPointerException.
        adInfo = (AdInfo) getIntent().getExtras().getSerializable("adinfo");
        // May be null, in which case initData falls back to a default publish type.
        method = (MethodInfo) getIntent().getExtras().getSerializable("method");
        setTitle(adInfo.getTitle());
        ivLeft.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(adInfo.getAdContent())) {
            WifiApplication.getInstance().display(adInfo.getAdContent(), iv_Picture);
        }
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        if (!TextUtils.isEmpty(adInfo.getTargetUrl())) {
            webView.loadUrl(adInfo.getTargetUrl());
        }
    }

    @Override
    protected void initData() {
        // A logged-out user gets a hint and no income request is sent.
        if (!"true".equals(WifiApplication.getInstance().getIsLogin())) {
            tv_Income.setText("登录后浏览广告可获得收益");
            return;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userId", WifiApplication.getInstance().getUserId_2());
        map.put("adId", adInfo.getAdId());
        // The publish type comes from the method when one was passed, and is "2" otherwise.
        map.put("publishType", method != null ? method.getPublishType() : "2");
        BaseNetworkAction action = new BaseNetworkAction();
        action.TAG = TAG;
        // No progress dialog, so the ad page stays usable while the income report runs.
        action.isShowDialog = false;
        // Only the exact string "true" selects the lock-screen endpoint; a missing key yields null
        // and the pay-per-click endpoint.
        boolean isLock = "true".equals(getIntent().getExtras().getString("isLock"));
        action.commonPostRequest(map, isLock ? UrlUtil.saveLockAdIncomeUrl : UrlUtil.getAdIncomeCPC, new BaseHandler(this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A successful response is expected to carry a "data" object with an "income"
                // field.
                JSONObject data = jsonObject.getJSONObject("data");
                tv_Income.setText("浏览广告收益 +" + data.getString("income"));
            }

            @Override
            public void onFail(int state) {
                // 11009 means today's income for this ad was already taken; other failures show
                // their code, for example "(500)".
                if (state == STATE_INCOME_TAKEN) {
                    tv_Income.setText("今天已领取过该广告的收益");
                } else {
                    tv_Income.setText("收益上报失败(" + state + ")");
                }
            }
        });
    }

    @Override
    protected void setListener() {
    }
}
