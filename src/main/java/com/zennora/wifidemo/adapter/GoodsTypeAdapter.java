/*
 * Lists category names from the inherited GoodsTypeInfo list, one TextView per row. A row is
 * inflated only when no recycled view is supplied, and its TextView is kept in a ViewHolder tag.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.model.GoodsTypeInfo;

import java.util.List;

public class GoodsTypeAdapter extends Adapter<GoodsTypeInfo> {
    public GoodsTypeAdapter(Context context, List<GoodsTypeInfo> list) {
        super(context, list);
    }

    @Override
    protected View ourView(int position, View convertView, ViewGroup parent) {
        final GoodsTypeInfo tobe = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.activity_typeitem, null);
            holder = new ViewHolder();
            holder.tvIndexItemValue = ((TextView) convertView
                    .findViewById(R.id.typeitem_title));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind so a reused row always shows the category at this position.
        holder.tvIndexItemValue.setText(tobe.getCatName());
        return convertView;
    }

    static class ViewHolder {
        TextView tvIndexItemValue;
    }
}
