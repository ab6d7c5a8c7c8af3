/*
 * Opened with "publishId" and "title" extras, it fetches one notice by id through an encrypted GET
 * and fills in its title, time, read count and HTML body. The title from the extra is shown at
 * once and then replaced by the server's title once the notice loads. Failures are reported only
 * by toasts, and the views keep what initView set.
 */
package com.zennora.wifidemo.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.util.NetworkRequest.HttpRequest;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 公告详情：由NoticeFragment以publishId(公告编号)和title(标题)打开，向服务器取公告正文并显示；
 * 服务器每取一次记一次阅读
 */
public class NoticeDetailActivity extends TitleActivity {

    /** 公告详情地址，应答与公告列表相同：data中returnCode为true时publish为公告 */
    static final String getPublishDetailUrl = UrlUtil.host + "publish/info/getPublishDetail";

    /**
     * Wraps the notice body as UTF-8 with a device-width viewport, and scales images to full width
     * while keeping their proportions.
     */
    private static final String HTML_START = "<html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width, initial-scale=1'><style type='text/css'>img{height: auto;width:100%;}</style></head><body>";
    private static final String HTML_END = "</body></html>";

    private TextView textView_title;
    private TextView textView_time;
    private TextView textView_clicks;
    private WebView webView;
    private int publishId;

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_notice_detail, null));
        textView_title = (TextView) findViewById(R.id.notice_detail_title);
        textView_time = (TextView) findViewById(R.id.notice_detail_time);
        textView_clicks = (TextView) findViewById(R.id.notice_detail_clicks);
        webView = (WebView) findViewById(R.id.notice_detail_web);
    }

    @Override
    protected void initView() {
        ivLeft.setVisibility(View.VISIBLE);
        String title = getIntent().getStringExtra("title");
        // The fallback title is used only for the header; the body title view gets the extra as it
        // is, even when it is null.
        setTitle(title == null ? "公告详情" : title);
        textView_title.setText(title);
        // A missing extra gives -1, and that value is still sent to the server.
        publishId = getIntent().getIntExtra("publishId", -1);
    }

    @Override
    protected void initData() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("publishId", publishId);
        final HttpRequest httpRequest = new HttpRequest(this, getPublishDetailUrl, params,
                WifiApplication.getInstance().getTime(), true, "数据加载中...");
        httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
            @Override
            public void OnRequestResult(boolean boo, String jsonData) {
                // A failed request shows a toast and leaves the views unchanged.
                if (!boo) {
                    Toast.makeText(NoticeDetailActivity.this, "请求服务器失败!", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject infoJson = new JSONObject(httpRequest.DecodeResult(new JSONObject(jsonData)));
                    // returnCode false means the server found no notice for this id.
                    if (!infoJson.getBoolean("returnCode")) {
                        Toast.makeText(NoticeDetailActivity.this, "公告不存在", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject publish = infoJson.getJSONObject("publish");
                    textView_title.setText(publish.getString("title"));
                    textView_time.setText(publish.getString("create_time"));
                    textView_clicks.setText("已阅读：" + publish.getInt("clicks"));
                    // A null base URL loads the page as about:blank, so relative paths inside the
                    // content do not resolve against the server.
                    webView.loadDataWithBaseURL(null, HTML_START + publish.getString("content") + HTML_END,
                            "text/html", "utf-8", null);
                } catch (Exception e) {
                    // Any parse error or missing field in the response ends here with a generic
                    // toast.
                    e.printStackTrace();
                    Toast.makeText(NoticeDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Sent only after the listener is attached, so the result is never missed.
        httpRequest.doGetEncrypt();
    }

    @Override
    protected void setListener() {
    }
}
