/*
 * Shows the tickets of a fast-ticket order as rows with minus and plus buttons, each row backed by
 * a JSONObject in the inherited list. ourView displays ticketName, salePrice, ticketType and
 * ticketCount. It then attaches click listeners that change ticketCount in that same JSONObject
 * and call back into the FastTicketsActivity that must be the context. A decrement from 1 hands
 * removal of the row to the activity, and every other change updates the number in place and asks
 * the activity to recompute the amount.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.activity.FastTicketsActivity;

import java.util.List;

public class FastTicketListAdapter extends Adapter<JSONObject> {
    public FastTicketListAdapter(Context context, List<JSONObject> list) {
        super(context, list);
    }

    @Override
    protected View ourView(final int position, View convertView, ViewGroup parent) {
        final JSONObject data = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.cell_senic_fast_ticket, null);
            holder = new ViewHolder();
            holder.cell_senic_fast_ticket_type_name = (TextView) convertView.findViewById(R.id.cell_senic_fast_ticket_type_name);
            holder.cell_senic_fast_ticket_type_type = (TextView) convertView.findViewById(R.id.cell_senic_fast_ticket_type_type);
            holder.cell_senic_fast_ticket_type_price = (TextView) convertView.findViewById(R.id.cell_senic_fast_ticket_type_price);
            holder.cell_senic_ticket_type_num = (TextView) convertView.findViewById(R.id.cell_senic_ticket_type_num);
            holder.cell_senic_fast_ticket_minus = (ImageView) convertView.findViewById(R.id.cell_senic_fast_ticket_minus);
            holder.cell_senic_fast_ticket_plus = (ImageView) convertView.findViewById(R.id.cell_senic_fast_ticket_plus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            convertView.setTag(holder);
        }
        holder.cell_senic_fast_ticket_type_name.setText(data.getString("ticketName"));
        // The price is shown per person, so a salePrice of 50 becomes 50元/人.
        holder.cell_senic_fast_ticket_type_price.setText(data.getString("salePrice") +"元/人");
        holder.cell_senic_fast_ticket_type_type.setText("(" + data.getString("ticketType") + ")");
        holder.cell_senic_ticket_type_num.setText(data.getString("ticketCount"));
        // Final copy so the click listeners can update this row's count view.
        final ViewHolder finalholder = holder;
        // Listeners are replaced on every bind so a recycled row's buttons act on the current
        // position and data, not the row it showed before.
        holder.cell_senic_fast_ticket_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = data.getInteger("ticketCount");
                // A count of 1 is the floor: the activity removes the ticket at this position
                // instead of the count reaching 0.
                if (num == 1) {
                    FastTicketsActivity fastTicketsActivity = (FastTicketsActivity) context;
                    fastTicketsActivity.removeTicket(position);
                } else {
                    num--;
                    finalholder.cell_senic_ticket_type_num.setText(String.valueOf(num));
                    // Writing the new count back into the JSONObject keeps the list data in step
                    // with the view, so a later redraw or amount calculation sees it; a count of 3
                    // becomes 2 in both.
                    data.put("ticketCount",num);
                    FastTicketsActivity fastTicketsActivity = (FastTicketsActivity) context;
                    fastTicketsActivity.refreshAmount();
                }
            }
        });
        holder.cell_senic_fast_ticket_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = data.getInteger("ticketCount");
                // Each tap adds one with no cap in this method, so 2 becomes 3, and the activity
                // then recomputes the total.
                num++ ;
                finalholder.cell_senic_ticket_type_num.setText(String.valueOf(num));
                data.put("ticketCount",num);
                FastTicketsActivity fastTicketsActivity = (FastTicketsActivity) context;
                fastTicketsActivity.refreshAmount();
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView cell_senic_fast_ticket_type_name;
        TextView cell_senic_fast_ticket_type_type;
        TextView cell_senic_fast_ticket_type_price;
        TextView cell_senic_ticket_type_num;
        ImageView cell_senic_fast_ticket_minus;
        ImageView cell_senic_fast_ticket_plus;
    }
}
