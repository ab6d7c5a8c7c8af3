/*
 * Shows a menu of six tappable rows and turns each tap into navigation: five rows start other
 * screens and the sixth only shows a one-button dialog. Three of the five open HomePanel and
 * differ only in the string and boolean extras they pass, while one opens a goods screen with a
 * fixed category id. initViews must fill the row fields before onCreate attaches the listeners,
 * since until then every field is null.
 */
package com.zennora.wifidemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.view.listview.widget.CustomDialog;

public class TourismServiceActivity extends Activity {

    private LinearLayout linearLayout_tourGuide, linearLayout_buyTickets, linearLayout_shoppingMall,
            linearLayout_hotel, linearLayout_tourLocation, linearLayout_arTour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById searches the content view
        // and would return null for every row otherwise.
        setContentView(R.layout.activity_tourism_service);

        initViews();
        linearLayout_tourGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tour guide and hotel send identical extras except openHotelList, false here and
                // true for the hotel row, so HomePanel gets the same travel type with or without
                // its hotel list opened.
                Intent intent = new Intent(TourismServiceActivity.this, HomePanel.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "travel");
                bundle.putString("showBack", "true");
                bundle.putBoolean("openHotelList", false);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        linearLayout_buyTickets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TourismServiceActivity.this, ScenicTicketListActivity.class);
                startActivity(intent);
            }
        });
        linearLayout_shoppingMall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TourismServiceActivity.this, SpecialtyGoodsActivity.class);
                // The category id is passed as an int extra, so the receiving screen has to read
                // it with an int getter; the value 10 is the same for every tap.
                intent.putExtra("catId", 10);
                startActivity(intent);
            }
        });
        linearLayout_hotel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TourismServiceActivity.this, HomePanel.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "travel");
                bundle.putString("showBack", "true");
                bundle.putBoolean("openHotelList", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        linearLayout_tourLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two HomePanel rows, this one sends type team and no
                // openHotelList extra at all, so the receiver falls back on whatever default it
                // reads for a missing boolean.
                Intent intent = new Intent(TourismServiceActivity.this, HomePanel.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "team");
                bundle.putString("showBack", "true");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        linearLayout_arTour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No screen is started for this row; the dialog gets a single negative button with
                // a null listener and no positive button.
                CustomDialog.Builder outdialog = new CustomDialog.Builder(TourismServiceActivity.this);
                outdialog.setTitle("敬请期待！");
                outdialog.setNegativeButton("确定", null);
                outdialog.create().show();
            }
        });

    }

    private void initViews() {
        linearLayout_tourGuide = (LinearLayout) findViewById(R.id.linearLayout_tourGuide);
        linearLayout_buyTickets = (LinearLayout) findViewById(R.id.linearLayout_buyTickets);
        linearLayout_shoppingMall = (LinearLayout) findViewById(R.id.linearLayout_shoppingMall);
        linearLayout_hotel = (LinearLayout) findViewById(R.id.linearLayout_hotel);
        linearLayout_tourLocation = (LinearLayout) findViewById(R.id.linearLayout_tourLocation);
        linearLayout_arTour = (LinearLayout) findViewById(R.id.linearLayout_arTour);

        // The back view is looked up directly and never stored, since nothing else needs it;
        // tapping it finishes this activity and returns to the screen below it.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
