/*
 * Binds each room order entry in the shared list to a row that shows name, count, unit price,
 * check-in and check-out buttons and the night count, and lets the user change those values in
 * place. Every click handler edits the entry at the row's position, calls notifyDataSetChanged so
 * getView redraws every row, and then sends an empty message so the owning screen can recompute
 * from the same list. Dates are stored on each entry as a year-month-day string with zero-padded
 * month and day, written by the date pickers, and an empty string means not chosen. Check-out
 * depends on check-in: picking check-in clears check-out and resets the night count.
 */
package com.zennora.wifidemo.adapter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.activity.MakeHotelRoomOrderActivity;
import com.zennora.wifidemo.entity.MakeHotelRoomOrderDataSet;
import com.zennora.wifidemo.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the hotel room order list. It edits the shared dataList in place and tells the
 * owning screen through handler: message 2 after a count, check-in or check-out change, message 1
 * when check-out is tapped before check-in is set.
 */
public class MakeHotelRoomOrderListAdapter extends BaseAdapter {
    private Context context;
    private List<MakeHotelRoomOrderDataSet> dataList;
    private LayoutInflater inflater;
    /**
     * Reassigned on every getView call, so between calls it only points at the last bound row's
     * holder; the click listeners do not read it.
     */
    private ViewHolder holder;
    /**
     * Only empty messages are sent, so the receiver has to read the current values from the list
     * it passed in.
     */
    private Handler handler;

