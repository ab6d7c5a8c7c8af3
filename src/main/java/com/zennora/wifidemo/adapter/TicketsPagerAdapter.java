/*
 * Builds one ViewPager page per ticket, and builds every page up front in the constructor rather
 * than when the pager asks for it. For each ticket JSON the constructor reads the state, names,
 * type and code. It marks used tickets with an overlay and grey text, and renders a QR bitmap
 * through CYWXTools.qr_code. instantiateItem and destroyItem only attach and detach the cached
 * view at a position. isViewFromObject works because instantiateItem returns that same View as the
 * page key. getCount reads tickets while the other methods index mListViews, so both lists must
 * keep the same length.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.zxing.WriterException;
import com.zennora.wifidemo.CommonTools.CYWXTools;
import com.zennora.wifidemo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TicketsPagerAdapter extends PagerAdapter {

    /**
     * Prebuilt page views, where index i belongs to tickets.get(i); the list is filled only in the
     * constructor.
     */
    private List<View> mListViews;

    private Context mContext;

    private List<JSONObject> tickets;

    public TicketsPagerAdapter(Context context, List<JSONObject> tickets) {
        super();
        this.mContext = context;
        this.tickets = tickets;
        mListViews = new ArrayList<View>();
        // Inflating and filling every page here means QR encoding for all tickets happens once, at
        // construction, and no work is left for page switches.
        for (int i = 0; i < tickets.size(); i++) {
            View ticketView = View.inflate(mContext, R.layout.activity_senic_tickets_content, null);
            JSONObject ticket = tickets.get(i);
            TextView senic_ticket_content_text = (TextView) ticketView.findViewById(R.id.senic_ticket_content_text);
            RoundedImageView senic_ticket_content_qr = (RoundedImageView) ticketView.findViewById(R.id.senic_ticket_content_qr);
            TextView senic_ticket_content_code = (TextView) ticketView.findViewById(R.id.senic_ticket_content_code);
            ImageView senic_ticket_content_used = (ImageView) ticketView.findViewById(R.id.senic_ticket_content_used);
            TextView senic_ticket_content_name_text = (TextView) ticketView.findViewById(R.id.senic_ticket_content_name_text);
            TextView senic_ticket_content_type_text = (TextView) ticketView.findViewById(R.id.senic_ticket_content_type_text);

            // Any state other than the literal "未使用" (unused) is treated as used: the overlay
            // shows and both texts turn light grey. A ticket without a state gives null from
            // getString, and calling equals on it throws.
            if (!ticket.getString("state").equals("未使用")) {
                senic_ticket_content_used.setVisibility(View.VISIBLE);
                senic_ticket_content_type_text.setTextColor(Color.parseColor("#D8D8D8"));
                senic_ticket_content_text.setTextColor(Color.parseColor("#D8D8D8"));
            } else {
                // INVISIBLE rather than GONE, so unused and used pages keep the same layout.
                senic_ticket_content_used.setVisibility(View.INVISIBLE);
                senic_ticket_content_type_text.setTextColor(Color.parseColor("#55A6FF"));
                senic_ticket_content_text.setTextColor(Color.parseColor("#55A6FF"));
            }

            senic_ticket_content_text.setText(ticket.getString("ticketName"));
            senic_ticket_content_name_text.setText(ticket.getString("scenicName"));
            // Type name is wrapped in parentheses, e.g. a ticketTypeName of "Adult" shows
            // "(Adult)".
            senic_ticket_content_type_text.setText("(" + ticket.getString("ticketTypeName") + ")");

            try {
                // The QR payload is a map with actionType "useTicket" and the whole ticket
                // serialised to a JSON string under "data"; how the map becomes a bitmap is up to
                // CYWXTools.qr_code.
                HashMap<String, Object> map = new HashMap<String, Object>();

                map.put("actionType", "useTicket");
                map.put("data", ticket.toJSONString());

                Bitmap bm = CYWXTools.qr_code(map);
                senic_ticket_content_qr.setImageBitmap(bm);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            senic_ticket_content_code.setText(ticket.getString("ticketCode"));

            mListViews.add(ticketView);
        }
    }

    @Override
    public int getCount() {
        return tickets.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Adds the cached view at child index 0; the same View instance comes back each time this
        // position re-enters the pager's range.
        container.addView(mListViews.get(position), 0);
        // The View itself is the page key, which isViewFromObject compares by identity.
        return mListViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in mListViews so instantiateItem can attach it again.
        container.removeView(mListViews.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
