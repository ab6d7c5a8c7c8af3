/*
 * Lets the user pick a sightseeing route and hands the choice back to the screen that started it
 * as result code 1002. Routes come in a lines list shown by SenicLineAdapter, and tapping one
 * returns its position with isDefaultLine true. Alternatively, two spinners built from the items
 * list pick a custom start and destination, which are returned with isDefaultLine false after a
 * check that they differ. The start spinner has one extra leading entry for the user's own
 * position, so its positions are shifted by one against the destination spinner and the code
 * converts between the two.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.Adapter;
import com.zennora.wifidemo.view.listview.widget.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TravelLineActivity extends TitleActivity {

    private TravelLineActivity context;

    private ListView listView;
    private SenicLineAdapter adapter;

    private Button startCustomizeLineBtn;

    /**
     * Each map is one record of string fields: lines use roadName, distance, roadRoute and
     * roadImage, and items use itemName.
     */
    private List<HashMap<String, String>> senicLineArrayList, senicItemArrayList;

    private Spinner startSpinner, desSpinner;

    private ArrayList<String> startSource;
    private ArrayList<String> desSource;
    private ArrayAdapter<String> startAdapter, desAdapter;

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_travel_line, null));
        context = this;
        listView = (ListView) findViewById(R.id.travel_line_list);
        ivLeft.setVisibility(View.VISIBLE);
        startCustomizeLineBtn = (Button) findViewById(R.id.travel_line_start_customize_line);
        startCustomizeLineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start position 0 is the own-position entry and maps to 999; any other position
                // minus one is the index into the items list, the same scale desSpinner uses.
                // Example: start position 3 and destination 2 both mean item 2, so the dialog
                // appears instead of a result.
                int startIndex = startSpinner.getSelectedItemPosition();
                if (startIndex == 0) {
                    startIndex = 999;
                } else {
                    startIndex -= 1;
                }
                int desIndex = desSpinner.getSelectedItemPosition();

                // 999 only equals a destination index when the items list has more than 999
                // entries, so picking the own position otherwise always passes this check.
                if (startIndex == desIndex) {
                    CustomDialog.Builder outdialog = new CustomDialog.Builder(context);
                    outdialog.setTitle("起点和终点的位置不能一样，请重新选择");
                    outdialog.setNegativeButton("确定", null);
                    outdialog.create().show();
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isDefaultLine", false);
                    bundle.putInt("startIndex", startIndex);
                    bundle.putInt("desIndex", desIndex);
                    intent.putExtras(bundle);
                    // Both result kinds share code 1002; the caller tells them apart by
                    // isDefaultLine and then reads startIndex and desIndex here, or selectIndex
                    // from the adapter's tap path.
                    context.setResult(1002, intent);
                    context.finish();
                }
            }
        });
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        String title = getIntent().getExtras().getString("title");
        setTitle(title);
        senicLineArrayList = (List<HashMap<String, String>>) getIntent().getExtras().getSerializable("lines");
        // With a null or empty lines list no adapter is set and the list stays empty, while the
        // spinners below are still built.
        if (senicLineArrayList != null && senicLineArrayList.size() > 0) {
            adapter = new SenicLineAdapter(this, senicLineArrayList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Forwarded to the adapter, which finishes this activity with the tapped row
                    // as the result.
                    adapter.onItemClick(adapterView, view, position, id);
                }
            });
        }

        // Unlike lines, items is read without a null check, so the launching intent must supply it
        // for the spinners to be built.
        senicItemArrayList = (List<HashMap<String, String>>) getIntent().getExtras().getSerializable("items");

        startSpinner = (Spinner) findViewById(R.id.travel_line_start_point);
        startSource = new ArrayList<String>();
        startSource.add("我的位置");
        // Position 0 already holds the own-position label, so item i lands at spinner position i +
        // 1.
        for (int i = 0; i < senicItemArrayList.size(); i++) {
            HashMap<String, String> senicItem = senicItemArrayList.get(i);
            startSource.add(senicItem.get("itemName"));
        }

        startAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, startSource);
        startAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        startSpinner.setAdapter(startAdapter);

        // fromIndex uses the item scale, with -1 meaning the own position; adding one converts it
        // to a spinner position, so -1 selects position 0. A missing extra reads as 0 and selects
        // the first item. The assert only checks the value when assertions are enabled.
        int fromIndex = getIntent().getExtras().getInt("fromIndex");
        assert(fromIndex >= -1);
        startSpinner.setSelection(fromIndex + 1);

        desSpinner = (Spinner) findViewById(R.id.travel_line_destination);
        desSource = new ArrayList<String>();
        for (int i = 0; i < senicItemArrayList.size(); i++) {
            HashMap<String, String> senicItem = senicItemArrayList.get(i);
            desSource.add(senicItem.get("itemName"));
        }

        desAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, desSource);
        desAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        desSpinner.setAdapter(desAdapter);

        // Destination positions equal item indices directly, since this spinner has no leading
        // entry; a missing desIndex reads as 0.
        int desIndex = getIntent().getExtras().getInt("desIndex");
        assert(desIndex >= 0);
        desSpinner.setSelection(desIndex);
    }

    @Override
    protected void setListener() {
    }

    /**
     * Binds each line record to a row view and also handles row taps. It keeps the context cast to
     * TravelLineActivity so it can set the result and finish, which means it must be constructed
     * with that activity.
     */
    private static class SenicLineAdapter extends Adapter<HashMap<String, String>> {

        TravelLineActivity mContext;

        public SenicLineAdapter(Context context, List<HashMap<String, String>> list) {
            super(context, list);
            mContext = (TravelLineActivity) context;
        }

        @Override
        protected View ourView(int position, View convertView, ViewGroup parent) {

            HashMap<String,String> senicLine = list.get(position);
            ViewHolder viewHolder;
            // A new row is inflated only when no recycled view is offered, and its looked-up
            // children are cached in a tag; a recycled view gets its ViewHolder back from getTag,
            // which avoids repeated findViewById calls while scrolling.
            if (null == convertView) {
                convertView = View.inflate(context, R.layout.activity_senic_line_cell, null);
                viewHolder = new ViewHolder();
                viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.travel_line_cell_title);
                viewHolder.distanceTextView = (TextView) convertView.findViewById(R.id.travel_line_cell_distance);
                viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.travel_line_cell_content);
                viewHolder.bgImageView = (RoundedImageView) convertView.findViewById(R.id.travel_line_cell_bg);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.titleTextView.setText(senicLine.get("roadName"));
            viewHolder.distanceTextView.setText(senicLine.get("distance"));
            viewHolder.contentTextView.setText(senicLine.get("roadRoute"));
            // The roadImage value is handed to the application-wide display method together with
            // the rounded background view.
            WifiApplication.getInstance().display(senicLine.get("roadImage"), viewHolder.bgImageView);
            return convertView;
        }

        /**
         * Returns the tapped row's position as selectIndex, with isDefaultLine true so the caller
         * can tell it apart from a custom start and destination.
         */
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isDefaultLine", true);
            bundle.putInt("selectIndex", position);
            intent.putExtras(bundle);
            mContext.setResult(1002, intent);
            mContext.finish();
        }

        static class ViewHolder {

            TextView titleTextView;
            TextView distanceTextView;
            TextView contentTextView;
            RoundedImageView bgImageView;
        }
    }
}
