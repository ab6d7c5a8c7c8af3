/*
 * Shows a news page in a WebView under a titled screen with a back arrow. initView inflates the
 * layout and binds newsWebView, and initData then loads the page with JavaScript on. The back key
 * first steps back through the page history and closes the screen only when there is none.
 */
package com.zennora.wifidemo.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennora.wifidemo.R;

public class NewsActivity extends TitleActivity {

    @BindView(R.id.news_web_view)
    WebView newsWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViewId() {

    }

    @Override
    protected void initView() {
        // Inflation and binding happen here, not in findViewId, so newsWebView is set before
        // initData uses it.
        addView(View.inflate(this, R.layout.activity_news, null));
        ButterKnife.bind(this);
        setTitle("新闻资讯");
        ivLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        newsWebView.loadUrl("http://entry.baidu.com/rp/hot?mobile=true&di=YOUR_AD_SLOT_ID&tus=YOUR_AD_SLOT_ID_txt%7CYOUR_AD_SLOT_ID_img&url=http%3A%2F%2Fwifi-news.example");
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        newsWebView.setWebViewClient(new WebViewClient());
        newsWebView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void setListener() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only on key-down when the page history allows a step back; otherwise
        // the TitleActivity default handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && newsWebView.canGoBack()) {
            newsWebView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
