/*
 * Displays hotel rows from a list of HotelListDataSet, extending BaseAdapter directly rather than
 * the shared Adapter base. getView inflates a row only when no recycled view is passed and keeps
 * its views in a ViewHolder tag. It then binds the icon, name, distance, room-availability icon
 * and nightly price. Tapping a row's navigation icon sends a Message with the row's data to the
 * Handler given to the constructor, leaving the handling to whoever owns that Handler.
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
import com.zennora.wifidemo.activity.HotelListPopWindow;
import com.zennora.wifidemo.entity.HotelListDataSet;

import java.util.List;

/**
 * 酒店列表
 */
public class HotelListAdapter extends BaseAdapter {
    /**
     * Holds the caller's list itself, not a copy; getCount and getView read it on each call, so
     * changes the caller makes show up when the list view next asks for rows.
     */
    private List<HotelListDataSet> dataList;
    private LayoutInflater inflater;
    private Handler handler;
    /**
     * Overwritten on each getView call, so it refers only to the holder of the most recently bound
     * row.
     */
    private ViewHolder holder;

    public HotelListAdapter(Context context, List<HotelListDataSet> list, Handler handler) {
        this.dataList = list;
        inflater = LayoutInflater.from(context);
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
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final HotelListDataSet hotelListDataSet = dataList.get(i);
        if(view == null){
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.list_hotel_item, null);
            holder.imageView_hotelIcon = (ImageView) view.findViewById(R.id.imageView_hotelIcon);
            holder.textView_hotelName = (TextView) view.findViewById(R.id.textView_hotelName);
            holder.textView_hotelDistance = (TextView) view.findViewById(R.id.textView_hotelDistance);
            holder.imageView_haveRoom = (ImageView) view.findViewById(R.id.imageView_haveRoom);
            holder.textView_sellPrice = (TextView) view.findViewById(R.id.textView_sellPrice);
            holder.imageView_navigation = (ImageView) view.findViewById(R.id.imageView_navigation);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        WifiApplication.getInstance().getImageLoader().displayImage(hotelListDataSet.getHotelIconUrl(), holder.imageView_hotelIcon);
        holder.textView_hotelName.setText(hotelListDataSet.getHotelName());
        // The distance is prefixed with 距离 and shown as the data set holds it.
        holder.textView_hotelDistance.setText("距离" + hotelListDataSet.getDistance());
        if(hotelListDataSet.isHaveRoom()){
            holder.imageView_haveRoom.setImageResource(R.mipmap.have_room_icon);
        }else{
            // Both branches set an image so a recycled row never keeps another hotel's
            // availability icon.
            holder.imageView_haveRoom.setImageResource(R.mipmap.not_have_room_icon);
        }
        holder.textView_sellPrice.setText(hotelListDataSet.getSalePrice() + "元/晚");
        // A new listener per bind captures this row's data, so a recycled view sends the hotel it
        // currently shows.
        holder.imageView_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message message = new Message();
                // The receiving handler can tell navigation taps apart by what and read the hotel
                // from obj.
                message.what = HotelListPopWindow.NAVIGATION_ITEM_CLICK;
                message.obj = hotelListDataSet;
                handler.sendMessage(message);
            }
        });

        return view;
    }

    class ViewHolder{
        ImageView imageView_hotelIcon;
        TextView textView_hotelName;
        TextView textView_hotelDistance;
        ImageView imageView_haveRoom;
        TextView textView_sellPrice;
        ImageView imageView_navigation;
    }

}
