/*
 * Binds Wi-Fi list rows from org.json objects: each row shows the ssid, the supplying party's name
 * and the distance. ButterKnife fills the holder's three text views from the cell layout. A row
 * view is inflated once, and its holder is kept as the view tag for reuse.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennora.wifidemo.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiListAdapter extends Adapter<JSONObject> {

    static class ViewHolder {
        @BindView(R.id.wifi_cell_ssid)
        TextView wifiCellSsid;
        @BindView(R.id.wifi_cell_provider)
        TextView wifiCellProvider;
        @BindView(R.id.wifi_cell_distance)
        TextView wifiCellDistance;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    protected View ourView(int position, View convertView, ViewGroup parent) {
        JSONObject jsonObject = list.get(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.cell_wifi, null);
            // ButterKnife.bind in the holder's constructor fills the annotated fields from this
            // freshly inflated view.
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // org.json getString throws JSONException when a key is absent; the catch only prints it,
        // so that field and the ones after it keep their earlier text.
        try {
            viewHolder.wifiCellSsid.setText(jsonObject.getString("ssid"));
            // The prefixes read "Provider:" and "Distance from me:", followed by the raw
            // supplyName and distance strings.
            viewHolder.wifiCellProvider.setText("提供方：" + jsonObject.getString("supplyName"));
            viewHolder.wifiCellDistance.setText("距我：" + jsonObject.getString("distance"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public WifiListAdapter(Context context, List<JSONObject> list) {
        super(context, list);
    }
}
