/*
 * Shows nearby hotspots, one cell per WifiListConnDataSet with name, provider and distance. It
 * builds on the Adapter base, so binding happens in ourView with a ViewHolder recycled through the
 * view's tag.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.entity.WifiListConnDataSet;

import java.util.List;

/**
 * 附近热点列表：热点名称、提供方(热点设备名)、距离
 */
public class WifiConnListAdapter extends Adapter<WifiListConnDataSet> {

    /**
     * Static, so a holder keeps no reference to the adapter instance.
     */
    static class ViewHolder {
        TextView textView_ssid;
        TextView textView_provider;
        TextView textView_distance;
    }

    public WifiConnListAdapter(Context context, List<WifiListConnDataSet> list) {
        super(context, list);
    }

    @Override
    protected View ourView(int position, View convertView, ViewGroup parent) {
        WifiListConnDataSet wifi = list.get(position);
        ViewHolder holder;
        // Inflates and caches child views only for a fresh cell. A recycled cell reuses its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.cell_wifi, null);
            holder = new ViewHolder();
            holder.textView_ssid = (TextView) convertView.findViewById(R.id.wifi_cell_ssid);
            holder.textView_provider = (TextView) convertView.findViewById(R.id.wifi_cell_provider);
            holder.textView_distance = (TextView) convertView.findViewById(R.id.wifi_cell_distance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textView_ssid.setText(wifi.getSsid());
        // For supply ShopA on device AP-01 the text reads 提供方：ShopA(AP-01). A null part prints as
        // the word null through string concatenation.
        holder.textView_provider.setText("提供方：" + wifi.getSupplyName() + "(" + wifi.getApName() + ")");
        // The distance is shown exactly as stored, with no unit or formatting added here.
        holder.textView_distance.setText("距我：" + wifi.getDistance());
        return convertView;
    }
}
