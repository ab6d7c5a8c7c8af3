/*
 * Screen that fetches one scenic area's details from the server and fills in a title image, name,
 * address, distance, HTML description and an optional ticket price. The base-class hooks
 * findViewId, initView, initData and setListener find the views, set the title, start the request
 * and attach the click handlers. initData sends an encrypted GET. Its callback decodes the
 * response into senicData and renders it. senicData stays null until a response succeeds; the
 * area-items link checks for that, and the ticket link only opens a placeholder dialog.
 */
package com.zennora.wifidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.CYWXTools;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.util.AppConfig;
import com.zennora.wifidemo.util.NetworkRequest.HttpRequest;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.view.listview.widget.CustomDialog;

import java.util.HashMap;

public class SenicDetailActivity extends TitleWhiteActivity {

    private TextView titleLabel;
    private TextView addressLabel;
    private TextView distanceLabel;
    private WebView webView;
    private ImageView titleImageView;
    /**
     * Self-reference set in onCreate and used as the Context when the click listeners start
     * activities.
     */
    private SenicDetailActivity context;
    /**
     * Parsed "data" object of the detail response; null until a request succeeds.
     */
    private JSONObject senicData;

    private RelativeLayout senic_show_senic;//景区其他项

    private LinearLayout senic_ticket;
    private TextView senic_title_price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void findViewId() {
        // The findViewById calls below only find these views once this layout has been added, so
        // this line must come first.
        addView(View.inflate(this, R.layout.activity_senic_detail_scroll, null));
        titleImageView = (ImageView) findViewById(R.id.senic_detail_title_image);
        titleLabel = (TextView) findViewById(R.id.senic_title_Label);
        addressLabel = (TextView) findViewById(R.id.travel_senic_detail_address);
        distanceLabel = (TextView) findViewById(R.id.travel_senic_detail_distance);
        webView = (WebView) findViewById(R.id.travel_senic_detail_webview);

        senic_show_senic = (RelativeLayout) findViewById(R.id.senic_show_senic);
        senic_ticket = (LinearLayout) findViewById(R.id.senic_ticket);
        senic_title_price = (TextView) findViewById(R.id.senic_title_price);
    }

    @Override
    protected void initView() {
        setTitle("景区购票攻略");
        ivLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        // Callers pass the id as "scenicId" or as "senicId"; with neither, 0 is requested.
        requestScenicDetail(getIntent().getIntExtra("scenicId", getIntent().getIntExtra("senicId", 0)));
    }

    /**
     * Sends senicId as the only parameter. On success the body is parsed, passed to DecodeResult2
     * and parsed again, and the decoded "data" becomes senicData before the view is filled. A
     * parse failure or a missing key is caught and only printed, which leaves the screen unfilled.
     * A failed request shows a toast instead.
     */
    private void requestScenicDetail(int scenicId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("senicId", scenicId);

        // Declared final so the anonymous listener can call DecodeResult2 on the same request
        // object.
        final HttpRequest httpRequest = new HttpRequest(SenicDetailActivity.this, UrlUtil.senicDetail,
                params, WifiApplication.getInstance().getTime(), true, "加载中...");

        httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {

            @Override
            public void OnRequestResult(boolean requestSuccess, String resultData) {

                if (requestSuccess) {
                    try {
                        org.json.JSONObject secretJson = new org.json.JSONObject(resultData);
                        Log.e(AppConfig.TAG, secretJson.toString());
                        // The response has two layers: the outer JSON goes to DecodeResult2, and
                        // the string it returns is parsed as the actual result.
                        org.json.JSONObject resultJson = new org.json.JSONObject(httpRequest.DecodeResult2(secretJson));
                        // Switches from org.json to fastjson; the rest of the class reads
                        // senicData with fastjson getters.
                        senicData = JSONObject.parseObject(resultJson.getString("data"));
                        initScenicDetail();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(SenicDetailActivity.this, "请求服务器失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        httpRequest.doGetEncrypt();
    }

    @Override
    protected void setListener() {
        // Reads senicData when tapped; a tap before the detail has loaded does nothing.
        senic_show_senic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (senicData == null) {
                    return;
                }
                Intent intent = new Intent(context, SenicShowItemsActivity.class);
                Bundle bundle = new Bundle();
                // getIntValue yields 0 for a missing senicId. getDouble returns null for a missing
                // lat or lon, and that null throws when unboxed for putDouble.
                bundle.putInt("senicId",senicData.getIntValue("senicId"));
                bundle.putDouble("lat",senicData.getDouble("lat"));
                bundle.putDouble("lon",senicData.getDouble("lon"));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        senic_ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.Builder outdialog = new CustomDialog.Builder(SenicDetailActivity.this);
                outdialog.setTitle("敬请期待！");
                outdialog.setNegativeButton("确定", null);
                outdialog.create().show();
            }
        });
    }

    /**
     * The ticket area and price become visible only when isSaleTicket is the string "true";
     * otherwise they keep their layout visibility. A missing isSaleTicket throws on equals.
     * Example: a price of "80" shows as 票价:80元起.
     */
    private void initScenicDetail() {
        //判断是否售票
        if (senicData.getString("isSaleTicket").equals("true")) {
            senic_ticket.setVisibility(View.VISIBLE);
            senic_title_price.setVisibility(View.VISIBLE);
            senic_title_price.setText("票价:" + senicData.getString("price") + "元起");
        }

        titleLabel.setText(senicData.getString("senicName"));
        addressLabel.setText(senicData.getString("detailedAddress"));
        // The distance text is computed by CYWXTools from the area's lat and lon.
        distanceLabel.setText(CYWXTools.getDistanceFromMyocation(
                senicData.getDouble("lat"), senicData.getDouble("lon")));

        WifiApplication.getInstance().display(senicData.getString("senicPreview"), titleImageView);

        // Only a bare <body> tag is replaced to add the gray background; a body tag that has
        // attributes does not match and stays unchanged.
        String htmlStr = senicData.getString("detaileContent").replace("<body>", "<body style=\"background:#e0e0e0\">");
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Color 0 and alpha 0 make the WebView's own background transparent.
        webView.setBackgroundColor(0);
        webView.getBackground().setAlpha(0);
        webView.getSettings().setDomStorageEnabled(true);
        // The HTML is loaded with a UTF-8 encoding and no base URL.
        webView.loadDataWithBaseURL(null, htmlStr, "text/html", "UTF-8", null);
    }
}
