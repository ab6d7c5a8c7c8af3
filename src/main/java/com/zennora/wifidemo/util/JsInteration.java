/*
 * Bridge whose annotated methods are called from a WebView page's JavaScript. The getters build a
 * "javascript:" callback URL and post it to the Handler with what 101, so loadUrl runs on the
 * handler's looper rather than on the bridge thread. Other methods open activities, the dialer or
 * a popup, passing their arguments as Bundle extras. For payment, wxPay registers a
 * PayCallBackReceiver for "WXPay" broadcasts, which reports the result code to the page.
 * openPayResult then unregisters that receiver and broadcasts "FinishAfterBuy".
 */
package com.zennora.wifidemo.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.zennora.wifidemo.CommonTask.WXPayTask;
import com.zennora.wifidemo.CommonTools.CYWXTools;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.BNDemoGuideActivity;
import com.zennora.wifidemo.activity.HotelOrderQrPopWindow;
import com.zennora.wifidemo.activity.SenicDetailActivity;
import com.zennora.wifidemo.activity.SenicTicketsActivity;
import com.zennora.wifidemo.activity.TicketPayFailActivity;
import com.zennora.wifidemo.activity.TicketPaySuccessActivity;
import com.zennora.wifidemo.activity.TicketRefundActivity;
import com.zennora.wifidemo.activity.WebWindowActivity;
import com.zennora.wifidemo.model.TelePhoneInfo;

import java.util.ArrayList;
import java.util.List;

public class JsInteration {

    private FragmentActivity mContext;
    private static String TAG = JsInteration.class.getSimpleName();
    private final WebView webView;
    /**
     * Replaced on every wxPay call; openPayResult unregisters whichever receiver was stored last.
     */
    private PayCallBackReceiver payCallBackReceiver;


    /**
     * 构造
     */
    public JsInteration(FragmentActivity context, WebView webView) {
        mContext = context;
        this.webView = webView;
    }

    @JavascriptInterface
    public void getLocation() {
        // Double.parseDouble throws on a null or non-numeric stored coordinate; for "30.5" and
        // "114.3" the script is nativeGetLocationCallback(30.5,114.3).
        double lat = Double.parseDouble(WifiApplication.getmCurrLocal_Lat());
        double lon = Double.parseDouble(WifiApplication.getmCurrLocal_Lng());
        String js = "javascript:nativeGetLocationCallback(" + lat + "," + lon + ")";
        Log.d(TAG, js);
        Message message = new Message();
        message.obj = js;
        // 101 is the only what value the Handler acts on; any other value is dropped.
        message.what = 101;
        handler.sendMessage(message);
    }

    @JavascriptInterface
    public void getUserId() {
        String userId = WifiApplication.getInstance().getUserId_2();
        // The id is inserted without quotes, so the page receives it as a bare literal, unlike
        // getServerAddress, which quotes its value.
        String js = "javascript:nativeGetUserIdCallback(" + userId + ")";
        Log.d(TAG, js);
        Message message = new Message();
        message.obj = js;
        message.what = 101;
        handler.sendMessage(message);
    }

    @JavascriptInterface
    public void getServerAddress() {
        // Single quotes make the host arrive in JavaScript as a string.
        String js = "javascript:nativeGetServerAddressCallback('" + UrlUtil.host + "')";
        Log.d(TAG, js);
        Message message = new Message();
        message.obj = js;
        message.what = 101;
        handler.sendMessage(message);
    }

