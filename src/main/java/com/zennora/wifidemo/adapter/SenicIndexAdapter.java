/*
 * Binds each Senic from the inherited list into a row showing its name, distance, logo and a
 * summary whose form depends on the item's type. For type 1 the summary is a JSON array of rooms
 * turned into price lines; for type 0 it is shown as is. Tapping a row opens the matching detail
 * screen with the item's id and then clears the static NewIndexFragment.canReload flag. Row views
 * are reused through a ViewHolder kept as the tag.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.HotelDetailActivity;
import com.zennora.wifidemo.activity.SenicDetailActivity;
import com.zennora.wifidemo.fragment.NewIndexFragment;
import com.zennora.wifidemo.model.Senic;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SenicIndexAdapter extends Adapter<Senic> {

    public SenicIndexAdapter(Context context,
                             List<Senic> list) {
        super(context, list);
    }

    @Override
    protected View ourView(int position, View convertView, ViewGroup parent) {
        final Senic senic = list.get(position);
        ViewHolder holder = null;
        // A fresh row inflates the layout and caches its child views in a holder stored as the
        // tag. A recycled row takes its holder back from the tag, so findViewById runs only once
        // per row view.
        if (convertView == null) {
            convertView = View
                    .inflate(context, R.layout.activity_senic_index, null);
            holder = new ViewHolder();
            holder.baseView=(LinearLayout)convertView.findViewById(R.id.senic_cell_base_view);
            holder.titleImageView = (RoundedImageView) convertView
                    .findViewById(R.id.senic_cell_title_image);
            holder.titleTextView = (TextView) convertView
                    .findViewById(R.id.senic_cell_title_text);
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.senic_cell_content_text);
            holder.distanceTextView = (TextView) convertView
                    .findViewById(R.id.senic_cell_distance_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            convertView.setTag(holder);
        }

        holder.titleTextView.setText(senic.getSenicName());
        holder.distanceTextView.setText(senic.getDistanceNear());
        if(senic.getType()==1){//用来判断该简讯是景区(0)还是酒店(1)
            // Each array element is parsed again as a JSONObject and must have name and salePrice,
            // e.g. [{"name":"Twin","salePrice":"200"}] gives the line "Twin  200元/间". Any parse
            // error or missing key is caught and printed, and contentView is then left as it was.
            try {
                StringBuilder builder = new StringBuilder();
                JSONArray array = new JSONArray(senic.getSummary());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject roomObj = new JSONObject(array.get(i)
                            .toString());
                    builder.append(roomObj.getString("name") + "  "
                            + roomObj.getString("salePrice") + "元/间\n");
                }
                holder.contentView.setText(builder.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(senic.getType()==0){//景区
            holder.contentView.setText(senic.getSummary());
        }

        WifiApplication.getInstance().display(senic.getSenicLogo(), holder.titleImageView);

        // The listener is set on every bind and captures this row's senic, so a recycled row opens
        // the item it now shows. The id is a string parsed to an int, so a non-numeric id throws
        // NumberFormatException inside the click. A type other than 0 or 1 launches nothing but
        // still clears canReload.
        holder.baseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(senic.getType()==0){//点击的该简讯是景区，则跳转到景区详情页面
                    Bundle bundle=new Bundle();
                    bundle.putInt("scenicId", Integer.valueOf(senic.getSenicId()));
                    Intent intent=new Intent(context,SenicDetailActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }else if(senic.getType()==1){//点击的该简讯是酒店，则跳转到酒店详情页面
                    Intent intent=new Intent(context,HotelDetailActivity.class);
                    intent.putExtra("hotelId", Integer.parseInt(senic.getSenicId()));
                    intent.putExtra("phoneNumber", "123456");
                    context.startActivity(intent);
                }
                NewIndexFragment.canReload = false;
            }
        });

        return convertView;
    }

    /**
     * Caches the five child views of one row, so rebinding only sets text, image and listener.
     */
    static class ViewHolder {
        LinearLayout baseView;
        RoundedImageView titleImageView;
        TextView titleTextView;
        TextView contentView;
        TextView distanceTextView;
    }

}
