/*
 * Shows the shops under the current hotspot, one row per ShopListDataSet with its image, name and
 * type. Rows reuse recycled views through a ViewHolder kept in the view's tag. Images load through
 * the application's shared image loader. A tap on a row reaches the supplied Handler as an
 * ITEM_CLICK message.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.entity.ShopListDataSet;
import com.zennora.wifidemo.util.AbAppConfig;

import java.util.List;

/**
 * 当前热点下的商家列表；点击一行向handler发送ITEM_CLICK，obj为该行的位置
 */
public class CurrentShopListAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so the caller's later changes show after
     * notifyDataSetChanged.
     */
    private List<ShopListDataSet> dataList;
    private LayoutInflater inflater;
    /**
     * Receives every row-click message, so it must be non-null before any row is tapped.
     */
    private Handler handler;

    public CurrentShopListAdapter(Context context, List<ShopListDataSet> list, Handler handler) {
        this.dataList = list;
        this.inflater = LayoutInflater.from(context);
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means nothing can be recycled, so the layout is inflated once and its child
        // views are looked up and cached in the tag. Later binds skip findViewById.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.list_current_shop_item, null);
            holder.imageView_supplyImg = (ImageView) view.findViewById(R.id.imageView_supplyImg);
            holder.textView_supplyName = (TextView) view.findViewById(R.id.textView_supplyName);
            holder.textView_supplyType = (TextView) view.findViewById(R.id.textView_supplyType);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ShopListDataSet shop = dataList.get(i);
        WifiApplication.getInstance().getImageLoader().displayImage(shop.getSupplyImg(), holder.imageView_supplyImg);
        holder.textView_supplyName.setText(shop.getSupplyName());
        holder.textView_supplyType.setText(shop.getSupplyType());
        // The listener is set again on every bind, so a recycled view reports its current position
        // and not the one it was first built for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                message.what = AbAppConfig.ITEM_CLICK;
                // The int position is autoboxed, so the receiver gets an Integer in obj.
                message.obj = i;
                handler.sendMessage(message);
            }
        });
        return view;
    }

    class ViewHolder {
        ImageView imageView_supplyImg;
        TextView textView_supplyName;
        TextView textView_supplyType;
    }
}
