/*
 * Shows a read-only list of notices, each row with an icon, title, subtitle, creation time and
 * read count. There are no click listeners and no handler, so the list only reflects what the
 * caller puts in dataList before the adapter redraws. Icons are loaded through the application's
 * image loader, with image_default9 as the fallback drawable.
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
import com.zennora.wifidemo.entity.NoticeDataSet;

import java.util.List;

public class NoticeListAdapter extends BaseAdapter {
    private List<NoticeDataSet> dataList;
    private LayoutInflater inflater;
    /**
     * Reassigned on every getView call, so between calls it only refers to the last bound row.
     */
    private ViewHolder holder;

    public NoticeListAdapter(Context context, List<NoticeDataSet> dataList){
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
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
        // Views are inflated only when there is none to recycle, and the holder is stored in the
        // tag so later binds skip the lookups.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_notice_item, null);
            holder.imageView_icon = (ImageView)convertView.findViewById(R.id.imageView_icon);
            holder.textView_title = (TextView)convertView.findViewById(R.id.textView_title);
            holder.textView_subTitle = (TextView)convertView.findViewById(R.id.textView_subTitle);
            holder.textView_createTime = (TextView)convertView.findViewById(R.id.textView_createTime);
            holder.textView_clicks = (TextView)convertView.findViewById(R.id.textView_clicks);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Every field of a recycled row is set again below, so nothing from the previous notice
        // stays visible; the default drawable is passed to the loader together with the URL.
        WifiApplication.getInstance().getImageLoader().displayImage(dataList.get(position).getImgUrl(), holder.imageView_icon, R.drawable.image_default9);
        holder.textView_title.setText(dataList.get(position).getTitle());
        holder.textView_subTitle.setText(dataList.get(position).getSubtitle());
        holder.textView_createTime.setText(dataList.get(position).getCreateTime());
        // Prefixes the click count, so a value of 12 shows as "已阅读：12".
        holder.textView_clicks.setText("已阅读：" + dataList.get(position).getClicks());

        return convertView;
    }

    class ViewHolder{
        ImageView imageView_icon;
        TextView textView_title;
        TextView textView_subTitle;
        TextView textView_createTime;
        TextView textView_clicks;
    }
}
