/*
 * Fills goods rows from the inherited GoodsInfo list with name, crossed-out market price, sale
 * price with currency sign, subtitle, stock count and an icon loaded through the application
 * instance. Rows are inflated with getContext and reused through a ViewHolder tag. A reused holder
 * passes through resetViewHolder before rebinding. The windowManager and num fields are only held
 * and exposed through their accessors.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.model.GoodsInfo;

import java.util.List;

/**
 * 商品列表适配器
 */
public class GoodsListAdapter extends Adapter<GoodsInfo> {

    private WindowManager windowManager;
    /**
     * Starts at 1 and is read and written only through getNum and setNum.
     */
    private int num = 1;


    public GoodsListAdapter(Context context, List<GoodsInfo> list) {
        super(context, list);
    }

    @Override
    protected View ourView(int position, View convertView, ViewGroup parent) {
        final GoodsInfo goodsInfo = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.activity_goodsitem, null);
            holder = new ViewHolder();
            holder.tvIndexItemValue = ((TextView) convertView
                    .findViewById(R.id.goodsitem_name));
            holder.tvPrice = ((TextView) convertView
                    .findViewById(R.id.goodsitem_price));
            holder.ivIndexItemimg = ((RoundedImageView) convertView
                    .findViewById(R.id.goodsitem_img));
            holder.tvOldPirce = (TextView) convertView.findViewById(R.id.old_price_text_view);
            holder.tvDes = (TextView) convertView.findViewById(R.id.goodsitem_des);
            holder.tvYishou = (TextView) convertView.findViewById(R.id.goodsitem_yishou);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            resetViewHolder(holder);
        }
        holder.tvIndexItemValue.setText(goodsInfo.getGoodsName());
        // OR-ing the strike-through flag into the existing flags keeps the other paint flags and
        // makes repeating it on a recycled row harmless.
        holder.tvOldPirce.setPaintFlags(holder.tvOldPirce.getPaintFlags() |
                Paint.STRIKE_THRU_TEXT_FLAG);
        holder.tvOldPirce.setText(goodsInfo.getMarketPrice());
        WifiApplication.getInstance().display(goodsInfo.getIconUrl(),holder.ivIndexItemimg);
        holder.tvPrice.setText("￥"+goodsInfo.getSalePrice());
        holder.tvDes.setText(goodsInfo.getSubTitle());
        // Stock comes from the nested count object, so getMallGoodsCount must return an object for
        // every listed item; a stock of 8 shows as 库存8.
        holder.tvYishou.setText("库存" + goodsInfo.getMallGoodsCount().getStockCount());
        return convertView;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Replaces the context that later inflations in ourView use.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 重置ViewHolder上View的数据，防止复用时出现错误数据
     */
    protected void resetViewHolder(ViewHolder holder) {
        holder.tvIndexItemValue.setText(null);
        holder.tvPrice.setText(null);
        // Clearing the drawable removes the previous item's icon until the new one is displayed.
        holder.ivIndexItemimg.setImageDrawable(null);
    }

    private static class ViewHolder {
        private TextView tvIndexItemValue;
        private TextView tvPrice;
        private RoundedImageView ivIndexItemimg;
        private TextView tvOldPirce;
        private TextView tvDes;
        private TextView tvYishou;
    }
}
