/*
 * Shows the goods in a shopping cart, each row with icon, names, postage, price, selected count
 * and a selection mark, and lets the user change selection and quantity in place. Every change is
 * written straight into the ShoppingCartGoodsDataSet in dataList and then reported to the caller's
 * Handler as a Message. Selection changes use CHECK_SELECTED_SINGLE_NOTIFICATION and quantity
 * changes use UPDATE_SELECTED_COUNT_NOTIFICATION, so the activity can react. Quantity changes also
 * redraw the list through notifyDataSetChanged.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.activity.ShoppingCartActivity;
import com.zennora.wifidemo.entity.ShoppingCartGoodsDataSet;
import com.zennora.wifidemo.util.ImageLoader;

import java.util.List;

/**
 * 购物车列表的适配器
 */
public class ShoppingCartGoodsListAdapter extends BaseAdapter {

	private Context context;
	private List<ShoppingCartGoodsDataSet> dataList;
	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	/**
	 * Points at the holder of the row most recently bound; getView reassigns it on every call, so
	 * it only means something during a single getView.
	 */
	private ViewHolder holder;
	private Handler handler;
	/**
	 * Value fixed at construction and sent as the obj of selection messages; it is not the row
	 * index that getView receives.
	 */
	private int position;

	class ViewHolder{
		ImageView imageView_selected;
		ImageView imageView_goodsIcon;
		TextView textView_goodsName;
		TextView textView_goodsShortName;
		TextView textView_goodsPostAge;
		TextView textView_salePrice;
		LinearLayout linearLayout_subCount;
		TextView textView_selectedCount;
		LinearLayout linearLayout_addCount;
	}

	/**
	 * The handler receives every change message, and imageLoader loads each row's icon.
	 */
	public ShoppingCartGoodsListAdapter(Context context, List<ShoppingCartGoodsDataSet> dataList, ImageLoader imageLoader, Handler handler, int position){
		this.context=context;
		this.dataList=dataList;
		this.imageLoader=imageLoader;
		this.inflater=LayoutInflater.from(context);
		this.handler=handler;
		this.position=position;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.list_shopping_cart_goods_item,null);
			holder.imageView_selected= (ImageView) convertView.findViewById(R.id.imageView_selected);
			holder.imageView_goodsIcon= (ImageView) convertView.findViewById(R.id.imageView_goodsIcon);
			holder.textView_goodsName= (TextView) convertView.findViewById(R.id.textView_goodsName);
			holder.textView_goodsShortName= (TextView) convertView.findViewById(R.id.textView_goodsShortName);
			holder.textView_goodsPostAge= (TextView) convertView.findViewById(R.id.textView_goodsPostAge);
			holder.textView_salePrice= (TextView) convertView.findViewById(R.id.textView_salePrice);
			holder.linearLayout_subCount= (LinearLayout) convertView.findViewById(R.id.linearLayout_subCount);
			holder.textView_selectedCount= (TextView) convertView.findViewById(R.id.textView_selectedCount);
			holder.linearLayout_addCount= (LinearLayout) convertView.findViewById(R.id.linearLayout_addCount);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}

		imageLoader.displayImage(dataList.get(position).getGoodsIconUrl(), holder.imageView_goodsIcon);
		holder.textView_goodsName.setText(dataList.get(position).getGoodsName());
		holder.textView_goodsShortName.setText(dataList.get(position).getGoodsShortName());
		holder.textView_goodsPostAge.setText("运费：¥"+dataList.get(position).getPostAge());
		holder.textView_salePrice.setText("¥"+dataList.get(position).getSalePrice());
		holder.textView_selectedCount.setText(""+dataList.get(position).getSelectedCount());
		if(dataList.get(position).isSelected()){
			holder.imageView_selected.setImageResource(R.mipmap.selected_icon);
		}else{
			holder.imageView_selected.setImageResource(R.drawable.stroke_retangle_gray);
		}
		holder.imageView_selected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//当商品为未选中时，将这个商品改为选中状态
				if(!dataList.get(position).isSelected()){
					dataList.get(position).setSelected(true);
				}else{//当商品为选中时，将这个商品改为非选中状态
					dataList.get(position).setSelected(false);
				}
				Message msg=new Message();
				msg.what=ShoppingCartActivity.CHECK_SELECTED_SINGLE_NOTIFICATION;
				msg.obj=ShoppingCartGoodsListAdapter.this.position;
				// sendMessage queues the message on the handler's looper, so the receiver handles
				// it after this click returns.
				handler.sendMessage(msg);
			}
		});
		holder.linearLayout_subCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Decrements but never below 1. A count of 3 becomes 2, and 2 becomes 1 because
				// 2-1=1 passes the <=1 test. A count of 1 stays 1 because 0 also passes it.
				dataList.get(position).setSelectedCount(dataList.get(position).getSelectedCount()-1<=1?1:dataList.get(position).getSelectedCount()-1);
				// Redraws the rows so the new count is visible, then tells the handler, passing
				// the changed item itself as obj.
				notifyDataSetChanged();
				Message msg=new Message();
				msg.what=ShoppingCartActivity.UPDATE_SELECTED_COUNT_NOTIFICATION;
				msg.obj=dataList.get(position);
				handler.sendMessage(msg);
			}
		});
		holder.linearLayout_addCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The plus button has no upper limit, unlike the clamp on the minus button.
				dataList.get(position).setSelectedCount(dataList.get(position).getSelectedCount()+1);
				notifyDataSetChanged();
				Message msg=new Message();
				msg.what=ShoppingCartActivity.UPDATE_SELECTED_COUNT_NOTIFICATION;
				msg.obj=dataList.get(position);
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

}
