/*
 * Shows one city name per row from the inherited CityBean list, inflating the cell layout only
 * when the list view offers no recycled view and keeping its single TextView in a ViewHolder tag.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.model.CityBean;

import java.util.List;

public class AddressAdapter extends Adapter<CityBean> {
	
	
	 public AddressAdapter(Context context,List<CityBean> cityBeans) {
		 super(context,cityBeans);
	}
	 @Override
	    protected View ourView(int position, View convertView, ViewGroup parent) {
	        final CityBean tobe=list.get(position);
	        ViewHolder holder;
	        if (convertView == null) {
	            convertView = View.inflate(context, R.layout.activity_cityitem, null);
	            holder = new ViewHolder();
	            holder.tvIndexItemValue=((TextView)convertView.findViewById(R.id.cityitem_title));
	            holder.tvIndexItemValue.setText(tobe.getCityName());
	            convertView.setTag(holder);
	       }
	       else{
	        holder=(ViewHolder)convertView.getTag();
	      }
	        // Set on every call, new or recycled, so a reused row never keeps the previous city's
	        // name.
	        holder.tvIndexItemValue.setText(tobe.getCityName());
	        return convertView;
	    }

	    static class ViewHolder
	    {
	        TextView tvIndexItemValue;
	    }
}