    @JavascriptInterface
    public void openCall(String mobileNum) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mobileNum, null));
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void openWindow(String url, String title) {
        Intent intent = new Intent(mContext, WebWindowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", "file:///android_asset/" + url);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void navigate(String lat, String lon, String hotelName, String hotelImage) {
        // When navigation is not initialised, the call does nothing and gives the page no
        // feedback.
        if (BaiduNaviManager.isNaviInited()) {
            Intent intent = new Intent();
            intent.setAction("HOTEL_NAVIGATION");
            Bundle bundle = new Bundle();
            bundle.putString("lat", lat);
            bundle.putString("lon", lon);
            bundle.putString("hotelName", hotelName);
            bundle.putString("hotelImage", hotelImage);
            intent.putExtras(bundle);
            mContext.sendBroadcast(intent);
            // The activity finishes right after the broadcast, so the receiver of
            // "HOTEL_NAVIGATION" must handle the navigation itself.
            mContext.finish();
        }
    }

    //===========================================================
//  百度导航
    private void routeplanToNavi(BNRoutePlanNode.CoordinateType coType, double lat, double lon) {
        // Only BD09LL builds both nodes; every other coordinate type leaves them null, so the
        // check below skips launching.
        BNRoutePlanNode sNode = null;
        BNRoutePlanNode eNode = null;
        switch (coType) {
            case GCJ02: {
                break;
            }
            case WGS84: {
                break;
            }
            case BD09_MC:
                break;
            case BD09LL: {
                // The constructor takes longitude before latitude, the same order used for the end
                // node.
                sNode = new BNRoutePlanNode(Double.parseDouble(WifiApplication.getmCurrLocal_Lng()), Double.parseDouble(WifiApplication.getmCurrLocal_Lat()), "我的位置", null, coType);
                eNode = new BNRoutePlanNode(lon, lat, "", null, coType);
                break;
            }
            default:
                break;
        }

        if (sNode != null && eNode != null) {
            List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
            list.add(sNode);
            list.add(eNode);
            Activity activity = mContext;
            // The listener keeps the start node so onJumpToNavigator can hand it to the guide
            // activity.
            BaiduNaviManager.getInstance().launchNavigator(activity, list, 1, true, new DemoRoutePlanListener(sNode));
        }
    }

    @JavascriptInterface
    public void wxPay(String flowCode) {

        // Only the phone's IP from this info is used, as an argument to WXPayTask.
        TelePhoneInfo phoneInfo = AppUtil.getPhoneInfo(WifiApplication.getInstance(), "");
        payCallBackReceiver = new PayCallBackReceiver();
        // A registration failure is only logged and payment still starts, in which case no result
        // callback reaches the page.
        try {
            mContext.registerReceiver(payCallBackReceiver, new IntentFilter("WXPay"));
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        CYWXTools.log(TAG, "wxPay:" + flowCode);
        WXPayTask wxPayTask = new WXPayTask(mContext, flowCode, phoneInfo.getIp());
        wxPayTask.start();
    }

    public class PayCallBackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Bundle.getInt yields 0 when "code" is absent; a code of 0 produces
            // nativePayCallback(0).
            int code = intent.getExtras().getInt("code");
            String js = "javascript:nativePayCallback(" + code + ")";
            // The cast throws ClassCastException when the host is not a WebWindowActivity; it is
            // caught, so the callback is still delivered.
            try {
                ((WebWindowActivity) mContext).setShouldReload(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            webView.loadUrl(js);
        }
    }

    @JavascriptInterface
    public void ticketQR(String flowCode) {
        Intent intent = new Intent(mContext, SenicTicketsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("flowCode", flowCode);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void ticketRefund(String flowCode) {
        Intent intent = new Intent(mContext, TicketRefundActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("flowCode", flowCode);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void senicDetail(String senicId) {
        Intent intent = new Intent(mContext, SenicDetailActivity.class);
        Bundle bundle = new Bundle();
        // Integer.valueOf throws NumberFormatException for a non-numeric id, and no activity
        // opens.
        bundle.putInt("senicId", Integer.valueOf(senicId));
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void hotelOrderQR(String flowCode, String userName, String mobile) {
        HotelOrderQrPopWindow hotelOrderQrPopWindow = new HotelOrderQrPopWindow(mContext, flowCode, userName, mobile);
        // The popup is anchored to the root of the activity's decor view.
        hotelOrderQrPopWindow.showPopupWindow(mContext.getWindow().getDecorView().getRootView());
    }

    @JavascriptInterface
    public void openPayResult(int payCode, String orderId, String orderType) {
        // 0 means success; any other code opens the failure page with the same extras.
        if (payCode == 0) {
            Intent intent = new Intent(mContext, TicketPaySuccessActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("orderId", orderId);
            bundle.putString("orderType", orderType);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, TicketPayFailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("orderId", orderId);
            bundle.putString("orderType", orderType);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }

        // The field is not cleared after unregistering, so a second call without a new wxPay
        // throws IllegalArgumentException, which this catch absorbs.
        try {
            if (payCallBackReceiver != null) {
                mContext.unregisterReceiver(payCallBackReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Broadcast whatever the payment outcome, after the result page has been started.
        Intent intent = new Intent();
        intent.setAction("FinishAfterBuy");
        mContext.sendBroadcast(intent);
    }

    public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        /**
         * Held only to be passed as a Serializable extra to BNDemoGuideActivity.
         */
        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            Intent intent = new Intent(mContext, BNDemoGuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("routePlanNode", mBNRoutePlanNode);
            intent.putExtras(bundle);
            mContext.startActivity(intent);

        }

        @Override
        public void onRoutePlanFailed() {
            Toast.makeText(mContext, "算路失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs JsInteration, and
     * that is where loadUrl runs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    webView.loadUrl((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
}
