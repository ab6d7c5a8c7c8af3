/*
 * Shows one order's details from an OrderInfo and an optional GoodsInfo passed as serializable
 * intent extras, and lets the user pay for or delete that order. The lifecycle hooks inflate and
 * bind the views, read the extras and call drawView, then wire the pay and delete buttons. Paying
 * goes through BaseNetworkAction, while deleting builds an AES-encrypted, MD5-signed request
 * itself. Both report back only by posting Messages to myHandler, which shows toasts, redraws
 * after a payment or closes the screen after a delete. orderInfo is shared state: the handler
 * changes its state to "1" and redraws from it.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.model.GoodsInfo;
import com.zennora.wifidemo.model.OrderInfo;
import com.zennora.wifidemo.model.ResultBean;
import com.zennora.wifidemo.util.AESUtil;
import com.zennora.wifidemo.util.AbLogUtil;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.JsonUtil;
import com.zennora.wifidemo.util.MD5Util;
import com.zennora.wifidemo.util.StringUtil;
import com.zennora.wifidemo.util.TimeUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.util.http.HttpClientUtils;
import com.zennora.wifidemo.util.http.ResponseHandlerInterface;
import com.zennora.wifidemo.view.listview.widget.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;

import com.loopj.android.http.RequestParams;

/**
 * 类描述：订单详情页面
 */

public class OrderDetailActivity extends TitleActivity {
    private static final String TAG = "OrderDetailActivity";

    /**
     * Goods shown in the product block; may be null, in which case drawView hides that block.
     */
    private GoodsInfo goodsInfo;
    /**
     * Order being shown; payOrder reads its id, and myHandler changes its state after a successful
     * payment before redrawing.
     */
    private OrderInfo orderInfo;
    /**
     * Set in initView and used by myHandler for its toasts.
     */
    private Context context;
    /**
     * Copied from orderInfo in initData only when an order extra was present; the delete button
     * sends this value.
     */
    private String orderId;

    private LinearLayout order_detail_status_view;
    private ImageView order_detail_status_image_view;
    private TextView order_detail_status_text_view;
    private RelativeLayout order_detail_wuliu;
    private RelativeLayout order_detail_alipay;
    private RelativeLayout order_detail_order_address;
    /**
     * Payment section holding the pay button, made visible by showOrderType only for state 0.
     */
    private RelativeLayout order_detail_pay;
    private RelativeLayout order_detail_good_info_view;


    /*物流信息*/
    private TextView order_detail_wuliu_text;

    private TextView order_detail_alipay_id_text;

    private TextView order_detail_alipay_user_text;

    /*收货人信息*/
    private TextView order_detail_no_order_address_shouhuoren;

    private TextView order_detail_no_order_address_shouhuo_mobile;

    private TextView order_detail_no_order_address_shouhuo_address;


    private TextView order_detail_liuyan_text_view;


    /*商品信息*/
    private ImageView order_detail_img;
    private TextView order_detail_name;
    private TextView order_detail_sub_title;
    private TextView order_detail_price;
    private TextView order_detail_amount;

    private Button order_detail_pay_btn;

    @Override
    protected void findViewId() {
        // The layout is inflated and passed to addView first; every findViewById below looks up an
        // id from this layout.
        addView(View.inflate(this, R.layout.activity_orderdetailmain, null));
        order_detail_status_view = (LinearLayout) findViewById(R.id.order_detail_status_view);
        order_detail_status_image_view = (ImageView) findViewById(R.id.order_detail_status_image_view);
        order_detail_status_text_view = (TextView) findViewById(R.id.order_detail_status_text_view);
        order_detail_wuliu = (RelativeLayout) findViewById(R.id.order_detail_wuliu);
        order_detail_alipay = (RelativeLayout) findViewById(R.id.order_detail_alipay);
        order_detail_order_address = (RelativeLayout) findViewById(R.id.order_detail_order_address);
        order_detail_pay = (RelativeLayout) findViewById(R.id.order_detail_pay);
        order_detail_good_info_view = (RelativeLayout) findViewById(R.id.order_detail_good_info_view);

        order_detail_wuliu_text = (TextView) findViewById(R.id.order_detail_wuliu_text);
        order_detail_alipay_id_text = (TextView) findViewById(R.id.order_detail_alipay_id_text);
        order_detail_alipay_user_text = (TextView) findViewById(R.id.order_detail_alipay_user_text);

        order_detail_no_order_address_shouhuoren = (TextView) findViewById(R.id.order_detail_no_order_address_shouhuoren);
        order_detail_no_order_address_shouhuo_mobile = (TextView) findViewById(R.id.order_detail_no_order_address_shouhuo_mobile);
        order_detail_no_order_address_shouhuo_address = (TextView) findViewById(R.id.order_detail_no_order_address_shouhuo_address);

        order_detail_liuyan_text_view = (TextView) findViewById(R.id.order_detail_liuyan_text_view);

        order_detail_img = (ImageView) findViewById(R.id.order_detail_img);
        order_detail_name = (TextView) findViewById(R.id.order_detail_name);
        order_detail_sub_title = (TextView) findViewById(R.id.order_detail_sub_title);
        order_detail_price = (TextView) findViewById(R.id.order_detail_price);
        order_detail_amount = (TextView) findViewById(R.id.order_detail_amount);


        order_detail_pay_btn = (Button) findViewById(R.id.order_detail_pay_btn);

    }

