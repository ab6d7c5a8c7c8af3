/*
 * Binds selectable ticket-type rows from JSON objects, showing name, per-person price and
 * synopsis, plus a selected or unselected icon. The icon follows only each object's isSelect flag.
 * Code that changes the selection therefore has to update that flag in the list items and refresh
 * the adapter for the change to show.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;

import java.util.List;

public class TicketsTypeAdapter extends Adapter<JSONObject> {
    public TicketsTypeAdapter(Context context, List<JSONObject> list) {
        super(context, list);
    }

    @Override
    protected View ourView(int position, View convertView, ViewGroup parent) {
        JSONObject data = list.get(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.cell_senic_ticket_type, null);

            viewHolder = new ViewHolder();
            viewHolder.cell_senic_ticket_type_name = (TextView) convertView.findViewById(R.id.cell_senic_ticket_type_name);
            viewHolder.cell_senic_ticket_type_price = (TextView) convertView.findViewById(R.id.cell_senic_ticket_type_price);
            viewHolder.cell_senic_ticket_type_detail = (TextView) convertView.findViewById(R.id.cell_senic_ticket_type_detail);
            viewHolder.cell_senic_ticket_type_select = (ImageView) convertView.findViewById(R.id.cell_senic_ticket_type_select);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            convertView.setTag(viewHolder);
        }

        viewHolder.cell_senic_ticket_type_name.setText(data.getString("name"));
        // e.g. a salePrice of "80" displays "80元/人" (yuan per person); a missing price
        // concatenates as "null元/人".
        viewHolder.cell_senic_ticket_type_price.setText(data.getString("salePrice") + "元/人");
        viewHolder.cell_senic_ticket_type_detail.setText(data.getString("synopsis"));

        // The Boolean from getBoolean is unboxed here, so an object without isSelect throws a
        // NullPointerException.
        boolean isSelect = data.getBoolean("isSelect");

        // Setting the icon in both branches keeps a recycled row from showing the previous item's
        // selection.
        if (isSelect) {
            viewHolder.cell_senic_ticket_type_select.setImageResource(R.drawable.cell_senic_ticket_type_select);
        } else {
            viewHolder.cell_senic_ticket_type_select.setImageResource(R.drawable.cell_senic_ticket_type_unselect);
        }

        return  convertView;
    }

    static class ViewHolder {
        TextView cell_senic_ticket_type_name;
        TextView cell_senic_ticket_type_price;
        TextView cell_senic_ticket_type_detail;
        ImageView cell_senic_ticket_type_select;
    }
}
