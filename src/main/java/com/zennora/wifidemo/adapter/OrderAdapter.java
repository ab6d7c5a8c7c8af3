/*
 * Binds OrderInfo items to order rows through the Adapter base class. Each row shows the goods
 * name, flow code, price, icon and a state label derived from the numeric order state. Each row's
 * holder caches its view lookups on first inflate, and resetViewHolder clears recycled rows before
 * they are rebound. The action button appears only for the awaiting-payment and awaiting-receipt
 * states. Its click handler reads the state again and opens either the order detail screen or the
 * logistics screen, passing the order as a serializable extra.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.LogisticsDetailActivity;
import com.zennora.wifidemo.activity.OrderDetailActivity;
import com.zennora.wifidemo.model.OrderInfo;

import java.util.List;

public class OrderAdapter extends Adapter<OrderInfo> {

    /**
     * State codes compared with the int made from orderInfo.getState(); both the label switch in
     * ourView and the switch in the click handler depend on these exact values.
     */
    public final static int STATE_ADD = 0;// 待支付状态标记
    public final static int STATE_PAY = 1;// 正在处理状态标记
    public final static int STATE_SEND = 2;// 待收货状态标记
    public final static int STATE_RECEIPT = 3;// 待评价状态标记
    public final static int STATE_COMMENT = 4;// 已评价状态标记
    public final static int STATE_COMPLETE = 5;// 交易成功状态标记
    public final static int STATE_DEL = 6;// 取消状态标记

    /**
     * Caches the row's child views so recycled rows skip findViewById; it travels with the row as
     * its view tag.
     */
    private static class ViewHolder {
        private TextView stateTextView;
        private ImageView ivIndexItemimg;
        private TextView tvIndexItemValue;
        private Button btn_Order;
        private TextView tv_Price;
        private TextView tv_Number;
    }

    public OrderAdapter(Context context, List<OrderInfo> list) {
        super(context, list);
    }

    protected View ourView(int position, View convertView, ViewGroup parent) {

        final OrderInfo orderInfo = list.get(position);
        ViewHolder orderViewHolder = null;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.activity_orderitem,
                    null);

            orderViewHolder = new ViewHolder();
            orderViewHolder.tvIndexItemValue = (TextView) convertView
                    .findViewById(R.id.orderitem_title);
            orderViewHolder.tv_Number = (TextView) convertView
                    .findViewById(R.id.orderitem_number);
            orderViewHolder.tv_Price = (TextView) convertView
                    .findViewById(R.id.orderitem_price);
            orderViewHolder.ivIndexItemimg = (ImageView) convertView
                    .findViewById(R.id.orderitem_imgll);

            orderViewHolder.btn_Order = (Button) convertView
                    .findViewById(R.id.orderitem_btn);

            orderViewHolder.stateTextView = (TextView) convertView
                    .findViewById(R.id.orderitem_state_text_view);

            convertView.setTag(orderViewHolder);
        } else {
            orderViewHolder = (ViewHolder) convertView.getTag();
            // A recycled row still holds the previous order's text and icon; clearing them first
            // means an order without goods info shows blanks rather than another order's data.
            resetViewHolder(orderViewHolder);
        }

        // 设置数据
        if (orderInfo.getGoodsInfo() != null) {
            // Everything from here to the state label is set only when goods info exists.
            orderViewHolder.tvIndexItemValue.setText(orderInfo.getGoodsInfo()
                    .getGoodsName()); // 商品名
            orderViewHolder.tv_Number.setText(orderInfo.getFlowCode());
            orderViewHolder.tv_Price.setText("￥"
                    + orderInfo.getGoodsInfo().getSalePrice()); // 商品价格

            WifiApplication.getInstance().display(
                    orderInfo.getGoodsInfo().getIconUrl(),
                    orderViewHolder.ivIndexItemimg);

            // Example: state 2 gives the label 待收货 and shows the button as 物流详情; a value outside 0
            // to 6 matches no case, leaving an empty label with the button hidden.
            int state = Integer.valueOf(orderInfo.getState());
            String stateStr = "";
            // Hidden before the switch so a recycled row that last showed a pay or logistics
            // button loses it unless this order's state turns it on again.
            orderViewHolder.btn_Order.setVisibility(View.GONE);
            switch (state) {
            case STATE_ADD:
                stateStr = "待支付";
                orderViewHolder.btn_Order.setVisibility(View.VISIBLE);
                orderViewHolder.btn_Order.setText("立即支付");
                break;
            case STATE_PAY:
                stateStr = "正在处理";
                break;
            case STATE_SEND:
                stateStr = "待收货";
                orderViewHolder.btn_Order.setVisibility(View.VISIBLE);
                orderViewHolder.btn_Order.setText("物流详情");
                break;
            case STATE_RECEIPT:
                stateStr = "待评价";
                break;
            case STATE_COMMENT:
                stateStr = "已评价";
                break;
            case STATE_COMPLETE:
                stateStr = "交易成功";
                break;
            case STATE_DEL:
                stateStr = "取消";
                break;
            }
            orderViewHolder.stateTextView.setText(stateStr);
        }

        // A new listener is set on every bind, so the captured orderInfo always belongs to the
        // row's current position. The state is read again at click time, and only states 0 and 2
        // start an activity; other states do nothing.
        orderViewHolder.btn_Order.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int state = Integer.valueOf(orderInfo.getState());

                Intent intent = null;
                Bundle bundle = null;

                switch (state) {
                case STATE_ADD:
                    intent = new Intent(context, OrderDetailActivity.class);
                    bundle = new Bundle();
                    // The order detail screen receives both the order and its goods, under the
                    // keys order and goods.
                    bundle.putSerializable("order", orderInfo);
                    bundle.putSerializable("goods", orderInfo.getGoodsInfo());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    break;
                case STATE_SEND:
                    intent = new Intent();
                    bundle = new Bundle();
                    bundle.putSerializable("order", orderInfo);
                    intent.putExtras(bundle);
                    intent.setClass(context, LogisticsDetailActivity.class);
                    context.startActivity(intent);
                    break;
                }
            }
        });

        return convertView;
    }

    /**
     * Empties the text fields and icon of a recycled holder; button visibility and text are left
     * to the bind, which sets them on every pass.
     */
    protected void resetViewHolder(ViewHolder viewHolder) {
        viewHolder.tvIndexItemValue.setText(null); // 商品名
        viewHolder.tv_Number.setText(null);
        viewHolder.tv_Price.setText(null); // 商品价格

        viewHolder.ivIndexItemimg.setImageDrawable(null);
        viewHolder.stateTextView.setText(null);
    }
}