    @Override
    protected void initView() {
        setTitle("订单详情");
        ivLeft.setVisibility(View.VISIBLE);
        context = this;
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // Both extras are read by key; goods may be absent, while a missing order leaves the
        // screen undrawn and orderId null.
        orderInfo = (OrderInfo) bundle.getSerializable("order");
        goodsInfo = (GoodsInfo) bundle.getSerializable("goods");

        if (orderInfo != null) {
            orderId = orderInfo.getOrderId();
            drawView(goodsInfo,orderInfo);
        }
    }

    @Override
    protected void setListener() {
        order_detail_pay_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The negative button carries the confirm label and starts payment; the positive
                // button carries the cancel label with a null listener, so it starts nothing.
                CustomDialog.Builder dialog = new CustomDialog.Builder(OrderDetailActivity.this);
                dialog.setTitle("确定支付吗？");
                dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        //调用支付接口，结果通过消息通知刷新界面
                        payOrder();
                    }

                });
                dialog.setPositiveButton("取消", null);
                dialog.create().show();
            }
        });
        findViewById(R.id.order_detail_delete_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Deletion starts at once, with no confirmation dialog, and sends whatever orderId
                // initData stored.
                doCancle(orderId);
            }
        });
    }


    /**
     * Created without a Looper, so it handles messages on the thread that constructs the activity;
     * both network paths reach the views only through it. what 10 means paid, 11 failed, 13
     * deleted.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    ToastUtil.showToast(context, "订单支付成功");
                    // Marks the order as in progress locally, so the redraw switches the banner to
                    // case 1 and hides the payment section; nothing is fetched again.
                    orderInfo.setState("1");
                    drawView(goodsInfo,orderInfo);
                    break;

                case 11:
                    // Only payOrder's onFail puts an Integer here; the String objects sent by
                    // doCancle and by its failure callback become -1 and reach the default branch.
                    Integer state = (msg.obj instanceof Integer) ? (Integer)msg.obj : -1;
                    switch (state){
                        // Each branch shows the same toast text; the codes are told apart only
                        // here.
                        case 14014:{
                            ToastUtil.showToast(context, "数据传输错误");
                            break;
                        }
                        case 11008:{
                            ToastUtil.showToast(context, "数据传输错误");
                            msg.obj = "参数传递错误！";
                            break;
                        }

                        default:{
                            ToastUtil.showToast(context, "数据传输错误");

                        }
                    }
                    break;

                case 13:
                    ToastUtil.showToast(context, "订单已删除");
                    // Closes the screen because the order it shows has been deleted.
                    finish();
                    break;

                default:
                    break;
            }
        }

        ;
    };

    /**
     * Builds the request by hand: the payload is wrapped as {data:...}, AES-encrypted with a seed
     * made from a timestamp plus the payload length, signed with MD5, and posted with the
     * timestamp and length so the receiver can rebuild the same seed.
     */
    private void doCancle(String Id) {
        RequestParams params = new RequestParams();
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId", Id);

        String jsonStr = "{data:" + JsonUtil.getJson(map) + "}";
        Log.d(TAG,"================"+jsonStr);
        // Local milliseconds plus the long parsed from the application's getTime(); a non-numeric
        // string there throws NumberFormatException.
        Long time = TimeUtil.getCurrentTimeMillis() + Long.parseLong(WifiApplication.getInstance().getTime());
        // Numeric addition, then stringified: with time 1700 and a 25-character payload the seed
        // is "1725", not "170025".
        String keySeed = String.valueOf(time + jsonStr.length());
        String data = AESUtil.encode(jsonStr, keySeed);
        // Here time + data is string concatenation, so the signature covers the decimal timestamp
        // followed by the ciphertext.
        String key = MD5Util.MD5(time + data);
        try {
            // URL-encoding runs after the MD5, so the signature is over the raw ciphertext; if
            // UTF-8 were unsupported the raw ciphertext would be sent.
            data = URLEncoder.encode(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("data", data);
        params.put("time", String.valueOf(time));
        params.put("key", key);
        // dl is the plaintext JSON length, the second half of the key seed.
        params.put("dl", String.valueOf(jsonStr.length()));

        HttpClientUtils.post(UrlUtil.deleteOrder, params, new ResponseHandlerInterface() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(OrderDetailActivity.this, 0, "数据加载中...");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.d(TAG, "服务器端返回的数据为：" + content);
                ResultBean result = JSON.parseObject(content, ResultBean.class);
                // These locals shadow the request's time and keySeed; the reply is decrypted with
                // a seed rebuilt from the server's own time and dl, summed the same way.
                long time = result.getTime();
                int len = result.getDl();
                String keySeed = String.valueOf(len + time);
                int state = result.getState();
                Message msg = new Message();
                // Only state 0 counts as a successful delete; every other code sends what 11 with
                // a String message, which myHandler's Integer check turns into -1.
                switch (state) {
                    case 0:
                        String data = result.getData();
                        String jsonStr = AESUtil.decode(data, keySeed);
                        // The decrypted data field is only logged; reaching this branch is what
                        // triggers the deleted message.
                        String resultJson = JSON.parseObject(jsonStr).getString("data");
                        AbLogUtil.d(TAG,"最终解析数据为：" + resultJson);
                        msg.what = 13;
                        myHandler.sendMessage(msg);
                        break;
                    case 11008:
                        msg.what = 11;
                        msg.obj = "参数传递错误！";
                        myHandler.sendMessage(msg);
                        break;
                    case 14014:
                        msg.what = 11;
                        msg.obj = "您的余额不足！";
                        myHandler.sendMessage(msg);
                        break;
                    case 14016:
                        msg.what = 11;
                        msg.obj = "库存不足！";
                        myHandler.sendMessage(msg);
                        break;
                    case 14018:
                        msg.what = 11;
                        msg.obj = "您的积分不足！";
                        myHandler.sendMessage(msg);
                        break;
                    default:
                        msg.what = 11;
                        msg.obj = "支付异常，请稍后再试！";
                        myHandler.sendMessage(msg);
                        break;

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // The progress dialog is removed here as well as in onFinish.
                DialogUtil.removeDialog(OrderDetailActivity.this);
                Message msg = new Message();
                msg.what = 11;
                msg.obj = content;
                myHandler.sendMessage(msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.removeDialog(OrderDetailActivity.this);
            }
        });
    }


    /*绘制订单详情*/
    private void drawView(GoodsInfo goodsInfo, OrderInfo orderInfo) {
        //1.订单类型
        showOrderType(Integer.parseInt(orderInfo.getState()));

        //2.商品信息
        if (goodsInfo != null){
            // Goods fields fill the product block; without a GoodsInfo the block is hidden, but
            // the order amount below is still shown.
            WifiApplication.getInstance().display(goodsInfo.getIconUrl(), order_detail_img);
            order_detail_name.setText(goodsInfo.getGoodsName());
            order_detail_sub_title.setText(goodsInfo.getSubTitle());
            order_detail_price.setText("￥" + goodsInfo.getSalePrice());
        }else {
            order_detail_good_info_view.setVisibility(View.GONE);
        }
        // The amount string is parsed as a double, and "#.00" prints exactly two decimals with an
        // optional integer part: 12.5 becomes ￥12.50, 0.5 becomes ￥.50.
        double amount = Double.valueOf(orderInfo.getAmount());
        DecimalFormat df = new DecimalFormat("#.00");
        order_detail_amount.setText("￥" + df.format(amount));

        //3.订单地址信息
        if (StringUtil.isNullOrEmpty(orderInfo.getAddress())){
            // Each section is hidden when its key field is null or empty and set visible
            // otherwise, so a redraw from myHandler resets every one.
            order_detail_order_address.setVisibility(View.GONE);
        }else {
            order_detail_order_address.setVisibility(View.VISIBLE);
            order_detail_no_order_address_shouhuoren.setText("收货人：" + orderInfo.getCname());
            order_detail_no_order_address_shouhuo_mobile.setText(orderInfo.getTel());
            order_detail_no_order_address_shouhuo_address.setText("收货地址：" + orderInfo.getAddress());
        }

        //5.支付宝信息
        if (StringUtil.isNullOrEmpty(orderInfo.getZhiFuBaoId())){
            order_detail_alipay.setVisibility(View.GONE);
        }else {
            order_detail_alipay.setVisibility(View.VISIBLE);
            order_detail_alipay_id_text.setText(orderInfo.getZhiFuBaoId());
            order_detail_alipay_user_text.setText(orderInfo.getZhiFuBaoOwner());
        }

        //4.物流信息
        if (StringUtil.isNullOrEmpty(orderInfo.getLogisticsCode())){
            order_detail_wuliu.setVisibility(View.GONE);
        }else {
            order_detail_wuliu.setVisibility(View.VISIBLE);
            // Rendered as 【company】:  code, with two spaces after the colon.
            order_detail_wuliu_text.setText("【" + orderInfo.getLogisticsCompany() + "】:  " + orderInfo.getLogisticsCode());
        }

        //6.留言信息
        if (!StringUtil.isNullOrEmpty(orderInfo.getRemarks())){
            order_detail_liuyan_text_view.setText(orderInfo.getRemarks());
        }else{
            // An empty remark shows 无 rather than keeping the previous text.
            order_detail_liuyan_text_view.setText("无");
        }

    }

    /**
     * 决定订单状态，以及待付款等是否显示
     *
     * @param type 订单状态
     */
    private void showOrderType(int type) {
        // States other than 0, 1 and 5 match no case and leave the banner and payment section as
        // the layout or an earlier draw left them.
        switch (type) {
            case 1: {
                order_detail_status_view.setBackgroundColor(getResources().getColor(R.color.order_detail_doing));
                order_detail_status_image_view.setBackground(getResources().getDrawable(R.drawable.order_detail_doing));
                order_detail_status_text_view.setText("正在处理");
                // Hiding the payment section is what removes the pay button after myHandler sets
                // state 1.
                order_detail_pay.setVisibility(View.GONE);
                break;
            }
            case 5: {
                order_detail_status_view.setBackgroundColor(getResources().getColor(R.color.order_detail_done));
                order_detail_status_image_view.setBackground(getResources().getDrawable(R.drawable.order_detail_done));
                order_detail_status_text_view.setText("交易成功");
                order_detail_pay.setVisibility(View.GONE);
                break;
            }
            case 0: {
                order_detail_status_view.setBackgroundColor(getResources().getColor(R.color.order_detail_paying));
                order_detail_status_image_view.setBackground(getResources().getDrawable(R.drawable.order_detail_paying));
                order_detail_status_text_view.setText("待付款");
                // Only the unpaid state shows the payment section with the pay button.
                order_detail_pay.setVisibility(View.VISIBLE);
                break;
            }
        }

    }

    /*支付订单*/
    private void payOrder(){
        // Unlike doCancle, this hands a plain map, URL, tag and dialog flag to BaseNetworkAction
        // and does no encryption or signing itself.
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId",orderInfo.getOrderId());
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = true;
        // Results come back only through onSuccess and onFail below, each forwarded as a Message
        // to myHandler.
        baseNetworkAction.commonPostRequest(map, UrlUtil.orderPay,new BaseHandler(null) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Message message = new Message();
                // The JSON object is attached, but myHandler ignores it for what 10 and only
                // updates the state locally.
                message.obj = jsonObject;
                message.what = 10;
                myHandler.sendMessage(message);
            }

            @Override
            public void onFail(int state) {
                Message message = new Message();
                message.what = 11;
                // Boxed to Integer, so myHandler's instanceof check passes and the server state
                // selects a case.
                message.obj = state;
                myHandler.sendMessage(message);
            }
        });
    }

}
