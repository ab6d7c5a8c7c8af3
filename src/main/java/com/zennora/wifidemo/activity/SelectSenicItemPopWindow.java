/*
 * Full-screen popup that lets the user pick an entry from one of three JSON lists, chosen by three
 * tab areas at the top. currentIndex holds the active tab (0, 1 or 2). Each tab click sets it and
 * calls selectTab, which recolors the tab labels and underlines and then calls
 * changeListDataSource to rebuild the ListView from the matching array. Tapping a row hands the
 * position or the chosen JSONObject to the TravelFragment and dismisses the popup. Tapping the
 * outer frame also dismisses it.
 */
package com.zennora.wifidemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.adapter.SelectSenicItemPopAdapter;
import com.zennora.wifidemo.adapter.SelectSenicItemPopTypeAdapter;
import com.zennora.wifidemo.fragment.TravelFragment;

import java.util.ArrayList;

/**
 * 介绍  景区景点选择PopWindow
 *
 */
public class SelectSenicItemPopWindow extends PopupWindow {
    /**
     * Inflated root layout; it becomes the content view and is the view every child lookup goes
     * through.
     */
    private View conentView;

    private Context viewContext;
    private TravelFragment mTravelFragment;
    /**
     * Self-reference used by the anonymous listeners and passed to the adapters so they can reach
     * this popup; it is a PopupWindow, not an Android Context.
     */
    private SelectSenicItemPopWindow mContext;

    /**
     * Source arrays for tabs 0, 1 and 2, kept as the passed references and read again on every tab
     * switch and row click.
     */
    private JSONArray itemList;
    private JSONArray wcList;
    private JSONArray carList;
    private ListView select_senic_item_content_pop_list;

    public JSONArray senicItemList;

    /**
     * Active tab: 0 selects itemList, 1 wcList and 2 carList. It starts at 0, so the first tab is
     * drawn when the popup is built.
     */
    private int currentIndex = 0;

    private TextView select_senic_item_content_pop_item_text, select_senic_item_content_pop_wc_text, select_senic_item_content_pop_car_text;
    private View select_senic_item_content_pop_item_line, select_senic_item_content_pop_wc_line, select_senic_item_content_pop_car_line;
    private LinearLayout select_senic_item_frame_pop, select_senic_item_content_pop_item_area, select_senic_item_content_pop_wc_area, select_senic_item_content_pop_car_area;

    /**
     * Preselected positions handed to the type adapter for tab 1 and tab 2 respectively; tab 0's
     * adapter gets none.
     */
    private int selectWcIndex, selectCarIndex;

    /**
     * Stores the lists and indexes, inflates the layout, wires the tab clicks, draws the first tab
     * and then configures the window. The six text and line views must be found before selectTab
     * runs, because it styles all of them. The tab listeners can be registered earlier because
     * they only fire after the popup is on screen.
     */
    @SuppressLint("InflateParams")
    public SelectSenicItemPopWindow(FragmentActivity context, TravelFragment travelFragment, JSONArray itemArray, JSONArray wcArray, JSONArray carArray, int selectWcIndex, int selectCarIndex) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = this;
        viewContext = context;
        mTravelFragment = travelFragment;

        itemList = itemArray;
        wcList = wcArray;
        carList = carArray;

        this.selectWcIndex = selectWcIndex;
        this.selectCarIndex = selectCarIndex;

        // Inflated with a null parent, so the XML root's layout params are not applied; the
        // window's width and height are set explicitly below instead.
        conentView = inflater.inflate(R.layout.select_senic_item_pop, null);

        select_senic_item_content_pop_list = (ListView) conentView.findViewById(R.id.select_senic_item_content_pop_list);
        select_senic_item_frame_pop = (LinearLayout) conentView.findViewById(R.id.select_senic_item_frame_pop);
        select_senic_item_content_pop_item_area = (LinearLayout) conentView.findViewById(R.id.select_senic_item_content_pop_item_area);
        select_senic_item_content_pop_wc_area = (LinearLayout) conentView.findViewById(R.id.select_senic_item_content_pop_wc_area);
        select_senic_item_content_pop_car_area = (LinearLayout) conentView.findViewById(R.id.select_senic_item_content_pop_car_area);

