/*
 * Builds the shopping cart as one row per shop. Each row holds a nested ListView of that shop's
 * goods, backed by a fresh ShoppingCartGoodsListAdapter. The shop's select-all flag decides its
 * check icon. Taps on the icon or on a goods row become messages to the one Handler, which is also
 * passed to every goods adapter.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.activity.ShoppingCartActivity;
import com.zennora.wifidemo.entity.ShoppingCartDataSet;
import com.zennora.wifidemo.util.ImageLoader;

import java.util.List;

/**
 * 购物车按店铺分组的列表适配器，每个店铺下用ShoppingCartGoodsListAdapter显示其商品。
 * 选中/取消店铺发送消息1/2（obj为店铺位置），点击商品发送消息5（obj为商品）。
 */
public class ShoppingCartListAdapter extends BaseAdapter {

	private Context context;
	private List<ShoppingCartDataSet> dataList;
	/**
	 * Not used by this adapter directly; it is passed on to every nested goods adapter.
	 */
	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	private Handler handler;

	class ViewHolder{
		ImageView imageView_shopSelected;
		TextView textView_shopName;
		ListView listView_goodsList;
	}

	public ShoppingCartListAdapter(Context context, List<ShoppingCartDataSet> dataList, ImageLoader imageLoader, Handler handler){
		this.context=context;
		this.dataList=dataList;
		this.imageLoader=imageLoader;
		this.inflater=LayoutInflater.from(context);
		this.handler=handler;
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
		final ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.list_shopping_cart_item,null);
			holder.imageView_shopSelected=(ImageView)convertView.findViewById(R.id.imageView_shopSelected);
			holder.textView_shopName=(TextView)convertView.findViewById(R.id.textView_shopName);
			holder.listView_goodsList=(ListView)convertView.findViewById(R.id.listView_goodsList);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}

		final ShoppingCartDataSet shoppingCartDataSet=dataList.get(position);
		holder.textView_shopName.setText(shoppingCartDataSet.getShopName());
		// The icon is set from the flag on every bind, so a recycled row never keeps another
		// shop's check state.
		if(shoppingCartDataSet.isSelectedShopAll()){
			holder.imageView_shopSelected.setImageResource(R.mipmap.selected_icon);
		}else{
			holder.imageView_shopSelected.setImageResource(R.drawable.stroke_retangle_gray);
		}
		holder.imageView_shopSelected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg=new Message();
				// The message kind is chosen from the flag at click time: a selected shop asks to
				// be unselected, and an unselected one asks to be selected. This adapter never
				// flips the flag itself.
				msg.what=shoppingCartDataSet.isSelectedShopAll()?ShoppingCartActivity.UNSELECTED_SINGLE_NOTIFICATION:ShoppingCartActivity.SELECTED_SINGLE_NOTIFICATION;
				msg.obj=position;
				handler.sendMessage(msg);
			}
		});

		// A new goods adapter is created on every bind. It gets the same Handler and this shop's
		// position.
		holder.listView_goodsList.setAdapter(new ShoppingCartGoodsListAdapter(context, shoppingCartDataSet.getGoodsDataList(), imageLoader, handler, position));
		holder.listView_goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int goodsPosition, long id) {
				Message msg=new Message();
				msg.what=ShoppingCartActivity.GOODS_CLICK_NOTIFICATION;
				// goodsPosition indexes the same list handed to the goods adapter, so obj is the
				// tapped goods object itself.
				msg.obj=shoppingCartDataSet.getGoodsDataList().get(goodsPosition);
				handler.sendMessage(msg);
			}
		});
		// Comes after setAdapter, so the nested list is sized from the rows of the adapter just
		// installed.
		ShoppingCartActivity.setListViewHeightBasedOnChildren(holder.listView_goodsList);
		return convertView;
	}
}
