/*
 * Fragment that shows a three-column grid of ContentActivity.ITEM_COUNT cells, each a placeholder
 * image above a numbered label. The label comes from the fragment arguments, as in
 * ContentActivity. Cell views are reused through convertView, and only their text changes per
 * position.
 */
package com.zennora.wifidemo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.wifidemo.R;

/**
 * ViewPagerListViewActivity的图片页("美图")：三列网格，每格一张图片和它的编号
 */
public class GridContentActivity extends Fragment {

    private static final String KEY_CONTENT = "GridContentActivity:Content";

    private String mContent = "";

    public static GridContentActivity newInstance(String content) {
        GridContentActivity fragment = new GridContentActivity();
        Bundle args = new Bundle();
        args.putString(KEY_CONTENT, content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mContent = getArguments().getString(KEY_CONTENT, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gridView = new GridView(getActivity());
        // With 20 items and three columns the grid has 7 rows, and the last row holds 2 cells.
        gridView.setNumColumns(3);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Kept equal to the list page's row count.
                return ContentActivity.ITEM_COUNT;
            }

            @Override
            public Object getItem(int position) {
                // Labels are 1-based: position 0 gives "label 1".
                return mContent + " " + (position + 1);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new cell is built only when no recycled view is offered. Child 0 is the image
                // and child 1 the text, and the lookup below depends on that child order.
                if (convertView == null) {
                    LinearLayout cell = new LinearLayout(parent.getContext());
                    cell.setOrientation(LinearLayout.VERTICAL);
                    ImageView image = new ImageView(parent.getContext());
                    // Every cell shows the same default drawable; only the text differs between
                    // positions.
                    image.setImageResource(R.drawable.image_default);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.addView(image);
                    cell.addView(new TextView(parent.getContext()));
                    convertView = cell;
                }
                ((TextView) ((LinearLayout) convertView).getChildAt(1)).setText((String) getItem(position));
                return convertView;
            }
        });
        return gridView;
    }
}