    public MakeHotelRoomOrderListAdapter(Context context, List<MakeHotelRoomOrderDataSet> dataList, Handler handler){
        this.context = context;
        // The list is kept by reference, so removals and count or date changes made here show up
        // directly in the caller's list.
        this.dataList = dataList;
        this.handler = handler;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift down after a row is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are inflated only when there is none to recycle; the holder travels in the view's
        // tag so the findViewById lookups run once per view.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_make_hotel_room_order_item, null);
            holder.textView_roomName = (TextView)convertView.findViewById(R.id.textView_roomName);
            holder.textView_salePrice = (TextView)convertView.findViewById(R.id.textView_salePrice);
            holder.imageView_subCount = (ImageView)convertView.findViewById(R.id.imageView_subCount);
            holder.textView_selectedCount = (TextView)convertView.findViewById(R.id.textView_selectedCount);
            holder.imageView_addCount = (ImageView)convertView.findViewById(R.id.imageView_addCount);
            holder.button_selectCheckInDate = (Button)convertView.findViewById(R.id.button_selectCheckInDate);
            holder.button_selectCheckOutDate = (Button)convertView.findViewById(R.id.button_selectCheckOutDate);
            holder.textView_nightCount = (TextView)convertView.findViewById(R.id.textView_nightCount);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        // For example, a selected count of 2 gives the room name followed by " ×2间".
        holder.textView_roomName.setText(dataList.get(position).getRoomName() + " ×" + dataList.get(position).getSelectedCount() + "间");
        holder.textView_salePrice.setText("单价：¥" + dataList.get(position).getSalePrice());
        holder.imageView_subCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going below one removes the room instead of storing zero: a count of 1 gives 0 <
                // 1 and the entry is removed, while a count of 3 becomes 2.
                if(dataList.get(position).getSelectedCount() - 1 < 1){
                    dataList.remove(position);
                }else{
                    dataList.get(position).setSelectedCount(dataList.get(position).getSelectedCount() - 1);
                }

                // The list is redrawn before the total is recalculated, and both happen after the
                // entry is changed so each sees the new value.
                MakeHotelRoomOrderListAdapter.this.notifyDataSetChanged();
                MakeHotelRoomOrderListAdapter.this.handler.sendEmptyMessage(MakeHotelRoomOrderActivity.CALCULATE_TOTAL_MONEY_NOTIFICATION);
            }
        });
        holder.textView_selectedCount.setText(dataList.get(position).getSelectedCount() + "");

        // An empty string marks an unset date, so every entry must hold a non-null string here.
        if(dataList.get(position).getSelectCheckInDate().equals("")){
            holder.button_selectCheckInDate.setText("请选择入住时间");
            holder.button_selectCheckInDate.setTextColor(Color.parseColor("#979797"));
        }else{
            String date = dataList.get(position).getSelectCheckInDate();
            // parseInt drops the leading zero written by the picker, so a stored month "03"
            // becomes 3 and is padded again below for display.
            int y1 = Integer.parseInt(date.split("-")[0]);
            int m1 = Integer.parseInt(date.split("-")[1]);
            int d1 = Integer.parseInt(date.split("-")[2]);
            String M1 = "";
            String d11 = "";
            // Pads single digits: 3 gives "03", 12 stays "12".
            if(m1 >= 0 && m1 <= 9){
                M1 = "0" + m1;
            }else{
                M1 = m1 + "";
            }
            if(d1 >= 0 && d1 <= 9){
                d11 = "0" + d1;
            }else{
                d11 = d1 + "";
            }
            holder.button_selectCheckInDate.setText(y1 + "年" + M1 + "月" + d11 + "日");
            holder.button_selectCheckInDate.setTextColor(Color.parseColor("#6b6b6b"));
        }

        // Same parsing and padding as check-in, applied to the check-out string.
        if(dataList.get(position).getSelectCheckOutDate().equals("")){
            holder.button_selectCheckOutDate.setText("请选择退房时间");
            holder.button_selectCheckOutDate.setTextColor(Color.parseColor("#979797"));
        }else{
            String date = dataList.get(position).getSelectCheckOutDate();
            int y2 = Integer.parseInt(date.split("-")[0]);
            int m2 = Integer.parseInt(date.split("-")[1]);
            int d2 = Integer.parseInt(date.split("-")[2]);
            String M2 = "";
            String d22 = "";
            if(m2 >= 0 && m2 <= 9){
                M2 = "0" + m2;
            }else{
                M2 = m2 + "";
            }
            if(d2 >= 0 && d2 <= 9){
                d22 = "0" + d2;
            }else{
                d22 = d2 + "";
            }
            holder.button_selectCheckOutDate.setText(y2 + "年" + M2 + "月" + d22 + "日");
            holder.button_selectCheckOutDate.setTextColor(Color.parseColor("#6b6b6b"));
        }

        holder.imageView_addCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No upper bound is applied to the count.
                dataList.get(position).setSelectedCount(dataList.get(position).getSelectedCount()+1);
                MakeHotelRoomOrderListAdapter.this.notifyDataSetChanged();
                MakeHotelRoomOrderListAdapter.this.handler.sendEmptyMessage(MakeHotelRoomOrderActivity.CALCULATE_TOTAL_MONEY_NOTIFICATION);
            }
        });

        holder.button_selectCheckInDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //系统日历
                Date nowDate = new Date();
                // Today's year, zero-based month and day seed the dialog, which also takes a
                // zero-based month, so m is passed without adjustment.
                Calendar calendar = Calendar.getInstance(Locale.CHINA);
                calendar.setTime(nowDate);
                int y = calendar.get(Calendar.YEAR);//获取年份
                int m = calendar.get(Calendar.MONTH);//获取月份
                int d = calendar.get(Calendar.DATE);//获取日

                DatePickerDialog datePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int y1, int m1, int d1) {
                        // The picker reports months from 0 to 11, so month index 2 becomes 3 and
                        // is stored as "03"; a day of 5 is stored as "05".
                        m1++;
                        String M1 = "";
                        String d11 = "";
                        if(m1 >= 0 && m1 <= 9){
                            M1 = "0" + m1;
                        }else{
                            M1 = m1 + "";
                        }
                        if(d1 >= 0 && d1 <= 9){
                            d11 = "0" + d1;
                        }else{
                            d11 = d1 + "";
                        }
                        dataList.get(position).setSelectCheckInDate(y1 + "-" + M1 + "-" + d11);
                        // Every new check-in clears check-out and the night count, so an old
                        // check-out can never stay paired with a later check-in.
                        dataList.get(position).setSelectCheckOutDate("");
                        dataList.get(position).setNightCount(0);

                        MakeHotelRoomOrderListAdapter.this.notifyDataSetChanged();
                        MakeHotelRoomOrderListAdapter.this.handler.sendEmptyMessage(MakeHotelRoomOrderActivity.CALCULATE_TOTAL_MONEY_NOTIFICATION);
                    }
                }, y, m, d);
                DatePicker dp = datePicker.getDatePicker();
                //最早可选今天
                dp.setMinDate(DateUtil.getTimeMillisByDate(y+"-"+(m+1)+"-"+d));
                datePicker.show();
            }
        });

        holder.button_selectCheckOutDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check-out only opens once check-in is chosen; otherwise the screen is notified
                // instead of showing a dialog.
                if(!dataList.get(position).getSelectCheckInDate().equals("")){
                    // The stored month is 1-based, so the dialog below receives m1-1, and it
                    // starts on the day after check-in (d1+1).
                    int y1 = Integer.parseInt(dataList.get(position).getSelectCheckInDate().split("-")[0]);
                    int m1 = Integer.parseInt(dataList.get(position).getSelectCheckInDate().split("-")[1]);
                    int d1 = Integer.parseInt(dataList.get(position).getSelectCheckInDate().split("-")[2]);

                    DatePickerDialog datePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int y2, int m2, int d2) {
                            m2++;
                            String M2 = "";
                            String d22 = "";
                            if(m2 >= 0 && m2 <= 9){
                                M2 = "0" + m2;
                            }else{
                                M2 = m2 + "";
                            }
                            if(d2 >= 0 && d2 <= 9){
                                d22 = "0" + d2;
                            }else{
                                d22 = d2 + "";
                            }
                            dataList.get(position).setSelectCheckOutDate(y2 + "-" + M2 + "-" + d22);
                            // The night count is computed from the two stored strings by
                            // DateUtil.getDays and kept on the entry for display and totals.
                            dataList.get(position).setNightCount(DateUtil.getDays(dataList.get(position).getSelectCheckInDate(), dataList.get(position).getSelectCheckOutDate()));

                            MakeHotelRoomOrderListAdapter.this.notifyDataSetChanged();
                            MakeHotelRoomOrderListAdapter.this.handler.sendEmptyMessage(MakeHotelRoomOrderActivity.CALCULATE_TOTAL_MONEY_NOTIFICATION);
                        }
                    }, y1, m1-1, d1+1);
                    DatePicker dp = datePicker.getDatePicker();
                    //最早可选入住的次日
                    dp.setMinDate(DateUtil.getTimeMillisByDate(y1+"-"+m1+"-"+(d1+1)));
                    datePicker.show();
                }else{
                    MakeHotelRoomOrderListAdapter.this.handler.sendEmptyMessage(MakeHotelRoomOrderActivity.SELECTED_CHECK_IN_DATE_NOTIFICATION);
                }
            }
        });
        // Shows 0 nights after a check-in change until a new check-out is picked.
        holder.textView_nightCount.setText("共" + dataList.get(position).getNightCount() + "晚");

        return convertView;
    }

    class ViewHolder{
        TextView textView_roomName;         //房间名称
        TextView textView_salePrice;        //房价
        ImageView imageView_subCount;       //减少一间房
        TextView textView_selectedCount;    //已选择的房间数量
        ImageView imageView_addCount;       //增加一间房
        Button button_selectCheckInDate;    //选择入住时间
        Button button_selectCheckOutDate;   //选择退房时间
        TextView textView_nightCount;       //共多少晚
    }
}
