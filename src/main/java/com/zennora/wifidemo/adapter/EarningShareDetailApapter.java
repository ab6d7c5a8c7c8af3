/*
 * Lists share-earning detail rows built from raw JSONObjects in the inherited list, reading the
 * mobile and profit keys from each. New rows get a ViewHolder tag, and recycled rows are cleared
 * through resetViewHolder before being filled again.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;

import java.util.List;

/**
 * 收益分享-分享详情
 */
public class EarningShareDetailApapter extends Adapter<JSONObject> {

    public EarningShareDetailApapter(Context context, List<JSONObject> list) {
        super(context, list);
    }

    @Override
    protected View ourView(int position, View convertView, ViewGroup parent) {
        final JSONObject detailObject = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.share_earning_detail_cell, null);
            holder = new ViewHolder();
            holder.tvNum = (TextView) convertView.findViewById(R.id.share_earning_detail_num_text_view);
            holder.tvUser = (TextView) convertView.findViewById(R.id.share_earning_user_text_view);
            holder.tvEarning = (TextView) convertView.findViewById(R.id.share_earning_detail_earning_text_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Clearing first means each of the three fields shows only what this position writes.
            resetViewHolder(holder);
        }
        // The number column is one-based: position 0 displays 1 and position 4 displays 5.
        holder.tvNum.setText(String.valueOf(position + 1));
        holder.tvUser.setText(detailObject.getString("mobile"));
        holder.tvEarning.setText("￥" + detailObject.getString("profit"));
        return convertView;
    }

    /**
     * Blanks all three text fields of a reused holder; ourView calls it just before writing the
     * new values.
     */
    protected void resetViewHolder(ViewHolder holder) {
        holder.tvNum.setText(null);
        holder.tvUser.setText(null);
        holder.tvEarning.setText(null);
    }

    private static class ViewHolder {
        private TextView tvUser;
        private TextView tvNum;
        private TextView tvEarning;
    }
}
