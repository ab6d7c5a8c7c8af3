/*
 * Shows one row per shop in a payment: order id, shop name, a nested ListView of that shop's
 * goods, total item count, postage and a computed total. On each bind it creates a
 * PaymentGoodsItemListAdapter for the shop's goods and sums price times count plus postage. It
 * then rounds that sum to two decimals and fixes the nested list's height with
 * setListViewHeightBasedOnChildren, so every goods row is laid out inside the outer row.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.entity.PaymentGoodsDataSet;
import com.zennora.wifidemo.entity.PaymentGoodsItemDataSet;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class PaymentGoodsListAdapter extends BaseAdapter {
	/**
	 * Kept so each bind can build the nested goods adapter from the same context.
	 */
	private Context context; // 定义上下文实例
	private LayoutInflater inflater; // 定义布局加载器
	private List<PaymentGoodsDataSet> dataList; // 定义数据源
	private ViewHolder holder; // 定义每一个子项的视图集合类实例

	/**
	 * 构造方法，方便适配器类调用
	 * @param context 上下文
	 * @param dataList 数据源实例
	 */
	public PaymentGoodsListAdapter(Context context, List<PaymentGoodsDataSet> dataList) {
		this.context = context;
		this.dataList = dataList;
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
		return position;
	}

	/**
	 * 重写父类方法，得到适配之后的视图
	 */	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		// 定义一个PaymentGoodsDataSet对象实例，并把数据源的对应项赋值给它，方便使用  
		PaymentGoodsDataSet paymentGoodsDataSet = dataList.get(position);
		// 如果当前视图为空
		if (convertView == null) {
			holder = new ViewHolder();
			// 从布局文件中生成视图
			convertView = inflater.inflate(R.layout.list_payment_item, null);
			// 得到对应的视图
			holder.textView_orderId = (TextView) convertView.findViewById(R.id.textView_orderId);
			holder.textView_shopName = (TextView) convertView.findViewById(R.id.textView_shopName);
			holder.listView_goodsList = (ListView) convertView.findViewById(R.id.listView_goodsList);
			holder.textView_partBuyCount = (TextView) convertView.findViewById(R.id.textView_partBuyCount);
			holder.textView_postAge = (TextView) convertView.findViewById(R.id.textView_postAge);
			holder.textView_partSumMoney = (TextView) convertView.findViewById(R.id.textView_partSumMoney);
			// 添加到标签中
			convertView.setTag(holder);
		} 
		else {
			// 从标签中获取视图集合类实例
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置各视图中的文本数据
		holder.textView_orderId.setText("订单号:" + paymentGoodsDataSet.getOrderId());
		holder.textView_shopName.setText("店铺名:" + paymentGoodsDataSet.getShopName());
		// 获取该商店的商品信息
		List<PaymentGoodsItemDataSet> ItemDataList = paymentGoodsDataSet.getItemDataList();
		// A new inner adapter is built on every bind, so a recycled row always lists the goods of
		// its current shop.
		holder.listView_goodsList.setAdapter(new PaymentGoodsItemListAdapter(context, ItemDataList));
		holder.textView_partBuyCount.setText("共" + paymentGoodsDataSet.getPartBuyCount() + "件商品");
		holder.textView_postAge.setText("邮费¥" + dataList.get(position).getPartPostAge());
		// 计算指定商店商品的总价
		double partTotalMoney = 0;
		// The total uses salePrice × buyCount for each item; the displayed partBuyCount comes from
		// the data set and is not derived here.
		for (int i = 0; i < ItemDataList.size(); i++) {
			double salePrice = ItemDataList.get(i).getSalePrice();						
			partTotalMoney += salePrice * ItemDataList.get(i).getBuyCount();			
		}			
		partTotalMoney +=  dataList.get(position).getPartPostAge();
		// 此处是为了解决由于小数计算导致多位小数的问题。
		NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.CHINA);
		numberFormat.setMaximumFractionDigits(2);
		// Rounds by formatting to at most two fraction digits, stripping grouping commas and
		// parsing back. Example: price 0.1 × 3 gives 0.30000000000000004, formatted 0.3 and shown
		// ¥0.3; 1234.5 formats to 1,234.5 and parses as 1234.5; a whole 5 parses to 5.0 and shows
		// ¥5.0.
		partTotalMoney = Double.parseDouble((numberFormat.format(partTotalMoney)).replaceAll(",",""));				
		holder.textView_partSumMoney.setText("¥" + partTotalMoney);
		// 设置listView列表的长度
		setListViewHeightBasedOnChildren(holder.listView_goodsList);		
		
		return convertView;
	}
	
	/**
	 * 定义一个方法，设置单个Listview的长度 
	 * @param listView 对应的列表项视图
	 */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // Sums the measured height of every row the adapter builds, each made fresh with no
        // recycled view and measured with unspecified size, then adds one divider between each
        // pair. Example: three 80-pixel rows with a 1-pixel divider give 240 + 2 = 242. Returns
        // early when the list or its adapter is null.
        if(listView == null) return;

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) { 
            return;
        } 

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { 
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); 
            totalHeight += listItem.getMeasuredHeight(); 
        } 

        // The list must already have layout parameters, since the height is written into them.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        
        listView.setLayoutParams(params);
    }	

	/**
	 * 内部类 ，用于存放布局文件中的商品信息视图
	 */
	class ViewHolder {
		TextView textView_orderId;          // 订单号
		TextView textView_shopName;         // 店铺名
		ListView listView_goodsList;        // 商品列表
		TextView textView_partBuyCount;		// 每个店铺商品数量        		
		TextView textView_postAge;			// 邮费                    
		TextView textView_partSumMoney;		// 每个店铺的合计金额
	}
}
