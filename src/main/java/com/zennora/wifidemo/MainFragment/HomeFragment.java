/*
 * Shows the home screen with two buttons: one opens WifiConnActivity and the other opens
 * TourismServiceActivity.
 */
package com.zennora.wifidemo.MainFragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.activity.TourismServiceActivity;
import com.zennora.wifidemo.activity.WifiConnActivity;

/**
 * 首页：连网与旅游服务两个入口
 */
public class HomeFragment extends Fragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its click listeners are built only once and reused on later onCreateView
        // calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main_home, container, false);
            //连网
            rootView.findViewById(R.id.home_connect_wifi).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), WifiConnActivity.class));
                }
            });
            //旅游服务
            rootView.findViewById(R.id.home_tourism_service).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), TourismServiceActivity.class));
                }
            });
        }
        // The cached view may still belong to the previous container, and a view can have only one
        // parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
}
