/*
 * Shows a page in a WebView under a white title bar and closes itself when a "FinishAfterBuy"
 * broadcast arrives. It takes the url and title from the launching intent's extras. The base class
 * drives findViewId, initData and the other hooks; findViewId configures the WebView and exposes a
 * JsInteration object to page scripts as "native". shouldReload starts true and is set true again
 * on every pause, so onResume reloads the url unless setShouldReload(false) is called between
 * those two points.
 */
package com.zennora.wifidemo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennora.wifidemo.CommonTools.CYWXTools;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.util.JsInteration;

public class WebWindowActivity extends TitleWhiteActivity {
    private static final String TAG = "WebWindowActivity";

    @BindView(R.id.web_window_webview)
    WebView webWindowWebview;
    String url;

    FinishAfterBuyReceiver finishAfterBuyReceiver = new FinishAfterBuyReceiver();

    boolean shouldReload = true;

    public void setShouldReload(boolean shouldReload) {
        this.shouldReload = shouldReload;
    }

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_web_window, null));
        ButterKnife.bind(this);
        // The launching intent must carry extras with "url" and "title"; a missing bundle fails at
        // the getString call.
        Bundle bundle = getIntent().getExtras();
        url = bundle.getString("url");
        CYWXTools.log(TAG, url);
        Log.e(TAG, url);
        String title = bundle.getString("title");
        setTitle(title);
        ivLeft.setVisibility(View.VISIBLE);

        WebSettings webSettings = webWindowWebview.getSettings();
        webSettings.setSaveFormData(false);
        //启用 JS 支持
        webSettings.setJavaScriptEnabled(true);

        webSettings.setSupportZoom(false);

        // 同时启用JS和DOM storage API
        webSettings.setDomStorageEnabled(true);
        // With LOAD_NO_CACHE, every load fetches from the network, including the reloads in
        // onResume.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setAllowUniversalAccessFromFileURLs(true);

        //和Android进行js交互必须调用此方法 起别名和Android交互
        webWindowWebview.setWebChromeClient(new WebChromeClient());
        // Page scripts call into JsInteration through the global name "native"; JsInteration is
        // given this activity and the WebView.
        webWindowWebview.addJavascriptInterface(new JsInteration(this, webWindowWebview), "native");
        webWindowWebview.loadUrl(url);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        try {
            // The receiver listens for the custom action "FinishAfterBuy" and finishes this
            // activity on any such broadcast; a registration exception is only logged.
            registerReceiver(finishAfterBuyReceiver, new IntentFilter("FinishAfterBuy"));
        }
        catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldReload) {
            webWindowWebview.loadUrl(url);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        setShouldReload(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishAfterBuyReceiver);
    }

    public class FinishAfterBuyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            WebWindowActivity.this.finish();
        }
    }
}
