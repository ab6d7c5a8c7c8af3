/*
 * Renders each JSONObject from the inherited list as an interest cell showing its describe text,
 * styled blue with the selected background when isSelected is true and gray otherwise. context and
 * list are inherited from the Adapter superclass, and ourView overrides its row method. The
 * ViewHolder's fields are filled by ButterKnife through the matching ViewBinder class.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;

import java.util.List;

public class InterestsAdapter extends Adapter<JSONObject> {

    public InterestsAdapter(Context context, List<JSONObject> list) {
        super(context, list);
    }

    @Override
    protected View ourView(int i, View v, ViewGroup viewGroup) {
        ViewHolder holder;
        JSONObject item = list.get(i);
        if (v == null) {
            v = View.inflate(context, R.layout.cell_interest, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        holder.interestText.setText(item.getString("describe"));
        // getBoolean yields a Boolean that is unboxed here, so every item needs an isSelected
        // value; both branches set background and colour because a recycled cell keeps the
        // previous item's styling.
        if (item.getBoolean("isSelected")) {
            holder.interestView.setBackground(context.getResources().getDrawable(R.drawable.interest_cell_selected_corners));
            holder.interestText.setTextColor(context.getResources().getColor(R.color.senic_blue));
        } else {
            holder.interestView.setBackground(context.getResources().getDrawable(R.drawable.interest_cell_corners));
            holder.interestText.setTextColor(context.getResources().getColor(R.color.senic_gray));
        }
        return v;
    }

    static class ViewHolder {
        @BindView(R.id.interest_view)
        LinearLayout interestView;
        @BindView(R.id.interest_text)
        TextView interestText;

        /**
         * bind fills interestView and interestText from this cell's view, which ourView relies on
         * before setting text or styles.
         */
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
