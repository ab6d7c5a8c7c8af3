/*
 * Shows a list of specialty goods. Each row carries the icon, name, subtitle, remaining stock,
 * price per unit and postage of a SpecialtyGoodsDataSet. The icon is loaded through the
 * application's shared image loader. Row views are reused through a ViewHolder stored as each
 * row's tag.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.entity.SpecialtyGoodsDataSet;

import java.util.List;

/**
 * 特产商品列表的适配器
 */
public class SpecialtyGoodsListAdapter extends BaseAdapter{

    class ViewHolder{
        ImageView imageView_goodsIcon;//商品图标
        TextView textView_goodsName;//商品名称
        TextView textView_subTitle;//商品副标题
        TextView textView_stockCount;//商品剩余量
        TextView textView_salePrice;//商品售价
        TextView textView_postAge;//商品运费
    }

    private List<SpecialtyGoodsDataSet> dataList;
    private LayoutInflater inflater;
    /**
     * Reassigned on every getView call to the holder of the row being bound.
     */
    private ViewHolder holder;

    public SpecialtyGoodsListAdapter(Context context, List<SpecialtyGoodsDataSet> dataList){
        this.dataList=dataList;
        this.inflater=LayoutInflater.from(context);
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
        // The row index doubles as the item id, so ids stay stable only while the list is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpecialtyGoodsDataSet specialtyGoodsDataSet=dataList.get(position);
        // A new row inflates the item layout and caches its six views; a recycled one reuses the
        // holder from its tag.
        if(convertView==null){
            holder=new ViewHolder();
            convertView=inflater.inflate(R.layout.list_specialty_goods_item,null);
            holder.imageView_goodsIcon= (ImageView) convertView.findViewById(R.id.imageView_goodsIcon);
            holder.textView_goodsName= (TextView) convertView.findViewById(R.id.textView_goodsName);
            holder.textView_subTitle= (TextView) convertView.findViewById(R.id.textView_subTitle);
            holder.textView_stockCount= (TextView) convertView.findViewById(R.id.textView_stockCount);
            holder.textView_salePrice= (TextView) convertView.findViewById(R.id.textView_salePrice);
            holder.textView_postAge= (TextView) convertView.findViewById(R.id.textView_postAge);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        WifiApplication.getInstance().getImageLoader().displayImage(specialtyGoodsDataSet.getIconUrl(), holder.imageView_goodsIcon);
        holder.textView_goodsName.setText(specialtyGoodsDataSet.getGoodsName());
        holder.textView_subTitle.setText(specialtyGoodsDataSet.getSubTitle());
        // Stock comes from the item's nested MallGoodsCount object rather than from the item
        // itself.
        holder.textView_stockCount.setText("剩余库存："+specialtyGoodsDataSet.getMallGoodsCount().getStockCount());
        // Price and unit are joined with a slash, e.g. salePrice 12.5 and unit kg give "¥12.5/kg".
        holder.textView_salePrice.setText("¥"+specialtyGoodsDataSet.getSalePrice()+"/"+specialtyGoodsDataSet.getUnit());
        holder.textView_postAge.setText("运费：¥"+specialtyGoodsDataSet.getPostAge());
        return convertView;
    }

}
