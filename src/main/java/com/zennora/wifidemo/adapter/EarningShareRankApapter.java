/*
 * Lists share-earning cash records from raw JSONObjects in the inherited list, one row per entry,
 * showing the cashDes, mobile, cashTime and cash keys. Rows are inflated once and reused through a
 * ViewHolder tag. A reused holder is blanked by resetViewHolder before the new entry is written.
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
 * 收益分享--排名
 */
public class EarningShareRankApapter extends Adapter<JSONObject> {

    public EarningShareRankApapter(Context context, List<JSONObject> list) {
        super(context, list);
    }

    @Override
    protected View ourView(int position, View convertView, ViewGroup parent) {
        final JSONObject detailObject = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.share_earning_rank_cell, null);
            holder = new ViewHolder();
            holder.tvType = (TextView) convertView.findViewById(R.id.share_earning_type_text_view);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.share_earning_rank_phone_text_view);
            holder.tvDate = (TextView) convertView.findViewById(R.id.share_earning_rank_date_text_view);
            holder.tvEarning = (TextView) convertView.findViewById(R.id.share_earning_rank_earning_text_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            resetViewHolder(holder);
        }
        // Each value is read as a string, so the date appears exactly as the cashTime field holds
        // it, with no formatting here.
        holder.tvType.setText(detailObject.getString("cashDes"));
        holder.tvPhone.setText(detailObject.getString("mobile"));
        holder.tvDate.setText(detailObject.getString("cashTime"));
        // Only the amount gets the currency prefix: a cash value of 5.00 shows as ￥5.00.
        holder.tvEarning.setText("￥" + detailObject.getString("cash"));
        return convertView;
    }

    /**
     * Clears all four text fields so a recycled row starts empty before ourView fills it.
     */
    protected void resetViewHolder(ViewHolder holder) {
        holder.tvPhone.setText(null);
        holder.tvDate.setText(null);
        holder.tvType.setText(null);
        holder.tvEarning.setText(null);
    }

    private static class ViewHolder {
        private TextView tvDate;
        private TextView tvPhone;
        private TextView tvType;
        private TextView tvEarning;
    }
}
