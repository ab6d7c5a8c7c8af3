/*
 * Shows the goods chosen for an order with plus and minus buttons that edit each entry's selected
 * count in place. After every change the list is redrawn and an empty message with what = 1 is
 * sent to the handler, so the owning screen can recompute from the same list. The count has a
 * floor of 1, so rows are never removed here.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.entity.MakeOrderGoodsListDataSet;

import java.util.List;

public class MakeOrderGoodsListAdapter extends BaseAdapter {
    /**
     * Kept by reference, so count changes made by the buttons are visible in the caller's list.
     */
    private List<MakeOrderGoodsListDataSet> dataList;
    private LayoutInflater inflater;
    /**
     * Reassigned on every getView call; the listeners capture the entry instead of reading this
     * field.
     */
    private ViewHolder holder;
    private Handler handler;

    public MakeOrderGoodsListAdapter(Context context, List<MakeOrderGoodsListDataSet> dataList, Handler handler){
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The entry is captured once per bind, so both listeners below edit this object directly
        // rather than looking it up again by position.
        final MakeOrderGoodsListDataSet makeOrderGoodsListDataSet = dataList.get(position);

        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_make_order_goods_item,null);
            holder.textView_goodsName = (TextView)convertView.findViewById(R.id.textView_goodsName);
            holder.textView_salePrice = (TextView)convertView.findViewById(R.id.textView_salePrice);
            holder.imageView_addCount = (ImageView)convertView.findViewById(R.id.imageView_addCount);
            holder.textView_selectedCount = (TextView)convertView.findViewById(R.id.textView_selectedCount);
            holder.imageView_subCount = (ImageView)convertView.findViewById(R.id.imageView_subCount);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.textView_goodsName.setText(makeOrderGoodsListDataSet.getGoodsName());
        holder.textView_salePrice.setText("¥" + makeOrderGoodsListDataSet.getSalePrice());
        holder.textView_selectedCount.setText(makeOrderGoodsListDataSet.getSelectedCount() + "");

        holder.imageView_addCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeOrderGoodsListDataSet.setSelectedCount(makeOrderGoodsListDataSet.getSelectedCount() + 1);
                MakeOrderGoodsListAdapter.this.notifyDataSetChanged();
                // The message carries only what = 1; the receiver has to read the counts from the
                // list itself.
                MakeOrderGoodsListAdapter.this.handler.sendEmptyMessage(1);
            }
        });

        holder.imageView_subCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clamps at one: 3 becomes 2, 2 becomes 1, and 1 would give 0, which is <= 1, so
                // it stays 1.
                makeOrderGoodsListDataSet.setSelectedCount(makeOrderGoodsListDataSet.getSelectedCount() - 1 <= 1 ? 1 : makeOrderGoodsListDataSet.getSelectedCount() - 1);
                MakeOrderGoodsListAdapter.this.notifyDataSetChanged();
                MakeOrderGoodsListAdapter.this.handler.sendEmptyMessage(1);
            }
        });

        return convertView;
    }

    class ViewHolder{
        TextView textView_goodsName;        //商品名称
        TextView textView_salePrice;        //商品单价
        ImageView imageView_addCount;       //增加一个
        TextView textView_selectedCount;    //商品数量
        ImageView imageView_subCount;       //减少一个
    }
}
