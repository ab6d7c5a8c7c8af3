/*
 * Full-screen popup showing an order's number and guest with a QR code built from them. The
 * constructor does all the work, including encoding the QR bitmap, so each new instance pays for
 * the QR generation. showPopupWindow toggles between showing and hiding the popup.
 */
package com.zennora.wifidemo.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.zennora.wifidemo.CommonTools.CYWXTools;
import com.zennora.wifidemo.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 酒店订单的入住二维码弹窗：二维码内容为订单号和入住人，到店出示给酒店扫描
 */
public class HotelOrderQrPopWindow extends PopupWindow {

    private View contentView;
    private ImageView imageView_qrCode;

    public HotelOrderQrPopWindow(Activity context, String flowCode, String userName, String mobile) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popwindow_hotel_order_qr, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Giving the popup a background lets it handle outside touches and the back key for
        // dismissal.
        setBackgroundDrawable(new BitmapDrawable());

        ((TextView) contentView.findViewById(R.id.textView_flowCode)).setText("订单号：" + flowCode);
        ((TextView) contentView.findViewById(R.id.textView_guest)).setText("入住人：" + userName + "  " + mobile);
        imageView_qrCode = (ImageView) contentView.findViewById(R.id.imageView_qrCode);

        // 点击背景关闭
        ((LinearLayout) contentView.findViewById(R.id.linearLayout_background)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The QR payload is this map, with actionType "hotelOrder" plus flowCode, userName and
        // mobile, handed to CYWXTools.qr_code as is.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("actionType", "hotelOrder");
        map.put("flowCode", flowCode);
        map.put("userName", userName);
        map.put("mobile", mobile);
        // On a WriterException the stack trace is printed and the image view keeps its layout
        // content; the popup still opens with its text lines.
        try {
            Bitmap bm = CYWXTools.qr_code(map);
            imageView_qrCode.setImageBitmap(bm);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示popupWindow
     */
    public void showPopupWindow(View parent) {
        // Acts as a toggle: calling this while the popup is shown dismisses it instead of showing
        // it again at the screen centre.
        if (!this.isShowing()) {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        } else {
            this.dismiss();
        }
    }
}
