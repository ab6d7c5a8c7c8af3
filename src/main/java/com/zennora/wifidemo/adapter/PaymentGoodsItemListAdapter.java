/*
 * Lists the goods of one payment part as rows of icon, name, sale price and bought count, using a
 * holder cached in each row's tag. PaymentGoodsListAdapter creates one of these for every shop row
 * it binds, then sizes the nested ListView from the rows this adapter produces.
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
import com.zennora.wifidemo.entity.PaymentGoodsItemDataSet;

import java.util.List;

/**
 * 支付页面商品列表子项的类库
 *
 */
public class PaymentGoodsItemListAdapter extends BaseAdapter {
	private LayoutInflater inflater; // 定义布局加载器
	private List<PaymentGoodsItemDataSet> dataList; // 定义数据源
	/**
	 * Shared across calls and replaced on every getView, so it is not tied to any single row.
	 */
	private ViewHolder holder; // 定义每一个子项的视图集合类实例

	/**
	 * 构造方法，方便适配器类调用
	 * @param context 上下文
	 * @param dataList 数据源实例
	 */
	public PaymentGoodsItemListAdapter(Context context, List<PaymentGoodsItemDataSet> dataList) {
		this.dataList = dataList;
		// The inflater comes from the caller's context, which is the context the outer adapter
		// passes in.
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
		// 定义一个PaymentGoodsItemDataSet对象实例，并把数据源的对应项赋值给它，方便使用  
		PaymentGoodsItemDataSet paymentGoodsItemDataSet = dataList.get(position);
		// 如果当前子项视图为空
		if (convertView == null) {
			// Inflating with a null parent ignores the root layout parameters from the XML;
			// setListViewHeightBasedOnChildren later measures these rows with unspecified sizes.
			holder = new ViewHolder();
			// 从布局文件中生成对应项视图对象
			convertView = inflater.inflate(R.layout.list_payment_goods_item, null);
			// 得到各视图添加到当前视图集合的成员中
			holder.imageView_goodsIcon = (ImageView) convertView.findViewById(R.id.imageView_goodsIcon);
			holder.textView_goodsName = (TextView) convertView.findViewById(R.id.textView_goodsName);
			holder.textView_salePrice = (TextView) convertView.findViewById(R.id.textView_salePrice);
			holder.textView_buyCount = (TextView) convertView.findViewById(R.id.textView_buyCount);
			// 把当前视图加入到标签中，方便后续使用
			convertView.setTag(holder);
		} 
		else {
			// 后去标签中的视图集合对象实例
			holder = (ViewHolder) convertView.getTag();
		}
		// 使用Imageloader生成指定位置的图片
		WifiApplication.getInstance().getImageLoader().displayImage(paymentGoodsItemDataSet.getGoodsIconUrl(), holder.imageView_goodsIcon);
		// 设置视图控件中显示的文本
		holder.textView_goodsName.setText(paymentGoodsItemDataSet.getGoodsName());
		// For example, a sale price of 12.5 and a buy count of 2 show as ¥12.5 and ×2.
		holder.textView_salePrice.setText("¥" + paymentGoodsItemDataSet.getSalePrice());
		holder.textView_buyCount.setText("×" + paymentGoodsItemDataSet.getBuyCount());

		return convertView;
	}

	/**
	 * 定义一个视图集合类用于存放各视图控件的引用
	 */
	class ViewHolder {
		ImageView imageView_goodsIcon;	// 商品图标
		TextView textView_goodsName;    // 商品名称
		TextView textView_salePrice;    // 商品价格
		TextView textView_buyCount;     // 订购商品数量
	}
}
