/*
 * Lists tour-guide entries of two kinds in one row layout. itemClass 0 shows the scenic-point
 * section, and every other class shows the second section; the unused section is set to GONE. Rows
 * do not act on clicks themselves. Each click posts a Message to the caller's handler, with what
 * set to a TourGuidePopWindow constant and obj carrying the row position or, for the detail icon,
 * the item id. Icons load through WifiApplication.display, and names and distances are formatted
 * per row. The handler's receiver decides what each message does, so the values placed in obj must
 * match what it reads.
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
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.TourGuidePopWindow;
import com.zennora.wifidemo.entity.TourGuideDataSet;

import java.util.List;

public class TourGuideListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<TourGuideDataSet> dataList;
    /**
     * Holder of the row currently being bound; it is reassigned on every getView call rather than
     * kept per row.
     */
    private ViewHolder holder;
    /**
     * Every click message goes to this handler and is processed on the thread that owns its
     * Looper.
     */
    private Handler handler;

    public TourGuideListAdapter(Context context, List<TourGuideDataSet> dataList, Handler handler){
        this.context = context;
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(this.context);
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
        // The row id is simply the position.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        // A new row gets both sections' views looked up once and stored as its tag; a reused row
        // reads them back.
        if (convertView == null){
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.list_tour_guide_item, null);

            holder.imageView_detail = (ImageView)convertView.findViewById(R.id.imageView_detail);

            holder.linearLayout_scenicPoint = (LinearLayout)convertView.findViewById(R.id.linearLayout_scenicPoint);
            holder.imageView_scenicPointIcon = (ImageView)convertView.findViewById(R.id.imageView_scenicPointIcon);
            holder.textView_scenicPointName = (TextView)convertView.findViewById(R.id.textView_scenicPointName);
            holder.textView_scenicPointDistance = (TextView)convertView.findViewById(R.id.textView_scenicPointDistance);
            holder.imageView_scenicPointState = (ImageView)convertView.findViewById(R.id.imageView_scenicPointState);
            holder.imageView_guide = (ImageView)convertView.findViewById(R.id.imageView_guide);
            holder.imageView_detail = (ImageView)convertView.findViewById(R.id.imageView_detail);

            holder.linearLayout_wcBus = (LinearLayout)convertView.findViewById(R.id.linearLayout_wcBus);
            holder.imageView_wcBusIcon = (ImageView)convertView.findViewById(R.id.imageView_wcBusIcon);
            holder.textView_wcBusName = (TextView)convertView.findViewById(R.id.textView_wcBusName);
            holder.textView_wcBusDistance = (TextView)convertView.findViewById(R.id.textView_wcBusDistance);
            holder.imageView_wcBusState = (ImageView) convertView.findViewById(R.id.imageView_wcBusState);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // itemClass 0 is a scenic point. Any other value uses the second section, whose click
        // handler below tells classes 1 and 3 apart.
        if (dataList.get(position).getItemClass() == 0){
            holder.linearLayout_scenicPoint.setVisibility(View.VISIBLE);
            holder.linearLayout_wcBus.setVisibility(View.GONE);

            WifiApplication.getInstance().display(dataList.get(position).getIconUrl(), holder.imageView_scenicPointIcon);
            // Names longer than 15 characters are cut to their first 15 plus "...", e.g. a
            // 20-character name shows 15 characters and three dots; names of 15 or fewer show
            // whole.
            holder.textView_scenicPointName.setText(dataList.get(position).getName().length() > 15 ? dataList.get(position).getName().substring(0, 15) + "..." : dataList.get(position).getName());
            // The prefix reads "straight-line distance about:", and getDistance is appended as the
            // item returns it.
            holder.textView_scenicPointDistance.setText("直线距离约:" + dataList.get(position).getDistance());
            // States 0, 1 and 2 pick the idle, normal and busy icons; any other state sets no icon
            // in this call.
            switch (dataList.get(position).getState()){
                case 0:
                    holder.imageView_scenicPointState.setImageResource(R.drawable.travel_senic_item_idle);
                    break;
                case 1:
                    holder.imageView_scenicPointState.setImageResource(R.drawable.travel_senic_item_normal);
                    break;
                case 2:
                    holder.imageView_scenicPointState.setImageResource(R.drawable.travel_senic_item_busy);
                    break;
            }
            // Listeners are replaced on each bind and capture the final position, so a reused row
            // reports the item it now shows.
            holder.linearLayout_scenicPoint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Message message = new Message();
                    message.what = TourGuidePopWindow.SENIC_POINT_ITEM_CLICK_NOTIFACATION;
                    // obj carries the position boxed as an Integer, which the receiver uses to
                    // index the same data list.
                    message.obj = position;
                    handler.sendMessage(message);
                }
            });
            holder.imageView_guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Message message = new Message();
                    message.what = TourGuidePopWindow.SENIC_POINT_GUID_NOTIFACATION;
                    message.obj = position;
                    handler.sendMessage(message);
                }
            });
            holder.imageView_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Message message = new Message();
                    message.what = TourGuidePopWindow.SENIC_POINT_DETAIL_NOTIFACATION;
                    // Unlike the other messages, the detail click sends the item's id instead of
                    // its position.
                    message.obj = dataList.get(position).getItemId();
                    handler.sendMessage(message);
                }
            });
        }
        else {
            // The second section serves every non-zero itemClass, and its icon, name, distance and
            // state are filled the same way as the scenic point's.
            holder.linearLayout_scenicPoint.setVisibility(View.GONE);
            holder.linearLayout_wcBus.setVisibility(View.VISIBLE);

            WifiApplication.getInstance().display(dataList.get(position).getIconUrl(), holder.imageView_wcBusIcon);
            holder.textView_wcBusName.setText(dataList.get(position).getName().length() > 15 ? dataList.get(position).getName().substring(0, 15) + "..." : dataList.get(position).getName());
            holder.textView_wcBusDistance.setText("直线距离约:" + dataList.get(position).getDistance());
            switch (dataList.get(position).getState()){
                case 0:
                    holder.imageView_wcBusState.setImageResource(R.drawable.travel_senic_item_idle);
                    break;
                case 1:
                    holder.imageView_wcBusState.setImageResource(R.drawable.travel_senic_item_normal);
                    break;
                case 2:
                    holder.imageView_wcBusState.setImageResource(R.drawable.travel_senic_item_busy);
                    break;
            }
            // The class is read again at click time: 1 and 3 send different messages, and any
            // other non-zero class shows the row but sends nothing on click.
            holder.linearLayout_wcBus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dataList.get(position).getItemClass() == 1){
                        Message message = new Message();
                        message.what = TourGuidePopWindow.WC_ITEM_CLICK_NOTIFACATION;
                        message.obj = position;
                        handler.sendMessage(message);
                    }
                    else if(dataList.get(position).getItemClass() == 3){
                        Message message = new Message();
                        message.what = TourGuidePopWindow.BUS_ITEM_CLICK_NOTIFACATION;
                        message.obj = position;
                        handler.sendMessage(message);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Holds the views of both sections, since a reused row may switch between them from one bind
     * to the next.
     */
    class ViewHolder{
        LinearLayout linearLayout_scenicPoint;
        ImageView imageView_scenicPointIcon;
        TextView textView_scenicPointName;
        TextView textView_scenicPointDistance;
        ImageView imageView_scenicPointState;

        ImageView imageView_guide;
        ImageView imageView_detail;

        LinearLayout linearLayout_wcBus;
        ImageView imageView_wcBusIcon;
        TextView textView_wcBusName;
        TextView textView_wcBusDistance;
        ImageView imageView_wcBusState;
    }

}
