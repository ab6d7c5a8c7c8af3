/*
 * Fragment that builds a plain ListView of ITEM_COUNT text rows, each showing the label passed to
 * newInstance plus its 1-based number. The label travels in the fragment arguments, so it survives
 * the fragment being recreated.
 */
package com.zennora.wifidemo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPagerListViewActivity的列表页：按页签名列出该栏目的条目
 */
public class ContentActivity extends Fragment {

    private static final String KEY_CONTENT = "ContentActivity:Content";
    /** 每页条目数 */
    static final int ITEM_COUNT = 20;

    private String mContent = "";

    /**
     * Using arguments instead of a constructor lets the framework rebuild the fragment with its
     * no-arg constructor and still restore the label.
     */
    public static ContentActivity newInstance(String content) {
        ContentActivity fragment = new ContentActivity();
        Bundle args = new Bundle();
        args.putString(KEY_CONTENT, content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key gives an empty label.
            mContent = getArguments().getString(KEY_CONTENT, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        List<String> items = new ArrayList<String>();
        // Example: label "News" gives rows "News 1" through "News 20".
        for (int i = 1; i <= ITEM_COUNT; i++) {
            items.add(mContent + " " + i);
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items));
        return listView;
    }
}
