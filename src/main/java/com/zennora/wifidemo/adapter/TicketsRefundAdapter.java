/*
 * Binds refund-list rows from the ticket JSON objects in the base Adapter's list, reusing row
 * views through a ViewHolder kept as the view tag. Each row shows name, amount, refund fee, date
 * and a state label that getState maps from the integer ticketState. ticketState also drives two
 * controls: a marker shown only for state 2, and a refund button shown only for states 0 and 1.
 * The button calls refund with the ticketCode on the adapter's context, so that context has to be
 * a TicketRefundActivity.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.activity.TicketRefundActivity;

import java.util.List;

public class TicketsRefundAdapter extends Adapter<JSONObject> {

    public TicketsRefundAdapter(Context context, List<JSONObject> list) {
        super(context, list);
    }

    @Override
    protected View ourView(final int position, View convertView, ViewGroup parent) {
        // Declared final so the click listener created below captures this row's ticket.
        final JSONObject data = list.get(position);
        ViewHolder viewHolder;

        // Child views are looked up only when a row is first inflated; reused rows take them from
        // the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.cell_senic_ticket_refund, null);
            viewHolder = new ViewHolder();

            viewHolder.cell_ticket_refund_name = (TextView) convertView.findViewById(R.id.cell_ticket_refund_name);
            viewHolder.cell_ticket_refund_no = (TextView) convertView.findViewById(R.id.cell_ticket_refund_no);
            viewHolder.cell_ticket_refund_button = (Button) convertView.findViewById(R.id.cell_ticket_refund_button);
            viewHolder.cell_ticket_refund_blance = (TextView) convertView.findViewById(R.id.cell_ticket_refund_blance);
            viewHolder.cell_ticket_refund_refund_blance = (TextView) convertView.findViewById(R.id.cell_ticket_refund_refund_blance);
            viewHolder.cell_ticket_refund_state = (TextView) convertView.findViewById(R.id.cell_ticket_refund_state);
            viewHolder.cell_ticket_refund_date = (TextView) convertView.findViewById(R.id.cell_ticket_refund_date);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            convertView.setTag(viewHolder);
        }

        viewHolder.cell_ticket_refund_name.setText(data.getString("ticketName"));
        viewHolder.cell_ticket_refund_blance.setText(data.getString("ticketAmount"));
        viewHolder.cell_ticket_refund_refund_blance.setText(data.getString("refundFee"));
        // A missing ticketState makes getInteger return null, and unboxing it in getState's switch
        // or in the comparisons below throws a NullPointerException.
        viewHolder.cell_ticket_refund_state.setText(getState(data.getInteger("ticketState")));
        viewHolder.cell_ticket_refund_date.setText(data.getString("enjoyDate"));

        // The marker appears only for state 2, which getState labels as a refund request in
        // progress.
        if (data.getInteger("ticketState") == 2) {
            viewHolder.cell_ticket_refund_no.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cell_ticket_refund_no.setVisibility(View.INVISIBLE);
        }

        // Only states 0 and 1 get a working button; the listener is replaced on every bind, so a
        // reused row always acts on its current ticket.
        if (data.getInteger("ticketState") == 0 || data.getInteger("ticketState") == 1) {
            viewHolder.cell_ticket_refund_button.setVisibility(View.VISIBLE);
            viewHolder.cell_ticket_refund_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast throws ClassCastException if the adapter was built with any other
                    // kind of Context.
                    TicketRefundActivity activity = (TicketRefundActivity) context;
                    activity.refund(data.getString("ticketCode"));
                }
            });
        } else {
            viewHolder.cell_ticket_refund_button.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Maps ticketState to a label: 0 not redeemed, 1 redeemed, 2 refund request in progress, 3
     * refunded, 4 request rejected; any other value leaves the empty string.
     */
    private String getState(Integer ticketState) {
        String state = "";
        switch (ticketState) {
            case 0:
                state = "未兑";
                break;

            case 1:
                state = "已兑";
                break;

            case 2:
                state = "退票申请中";
                break;

            case 3:
                state = "已退款";
                break;

            case 4:
                state = "申请被拒绝";
                break;
        }

        return state;
    }

    /**
     * Caches one row's child views so findViewById runs only once per inflated row.
     */
    static class ViewHolder {
        TextView cell_ticket_refund_name;
        TextView cell_ticket_refund_no;
        TextView cell_ticket_refund_blance;
        TextView cell_ticket_refund_refund_blance;
        TextView cell_ticket_refund_state;
        TextView cell_ticket_refund_date;
        Button cell_ticket_refund_button;
    }
}