        select_senic_item_content_pop_item_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentIndex = 0;
                selectTab();
            }
        });
        select_senic_item_content_pop_wc_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentIndex = 1;
                selectTab();
            }
        });
        select_senic_item_content_pop_car_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentIndex = 2;
                selectTab();
            }
        });

        select_senic_item_content_pop_item_text = (TextView) conentView.findViewById(R.id.select_senic_item_content_pop_item_text);
        select_senic_item_content_pop_wc_text = (TextView) conentView.findViewById(R.id.select_senic_item_content_pop_wc_text);
        select_senic_item_content_pop_car_text = (TextView) conentView.findViewById(R.id.select_senic_item_content_pop_car_text);

        select_senic_item_content_pop_item_line = conentView.findViewById(R.id.select_senic_item_content_pop_item_line);
        select_senic_item_content_pop_wc_line = conentView.findViewById(R.id.select_senic_item_content_pop_wc_line);
        select_senic_item_content_pop_car_line = conentView.findViewById(R.id.select_senic_item_content_pop_car_line);

        // Paints the initial tab and fills the list before the window is ever shown.
        selectTab();

        // 设置SelectSenicItemPopWindow的View
        this.setContentView(conentView);

        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置SelectSenicItemPopWindow弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);

        // 设置SelectSenicItemPopWindow弹出窗体的高
        this.setHeight(LayoutParams.MATCH_PARENT);
        // 设置SelectSenicItemPopWindow弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);

        // 刷新状态
        this.update();

        // On older platform versions PopupWindow only reacts to outside touches and the back key
        // when a background is set; an empty BitmapDrawable meets that without drawing anything.
        this.setBackgroundDrawable(new BitmapDrawable());

        // Any tap on the outer frame view closes the popup.
        select_senic_item_frame_pop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mContext.dismiss();
            }
        });

    }

    /**
     * Resets all three tabs to gray with hidden underlines, then highlights only the tab for
     * currentIndex; an index outside 0..2 leaves every tab gray. It ends by reloading the list, so
     * the rows match the highlighted tab. Example: tapping the second area sets currentIndex to 1,
     * which turns the wc text blue, shows its line and loads wcList.
     */
    private void selectTab() {
        select_senic_item_content_pop_item_text.setTextColor(getGrayColor());
        // INVISIBLE keeps the underline's space in the layout, so switching tabs does not change
        // the tab heights.
        select_senic_item_content_pop_item_line.setVisibility(View.INVISIBLE);

        select_senic_item_content_pop_wc_text.setTextColor(getGrayColor());
        select_senic_item_content_pop_wc_line.setVisibility(View.INVISIBLE);

        select_senic_item_content_pop_car_text.setTextColor(getGrayColor());
        select_senic_item_content_pop_car_line.setVisibility(View.INVISIBLE);

        switch (currentIndex) {
            case 0:
                select_senic_item_content_pop_item_text.setTextColor(getBlueColor());
                select_senic_item_content_pop_item_line.setVisibility(View.VISIBLE);
                break;
            case 1:
                select_senic_item_content_pop_wc_text.setTextColor(getBlueColor());
                select_senic_item_content_pop_wc_line.setVisibility(View.VISIBLE);
                break;
            case 2:
                select_senic_item_content_pop_car_text.setTextColor(getBlueColor());
                select_senic_item_content_pop_car_line.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        changeListDataSource();
    }


    /**
     * Looked up from the fragment's resources on every call, using the older single-argument
     * getColorStateList.
     */
    private ColorStateList getBlueColor() {
        ColorStateList csl = mTravelFragment.getResources().getColorStateList(R.color.senic_blue);
        return csl;
    }

    private ColorStateList getGrayColor() {
        ColorStateList csl = mTravelFragment.getResources().getColorStateList(R.color.senic_gray);
        return csl;
    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showPopupWindow(View parent) {
        // The adapter is rebuilt first so the list reflects the current arrays. The method
        // toggles: if the popup is already showing, the call dismisses it instead.
        changeListDataSource();

        // Placed at offset 0,0 with no gravity; because width and height are MATCH_PARENT, the
        // popup covers the parent's window.
        if (!this.isShowing()) {
            // 显示popupwindow
            this.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        } else {

            // 如果窗口存在，则当前窗口消失
            this.dismiss();
        }
    }

    /**
     * Picks the array for the active tab, falling back to itemList, and copies its entries in
     * order into an ArrayList for the adapter. Every run installs a new adapter and a new click
     * listener. Tab 0 uses SelectSenicItemPopAdapter; tabs 1 and 2 use
     * SelectSenicItemPopTypeAdapter with their preselected index. A null array throws at size().
     */
    private void changeListDataSource() {
        JSONArray tmpArray;
        switch (currentIndex) {
            case 0:
                tmpArray = itemList;
                break;
            case 1:
                tmpArray = wcList;
                break;
            case 2:
                tmpArray = carList;
                break;
            default:
                tmpArray = itemList;
                break;
        }

        ArrayList<JSONObject> jsonObjects = new ArrayList<JSONObject>();
        for (int i = 0; i < tmpArray.size(); i++) {
            JSONObject jsonObject = tmpArray.getJSONObject(i);
            jsonObjects.add(jsonObject);
        }

        // For an index outside 0..2, no new adapter is set and the previous one stays, even though
        // tmpArray fell back to itemList.
        if (currentIndex == 0) {
            select_senic_item_content_pop_list.setAdapter(new SelectSenicItemPopAdapter(viewContext,
                    jsonObjects, mTravelFragment, mContext));
        } else if (currentIndex == 1) {
            select_senic_item_content_pop_list
                    .setAdapter(new SelectSenicItemPopTypeAdapter(
                            viewContext, jsonObjects, mTravelFragment, mContext, selectWcIndex));
        }else if (currentIndex == 2) {
            select_senic_item_content_pop_list
                    .setAdapter(new SelectSenicItemPopTypeAdapter(
                            viewContext, jsonObjects, mTravelFragment, mContext, selectCarIndex));
        }

        select_senic_item_content_pop_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Log.d("pop", "POP click in window");
                // currentIndex is read at tap time. Each tab switch also rebuilds the adapter, so
                // both refer to the same tab. Tab 0 sends only the position. Tabs 1 and 2 look up
                // the JSONObject at that position in the source array; it lines up with the row
                // because the copy keeps the order.
                switch (currentIndex) {
                    case 0:
                        mTravelFragment.showItem(position, true);
                        break;
                    case 1:
                        JSONObject wc = wcList.getJSONObject(position);
                        mTravelFragment.showSenicPopTypeItem(1, wc);
                        break;
                    case 2:
                        JSONObject car = carList.getJSONObject(position);
                        mTravelFragment.showSenicPopTypeItem(3, car);
                        break;
                    default:
                        mTravelFragment.showItem(position, true);
                        break;
                }

                // Every row tap closes the popup after the fragment has been notified.
                mContext.dismiss();
            }
        });

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
