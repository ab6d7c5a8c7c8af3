/*
 * Renders OrderListGoodsDataSet items as order summary rows. Each row has an icon loaded through
 * the application's image loader, the goods name, count, subtitle, total money, number of goods
 * kinds and a state badge image. The badge depends on both the order type and the numeric order
 * state, and mall orders use their own set of images. The holder caches child views through the
 * view tag, and every field is rebound on each call so recycled rows show the current item.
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
import com.zennora.wifidemo.entity.OrderListGoodsDataSet;

import java.util.List;

/**
 * 我的订单界面List适配器
 *
 */
public class OrderListListAdapter extends BaseAdapter {
	private LayoutInflater inflater; // 定义布局加载器
	private List<OrderListGoodsDataSet> dataList; // 定义数据源
	/**
	 * Overwritten on each getView call; it only tracks the holder of the last bound row.
	 */
	private ViewHolder holder; // 定义每一个子项的视图集合类实例

	/**
	 * 构造方法，方便适配器类调用
	 * @param context 上下文
	 * @param dataList 数据源实例
	 */
	public OrderListListAdapter(Context context, List<OrderListGoodsDataSet> dataList) {
		this.dataList = dataList;
		// Created once from the constructor's context and reused for every row.
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 重写父类方法，获取数据源中元素个数
	 */
	@Override
	public int getCount() {
		return dataList.size();
	}

	/**
	 * 重写父类方法，返回数据源中指定位置的数据实例
	 */
	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	/**
	 * 重写父类方法，返回数据源中指定位置的数据实例下表
	 */	
	@Override
	public long getItemId(int position) {
		// Row ids are the positions themselves, so an id changes if the list is reordered.
		return position;
	}

	/**
	 * 重写父类方法，得到适配之后的视图
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 当前列表项视图为空，则实例化视图集合类
		if (convertView == null) {
			holder = new ViewHolder();
			// 从布局文件加载列表项视图
			convertView = inflater.inflate(R.layout.list_order_list_item, null);
			// 得到布局文件中各个视图的引用值
			holder.imageView_orderIcon = (ImageView) convertView.findViewById(R.id.imageView_orderIcon);
			holder.textView_orderFirstGoodsName = (TextView) convertView.findViewById(R.id.textView_orderFirstGoodsName);
			holder.textView_orderFirstGoodsCount = (TextView) convertView.findViewById(R.id.textView_orderFirstGoodsCount);
			holder.textView_orderFirstGoodsSubtitle = (TextView) convertView.findViewById(R.id.textView_orderFirstGoodsSubtitle);
			holder.textView_orderTotalMoney = (TextView) convertView.findViewById(R.id.textView_orderTotalMoney);
			holder.textView_orderTypeCount = (TextView) convertView.findViewById(R.id.textView_orderTypeCount);
			holder.imageView_orderType = (ImageView) convertView.findViewById(R.id.imageView_orderType);
			// 把布局文件中各个视图的引用值添加到标签中
			convertView.setTag(holder);
		} 
		else { // 如果列表项视图不为空，这从视图集合中获取视图集合实例
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 使用Imageload从网络获取图片源并加载到指定的图片控件中显示
		WifiApplication.getInstance().getImageLoader().displayImage(dataList.get(position).getIconUrl(), holder.imageView_orderIcon);		
		// 设置商品名、数量、副标题和合计金额
		holder.textView_orderFirstGoodsName.setText(dataList.get(position).getGoodsName());
		// Examples: a count of 2 shows ×2, a total money value of 35.5 shows ¥35.5 and a typeCount
		// of 3 shows 共3种.
		holder.textView_orderFirstGoodsCount.setText("×" + dataList.get(position).getCount());
		holder.textView_orderFirstGoodsSubtitle.setText(dataList.get(position).getSubtitle());
		holder.textView_orderTotalMoney.setText("¥" + dataList.get(position).getTotalMoney());
		// 设置订单中的总共商品数
		holder.textView_orderTypeCount.setText("共" + dataList.get(position).getTypeCount() + "种");
		
		// 判断商品的类型并以相应的方式设置订单状态按钮视图
		holder.imageView_orderType.setImageDrawable(null);
		// 如果是非商城商品
		if (!dataList.get(position).getOrderType().equals("mall")) {
			// 选用对应的订单图标
			switch (dataList.get(position).getOrderState()) {
				// Non-mall orders: -1 cancel image, 0 no-payment, 1 no-use, 3 used, 4 refunded.
				// Any other state, such as 2, leaves the badge empty because it was cleared just
				// before. The type check needs a non-null order type.
				case -1:
					holder.imageView_orderType.setImageResource(R.mipmap.order_state_cancel);					
					break;
				case 0:
					holder.imageView_orderType.setImageResource(R.mipmap.order_state_no_payment);
					break;
				case 1:
					holder.imageView_orderType.setImageResource(R.mipmap.order_state_no_use);
					break;
				case 3:
					holder.imageView_orderType.setImageResource(R.mipmap.order_state_used);
					break;				
				case 4:
					holder.imageView_orderType.setImageResource(R.mipmap.order_state_refunded);
					break;					
				default:
					break;
			}			
		}
		else {
			// 选用对应的商城商品的订单图标
			switch (dataList.get(position).getOrderState()) {
				// Mall orders share the images for -1, 0 and 4 with other orders but use a waiting
				// image for 1 and a complete image for 3, and add a shipped image for 5; state 2
				// again leaves the badge empty.
				case -1:
					holder.imageView_orderType.setImageResource(R.mipmap.order_state_cancel);					
					break;
				case 0:
					holder.imageView_orderType.setImageResource(R.mipmap.order_state_no_payment);
					break;
				case 1:
					holder.imageView_orderType.setImageResource(R.mipmap.order_state_waitting_icon);
					break;
				
				case 3:
					holder.imageView_orderType.setImageResource(R.mipmap.order_state_complete);
					break;				
				case 4:
					holder.imageView_orderType.setImageResource(R.mipmap.order_state_refunded);
					break;				
				case 5:
					holder.imageView_orderType.setImageResource(R.mipmap.order_state_already_shipped);
					break;										
				default:
					break;
			}		
		}
		
		return convertView;
	}

	/**
	 * 内部类 ，用于存放布局文件中的视图
	 */
	class ViewHolder {
		ImageView imageView_orderIcon;			// 商品图标
		TextView textView_orderFirstGoodsName;	// 商品名称
		TextView textView_orderFirstGoodsCount;	// 商品数量
		TextView textView_orderFirstGoodsSubtitle;	// 商品副标题
		TextView textView_orderTotalMoney;		// 商品合计金额
		TextView textView_orderTypeCount;		// 订单商品种类数目
		/**
		 * Its drawable is cleared before each bind, so an unmatched state never keeps the previous
		 * row's badge.
		 */
		ImageView imageView_orderType;          // 用于显示订单状态
	}
}
