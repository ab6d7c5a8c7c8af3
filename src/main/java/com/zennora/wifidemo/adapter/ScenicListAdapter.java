/*
 * Shows Senic items as rows of logo, name, straight-line distance and ticket price, each with a
 * guide icon. Tapping the guide posts a message to the Handler supplied by the caller, with
 * ScenicListPopWindow.NAVIGATION_ITEM_CLICK as what and the row position as obj. The receiving
 * side then handles the tap for that position. Views are cached in a holder kept in each row's
 * tag.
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
import com.zennora.wifidemo.activity.ScenicListPopWindow;
import com.zennora.wifidemo.model.Senic;

import java.util.List;

public class ScenicListAdapter extends BaseAdapter {
	private Context context; // 定义上下文实例
	private LayoutInflater inflater; // 定义布局加载器
	private List<Senic> dataList; // 定义数据源
	private ViewHolder holder; // 定义每一个子项的视图集合类实例
    /**
     * Receives the guide-tap messages; it must be non-null, because every tap sends through it.
     */
    private Handler handler;

	/**
	 * 构造方法，方便适配器类调用
	 * @param context 上下文
	 * @param dataList 数据源实例
	 */	
	public ScenicListAdapter(Context context, List<Senic> dataList, Handler handler) {
		this.context = context;
		this.dataList = dataList;
		inflater = LayoutInflater.from(context);
        this.handler = handler;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_scenic_item, null);
			holder.imageView_scenicIcon = (ImageView) convertView.findViewById(R.id.imageView_scenicIcon);
			holder.textView_scenicName = (TextView) convertView.findViewById(R.id.textView_scenicName);
			holder.textView_senicDistance = (TextView) convertView.findViewById(R.id.textView_senicDistance);
			holder.textView_salePrice = (TextView) convertView.findViewById(R.id.textView_salePrice);
            holder.imageView_guide = (ImageView) convertView.findViewById(R.id.imageView_guide);
			convertView.setTag(holder);
		} 
		else	{
			holder = (ViewHolder) convertView.getTag();
		}
		// 使用Imageloader生成指定位置的图片
        WifiApplication.getInstance().display(dataList.get(position)
                .getSenicLogo(),holder.imageView_scenicIcon);
        // 设置视图控件中显示的文本
		holder.textView_scenicName.setText(dataList.get(position).getSenicName());
        holder.textView_senicDistance.setText("直线距离约："
                + dataList.get(position).getDistanceNear());
		holder.textView_salePrice.setText("票价："+ "¥" + dataList.get(position).getPrice());

        // A new listener is attached on every bind, so a recycled guide icon reports the current
        // position, captured through the final parameter.
        holder.imageView_guide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Built directly rather than taken from the message pool; the handler processes it
                // on the thread its looper belongs to.
                Message message = new Message();
                message.what = ScenicListPopWindow.NAVIGATION_ITEM_CLICK;
                // The position is autoboxed to an Integer, so the receiver casts obj back; it is
                // the index into the same list this adapter shows.
                message.obj = position;
                handler.sendMessage(message);  
            }
        });
        return convertView;
    }

	/**
	 * 内部类 ，用于存放布局文件中的景点信息视图
	 */
	class ViewHolder	{
		ImageView imageView_scenicIcon;	    // 景点图标
		TextView textView_scenicName;       // 景点名称
		TextView textView_senicDistance;    // 距离
		TextView textView_salePrice;        // 票价
        ImageView imageView_guide;          // 导航
	}
}
