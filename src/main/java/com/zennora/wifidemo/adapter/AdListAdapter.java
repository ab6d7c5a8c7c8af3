/*
 * Renders advertisement rows for a list view from the inherited AdInfo list. ourView inflates the
 * row layout only when no recycled view is passed in, and keeps the child views in a ViewHolder
 * stored as the view's tag. It then fills every row from the AdInfo at that position: title, two
 * amounts prefixed with a currency sign, a logo loaded through the application instance, and an
 * install-state label.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.zennora.wifidemo.CommonTools.CYWXTools;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.model.AdInfo;

import java.util.List;

public class AdListAdapter extends Adapter<AdInfo> {

	public AdListAdapter(Context context,List<AdInfo> list) {
		super(context,list);
	}
	 @Override
	    protected View ourView(int position, View convertView, ViewGroup parent) {
	        final AdInfo tobe=list.get(position);
	        ViewHolder holder;
	        // A recycled row already carries its holder as the tag, so the findViewById lookups
	        // run only once per inflated row.
	        if (convertView == null) {
	            convertView = View.inflate(context, R.layout.activity_aditem, null);
	            holder = new ViewHolder();
	            holder.aditemImg= ((RoundedImageView)convertView.findViewById(R.id.aditem_img));
	            holder.aditemName= ((TextView)convertView.findViewById(R.id.aditem_name));
	            holder.tvNextTime= ((TextView)convertView.findViewById(R.id.tvNextTime));
	            holder.tvLeftBehind= ((TextView)convertView.findViewById(R.id.tv_left_behind));
	            holder.aditemSetupString= ((TextView)convertView.findViewById(R.id.aditem_setup_string));
	            holder.tvBenefit= ((TextView)convertView.findViewById(R.id.tv_benefit));
	            convertView.setTag(holder);
	        }
	        else{
	        	holder=(ViewHolder)convertView.getTag();
	        }
	        holder.aditemName.setText(tobe.getTitle());
	        // Both amounts are concatenated after the currency sign, so a surplus of 12 shows as
	        // ￥12.
	        holder.tvLeftBehind.setText("￥"+tobe.getSurplusHits());
	        holder.tvBenefit.setText("￥"+tobe.getUserProfit());
	        WifiApplication.getInstance().display(tobe.getLogoUrl(), holder.aditemImg);
			// The label depends on whether the ad's package is installed on the device. It is
			// checked on every bind, so it changes when a row is redrawn after an install.
			if (CYWXTools.isAppinstalled(context, tobe.getPackageName())) {
				holder.aditemSetupString.setText("已下载");
			}else{
				holder.aditemSetupString.setText("未下载");
			}
	        return convertView;
	    }

	    private static class ViewHolder
	    {
	    	RoundedImageView aditemImg;
             TextView aditemName;
             TextView aditemSetupString;
             TextView tvBenefit;
             TextView tvNextTime;
             TextView tvLeftBehind;
	    }


}
