/*
 * Binds group members, held as fastjson JSONObjects, into either list rows or grid cells, chosen
 * once by the isList flag at construction. List rows show the nickname, straight-line distance and
 * avatar from headUrl, plus a phone button that calls the member's mobile number. Grid cells show
 * only the nickname and avatar. Recycled views are cleared by resetViewHolder before they are
 * filled again.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.util.StringUtil;

import java.util.List;

public class TeamGroupListAdapter extends Adapter<JSONObject> {
    private WindowManager windowManager;
    /**
     * num (default 4), windowManager and contextWidth are only stored and returned by the
     * accessors; ourView never reads them.
     */
    private int num = 4;
    private int contextWidth = 0;
    /**
     * Fixed for the adapter's life, so every recycled view has the layout of the same mode as the
     * row being bound.
     */
    private final boolean mIsList;

    public TeamGroupListAdapter(Context context,
                                List<JSONObject> list, boolean isList) {
        super(context, list);
        mIsList = isList;
    }

    public int getContextWidth() {
        return contextWidth;
    }

    public void setContextWidth(int contextWidth) {
        this.contextWidth = contextWidth;
    }

    /**
     * Clears the title and avatar of a reused holder so the previous member's values do not remain
     * before the new ones are set.
     */
    protected void resetViewHolder(ViewHolder viewHolder) {
        viewHolder.titleTextView.setText(null);
        viewHolder.titleImageView
                .setImageDrawable(null);
    }

    @Override
    protected View ourView(int position, View convertView, ViewGroup parent) {
        final JSONObject groupUser = list.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            // Grid cells leave distanceTextView and phoneImageView null, which is why only the
            // list branch below touches them.
            if (mIsList) {
                convertView = View.inflate(context,
                        R.layout.activity_team_group_list_cell, null);
                holder = new ViewHolder();
                holder.titleTextView = (TextView) convertView
                        .findViewById(R.id.team_group_list_title_text);
                holder.titleImageView = (ImageView) convertView
                        .findViewById(R.id.team_group_list_title_image);
                holder.distanceTextView = (TextView) convertView
                        .findViewById(R.id.team_group_list_distance_text);
                holder.phoneImageView = (LinearLayout) convertView.findViewById(R.id.team_group_list_phone_image);
                convertView.setTag(holder);
            } else {
                convertView = View.inflate(context,
                        R.layout.activity_team_group_list_grid_cell, null);
                holder = new ViewHolder();
                holder.titleTextView = (TextView) convertView
                        .findViewById(R.id.team_group_list_title_text);
                holder.titleImageView = (ImageView) convertView
                        .findViewById(R.id.team_group_list_title_image);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
            resetViewHolder(holder);
        }

        if(mIsList){
            holder.titleTextView.setText(groupUser.getString("nickName"));
            holder.distanceTextView
                    .setText("直线距离约:"+groupUser.getString("distance"));

            WifiApplication.getInstance().display(groupUser.getString("headUrl"),
                    holder.titleImageView);

            // 每次绑定时重新设置，使回收复用的行拨打当前成员的号码
            holder.phoneImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number is read at tap time, and a call starts only when it is non-null
                    // and passes StringUtil.isTelPhoneNumber; otherwise the tap does nothing.
                    // ACTION_CALL places the call directly rather than opening the dialer, and on
                    // Android it needs the CALL_PHONE permission.
                    String phone = groupUser.getString("mobile");
                    if (phone != null && StringUtil.isTelPhoneNumber(phone)) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        context.startActivity(intent);
                    }
                }
            });
        }else{
            holder.titleTextView.setText(groupUser.getString("nickName"));

            WifiApplication.getInstance().display(groupUser.getString("headUrl"),
                    holder.titleImageView);
        }

        return convertView;
    }

    /**
     * Holds a cell's views; in grid mode only the title and image fields are set.
     */
    private static class ViewHolder {
        private TextView titleTextView;
        private LinearLayout phoneImageView;
        private ImageView titleImageView;
        private TextView distanceTextView;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

}
