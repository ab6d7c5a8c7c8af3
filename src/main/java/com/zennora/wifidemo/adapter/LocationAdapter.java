/*
 * Lists provinces, cities or districts from fastjson objects, showing each object's cityName in a
 * recycled row.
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
 * 省、市、区列表，每行显示JSON对象的cityName
 */
public class LocationAdapter extends Adapter<JSONObject> {

    class ViewHolder {
        private TextView locationName;
    }

    public LocationAdapter(Context context, List<JSONObject> list) {
        super(context, list);
    }

    protected View ourView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled row is given. Otherwise the ViewHolder cached in the tag
        // is reused, avoiding repeated findViewById.
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.list_location_item, null);
            holder = new ViewHolder();
            holder.locationName = (TextView) convertView.findViewById(R.id.location_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The name is read on every bind, so a recycled row always shows the current position's
        // object. A missing cityName makes getString return null.
        holder.locationName.setText(list.get(position).getString("cityName"));
        return convertView;
    }
}
