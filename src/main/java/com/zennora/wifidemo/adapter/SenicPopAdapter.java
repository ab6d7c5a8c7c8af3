/*
 * Fills the rows of a popup list of scenic spots on the travel page, showing each Senic's logo,
 * name, ticket price and straight-line distance. Each row has two buttons. The info button opens
 * SenicDetailActivity with the spot's id and address. The nav button hands the spot back to the
 * owning TravelFragment through showSenic(senic, true) and then dismisses the PopupWindow passed
 * at construction. Row views are reused through a ViewHolder kept as the tag.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.SenicDetailActivity;
import com.zennora.wifidemo.fragment.TravelFragment;
import com.zennora.wifidemo.model.Senic;

import java.util.List;

/**
 * 对应的是旅游首页面弹窗中显示标注景区的行
 */
public class SenicPopAdapter extends Adapter<Senic> {
    /**
     * The fragment and popup are held so the nav button can show the chosen spot on the fragment
     * and close the popup this list lives in.
     */
    private final TravelFragment mTravelFragment;
    private final PopupWindow mPopWindow;

    public SenicPopAdapter(Context context,
                           List<Senic> list, TravelFragment travelFragment,
                           PopupWindow popWindow) {
        super(context, list);
        mTravelFragment = travelFragment;
        mPopWindow = popWindow;
    }

    @Override
    protected View ourView(int position, View convertView, ViewGroup parent) {
        final Senic senic = list.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View
                    .inflate(context, R.layout.activity_senic_pop, null);
            holder = new ViewHolder();
            holder.titleImageView = (RoundedImageView) convertView
                    .findViewById(R.id.senic_cell_title_image);
            holder.titleTextView = (TextView) convertView
                    .findViewById(R.id.senic_cell_title_text);
            holder.priceTextView = (TextView) convertView
                    .findViewById(R.id.senic_cell_price_text);
            holder.distanceTextView = (TextView) convertView
                    .findViewById(R.id.senic_cell_distance_text);
            holder.infoView = (ImageView) convertView
                    .findViewById(R.id.senic_cell_info);
            holder.navView = (ImageView) convertView
                    .findViewById(R.id.senic_cell_nav);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            convertView.setTag(holder);
        }

        holder.titleTextView.setText(senic.getSenicName());

        holder.priceTextView.setText("票价："+senic.getPrice());

        holder.distanceTextView.setText("直线距离约:"+senic.getDistanceNear());

        WifiApplication.getInstance().display(senic.getSenicLogo(), holder.titleImageView);
        // Both listeners are replaced on every bind and capture this row's senic, so a reused row
        // acts on the spot it now displays. The id is parsed with Integer.valueOf, so a
        // non-numeric id throws NumberFormatException when info is tapped.
        holder.infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putInt("senicId", Integer.valueOf(senic.getSenicId()));
                bundle.putString("detailedAddress",senic.getDetailedAddress());
                Intent intent=new Intent(context,SenicDetailActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        holder.navView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment receives the spot first; dismissing afterwards closes the popup
                // whose list holds this row.
                mTravelFragment.showSenic(senic, true);
                mPopWindow.dismiss();
            }
        });

        return convertView;
    }

    /**
     * Holds the six child views of one popup row.
     */
    static class ViewHolder {
        RoundedImageView titleImageView;
        TextView titleTextView;
        TextView priceTextView;
        TextView distanceTextView;
        ImageView infoView;
        ImageView navView;
    }

}
