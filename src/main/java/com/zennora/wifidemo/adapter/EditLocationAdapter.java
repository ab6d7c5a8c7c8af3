/*
 * Drives a selectable list of locations inside EditLocationActivity. ourView draws each
 * CityBeanForSelect name and shades the selected row grey. onItemClick marks the tapped item as
 * the only selection and stores its name and id as the activity's result; for the first two list
 * levels it also asks the activity to load the next level. The constructor's tag fixes which level
 * this adapter serves.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.activity.EditLocationActivity;
import com.zennora.wifidemo.model.CityBeanForSelect;

import java.util.List;

public class EditLocationAdapter extends Adapter<CityBeanForSelect> {
    /**
     * Level of this list: 0 and 1 trigger loading of the next level on click, 2 only selects, and
     * any other value does nothing on click.
     */
    private final int tag;

    public EditLocationAdapter(Context context, List<CityBeanForSelect> list, int tag) {
        super(context, list);
        this.tag = tag;
    }

    @Override
    protected View ourView(int position, View convertView, ViewGroup parent) {
        final CityBeanForSelect tobe = list.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.activity_edit_location_cell, null);
            ViewHolder holder = new ViewHolder();
            holder.titleTextView = (TextView) convertView.findViewById(R.id.edit_location_cell_text_view);
            holder.titleTextView.setText(tobe.getCityName());
            convertView.setTag(holder);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.titleTextView = (TextView) convertView.findViewById(R.id.edit_location_cell_text_view);
            holder.titleTextView.setText(tobe.getCityName());
            convertView.setTag(holder);
        }
        // The background is set on every bind so a recycled row drops the grey of a previously
        // selected item.
        if (tobe.isSelect()) {
            convertView.setBackgroundColor(Color.rgb(214,214,214));
        } else {
            convertView.setBackgroundColor(Color.WHITE);
        }
        return convertView;
    }

    /**
     * The context must be an EditLocationActivity, or the casts here and in selectOnly fail.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Each branch selects first, so the activity's result already names the tapped item before
        // the next level is requested with the level number one higher than this tag.
        switch (tag) {
            case 0:
                selectOnly(i);
                CityBeanForSelect cityBeanForSelect = list.get(i);
                ((EditLocationActivity) context).getProvinceList(cityBeanForSelect, 1);
                break;
            case 1:
                selectOnly(i);
                CityBeanForSelect cityBeanForSeleckkt = list.get(i);
                ((EditLocationActivity) context).getProvinceList(cityBeanForSeleckkt, 2);
                break;
            case 2:
                selectOnly(i);
                break;
        }
    }

    /**
     * Keeps exactly one item selected: clears the flag on every item, sets it on item i, then
     * refreshes the list and publishes the choice as the activity result.
     */
    private void selectOnly(int i) {
        for (CityBeanForSelect cityBeanForSelect : list) {
            cityBeanForSelect.setIsSelect(false);
        }
        CityBeanForSelect cityBean = list.get(i);
        cityBean.setIsSelect(true);
        // Redraws the rows so the grey highlight moves to the new selection.
        notifyDataSetInvalidated();
        EditLocationActivity activity = (EditLocationActivity) context;
        Intent mIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("CityName",cityBean.getCityName());
        bundle.putString("CityId",cityBean.getCityId());
        mIntent.putExtras(bundle);
        // Result code 1001 with CityName and CityId extras; a later tap overwrites it, so the
        // activity returns the last item chosen.
        activity.setResult(1001, mIntent);
    }

    static class ViewHolder {
        TextView titleTextView;
    }
}
