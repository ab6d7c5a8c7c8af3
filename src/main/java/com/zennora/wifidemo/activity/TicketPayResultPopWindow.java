/*
 * Full-screen popup shown after a ticket payment. The constructor reads the result code and
 * message from the given bundle. Tapping either the success or the fail label dismisses the popup
 * and opens TicketPaySuccessActivity when the code is 0, or TicketPayFailActivity otherwise. The
 * new screen receives the order id with orderType "ticket", and the host activity is then
 * finished. The background is also registered for taps, but onClick has no case for it.
 */
package com.zennora.wifidemo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennora.wifidemo.R;

/**
 * 门票支付的弹窗
 */
public class TicketPayResultPopWindow extends PopupWindow implements View.OnClickListener {

    private static final String TAG = "SenicPopWindow";

    private final View contentView;

    TextView ticketPayResultFail;
    TextView ticketPayResultSuccess;
    RelativeLayout ticketPayResultBg;
    /**
     * Taken from the bundle's "code" int; Bundle.getInt returns 0 when the key is missing, which
     * routes to the success screen.
     */
    private final int payCode;
    private final String msg;
    private String orderId;

    /**
     * Declared as Context but always assigned the Activity passed to the constructor, which the
     * cast in showPayResult depends on.
     */
    private Context context;

    public TicketPayResultPopWindow(Activity context, Bundle bundle, String orderId) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.orderId = orderId;
        contentView = inflater.inflate(
                R.layout.ticket_pay_result_pop, null);
        ticketPayResultBg = (RelativeLayout) contentView.findViewById(R.id.ticket_pay_result_bg);
        ticketPayResultFail = (TextView) contentView.findViewById(R.id.ticket_pay_result_fail);
        ticketPayResultSuccess = (TextView) contentView.findViewById(R.id.ticket_pay_result_success);
        // Registered like the two labels, but onClick has no case for this id, so a tap on the
        // background does nothing.
        ticketPayResultBg.setOnClickListener(this);
        ticketPayResultFail.setOnClickListener(this);
        ticketPayResultSuccess.setOnClickListener(this);

        payCode = bundle.getInt("code");
        msg = bundle.getString("msg");

        this.context = context;

        // 设置弹出窗体的View
        this.setContentView(contentView);
        int margin = 100;
        // 分析屏幕高度情况
        int screenHeight = context.getWindowManager().getDefaultDisplay()
                .getHeight();
        int screenWidth = context.getWindowManager().getDefaultDisplay()
                .getWidth();
        // MATCH_PARENT in both directions makes the popup as large as the parent window, so
        // showing it at Gravity.BOTTOM with zero offsets covers the whole screen.
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setWidth(LayoutParams.MATCH_PARENT);
        // Being focusable lets the popup take key events, so the back key dismisses it instead of
        // going to the activity.
        this.setFocusable(true);

        // 全部消失
        this.setOutsideTouchable(true);

        this.update();
    }

    /**
     * Works as a toggle: a call while the popup is showing dismisses it instead of showing it a
     * second time.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else {
            this.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both labels call the same method; which screen opens depends only on payCode, not on
            // which label was tapped.
            case R.id.ticket_pay_result_success:
                showPayResult();
                break;
            case R.id.ticket_pay_result_fail:
                showPayResult();
                break;
        }
    }

    private void showPayResult() {
        Activity activity = (Activity) context;
        Intent intent = null;
        if(payCode==0){
            intent = new Intent(activity, TicketPaySuccessActivity.class);
        }else{
            intent = new Intent(activity, TicketPayFailActivity.class);
        }
        // 封装数据
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        bundle.putString("orderType", "ticket");
        intent.putExtras(bundle);
        // Dismissed before the next screen starts and the host finishes, so the popup does not
        // stay attached to a window that is being destroyed.
        this.dismiss();
        activity.startActivity(intent);
        activity.finish();
    }
}
