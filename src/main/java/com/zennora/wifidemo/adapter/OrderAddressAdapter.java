/*
 * Shows address JSONObjects as rows with contact name, phone, address and a default marker, read
 * from the keys cname, tel, address and isDefault. Holders are created on first inflate and reused
 * through the view tag.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;

import java.util.List;

public class OrderAddressAdapter extends Adapter<JSONObject> {

    class ViewHolder {
        private TextView personName;
        private TextView personPhone;
        private TextView address;
        private TextView defaultText;
    }
    
    /**
     * Shared field overwritten on every ourView call; it only refers to the holder of the row most
     * recently bound.
     */
    private ViewHolder holder = null;

    public OrderAddressAdapter(Context context, List<JSONObject> list) {
        super(context, list);
    }

    protected View ourView(int position, View convertView, ViewGroup parent) {
        
        JSONObject bean = list.get(position);
        if(null == convertView){
            convertView = View.inflate(context, R.layout.activity_order_address_cell,
                    null);
            holder = new ViewHolder();
            holder.personName = (TextView)convertView.findViewById(R.id.order_address_cell_person_name);
            holder.personPhone = (TextView)convertView.findViewById(R.id.order_address_cell_person_phone);
            holder.address = (TextView)convertView.findViewById(R.id.order_address_cell_address);
            holder.defaultText = (TextView)convertView.findViewById(R.id.moren);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        holder.personName.setText(bean.getString("cname"));
        holder.personPhone.setText(bean.getString("tel"));
        holder.address.setText(bean.getString("address"));
        // An isDefault of 0 hides the marker and any other value shows it; the key must be
        // present, because the comparison unboxes the Integer.
        holder.defaultText.setVisibility(bean.getInteger("isDefault")==0 ? View.GONE : View.VISIBLE);
        
        return convertView;
    }

}
