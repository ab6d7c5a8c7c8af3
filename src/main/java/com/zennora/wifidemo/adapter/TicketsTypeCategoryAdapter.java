/*
 * Binds ticket-category rows the same way as the ticket-type list, but with only a label and a
 * per-person price. It uses the same select and unselect drawables, driven by each object's
 * isSelect flag. Rows are recycled through a ViewHolder stored in the view tag.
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

public class TicketsTypeCategoryAdapter extends Adapter<JSONObject>{
    public TicketsTypeCategoryAdapter(Context context, List<JSONObject> list) {
        super(context, list);
    }

    @Override
    protected View ourView(int position, View convertView, ViewGroup parent) {
        JSONObject data = list.get(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.cell_senic_ticket_type_category, null);

            viewHolder = new ViewHolder();
            viewHolder.cell_senic_ticket_type_category_name = (TextView) convertView.findViewById(R.id.cell_senic_ticket_type_category_name);
            viewHolder.cell_senic_ticket_type_category_price = (TextView) convertView.findViewById(R.id.cell_senic_ticket_type_category_price);
            viewHolder.cell_senic_ticket_type_category_select = (ImageView) convertView.findViewById(R.id.cell_senic_ticket_type_category_select);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            convertView.setTag(viewHolder);
        }

        // The label comes from the ticketType key, unlike the type list, which reads name.
        viewHolder.cell_senic_ticket_type_category_name.setText(data.getString("ticketType"));
        viewHolder.cell_senic_ticket_type_category_price.setText(data.getString("salePrice") + "元/人");

        // An object without isSelect yields null here, and unboxing it throws a
        // NullPointerException.
        boolean isSelect = data.getBoolean("isSelect");

        // Both branches set an icon, so a recycled row never keeps another category's selection.
        if (isSelect) {
            viewHolder.cell_senic_ticket_type_category_select.setImageResource(R.drawable.cell_senic_ticket_type_select);
        } else {
            viewHolder.cell_senic_ticket_type_category_select.setImageResource(R.drawable.cell_senic_ticket_type_unselect);
        }

        return  convertView;
    }

    static class ViewHolder {
        TextView cell_senic_ticket_type_category_name;
        TextView cell_senic_ticket_type_category_price;
        ImageView cell_senic_ticket_type_category_select;
    }

}
