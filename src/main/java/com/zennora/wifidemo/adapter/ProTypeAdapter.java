/*
 * Lists Type names, coloring the selected row black and every other row green, with the selection
 * stored as a position index.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.model.Type;

import java.util.List;

public class ProTypeAdapter extends Adapter<Type> {

    public ProTypeAdapter(Context context, List<Type> dataList) {
        super(context, dataList);
    }

    /**
     * -1 means no row is selected, so every title starts green.
     */
    private int clickTemp = -1;

    @Override
    protected View ourView(int position, View convertView, ViewGroup parent) {

        Type bean = list.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_pro_type_item,
                    null);
        }

        TextView title = (TextView) convertView.findViewById(R.id.typename);
        title.setText(bean.getTypename());

        if (clickTemp == position) {
            title.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            title.setTextColor(context.getResources().getColor(R.color.green));
        }

        return convertView;
    }

    /**
     * Only stores the index; titles change color when rows are next bound, so the caller has to
     * refresh the list.
     */
    public void setSeclection(int position) {
        clickTemp = position;
    }
}
