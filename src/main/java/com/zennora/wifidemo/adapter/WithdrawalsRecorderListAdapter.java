/*
 * Lists income and withdrawal records, one row each with description, time and a signed amount.
 * Rows are recycled through a ViewHolder kept in the view's tag. The list is held by reference and
 * read on every getCount and getView, so it must not be null.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.entity.WithdrawalsRecorderDataSet;

import java.util.List;

/**
 * 收支/提现记录列表：每行显示说明、时间和金额，收入(cashType 1)前加"+"，其他前加"-"
 */
public class WithdrawalsRecorderListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<WithdrawalsRecorderDataSet> dataList;

	public WithdrawalsRecorderListAdapter(Context context, List<WithdrawalsRecorderDataSet> dataList) {
		this.context = context;
		this.dataList = dataList;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row inflates the layout and looks up its three text views. Recycled rows
		// take the cached holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_withdrawals_recorder_item, null);
			holder.textView_description = (TextView) convertView.findViewById(R.id.textView_recorder_description);
			holder.textView_time = (TextView) convertView.findViewById(R.id.textView_recorder_time);
			holder.textView_money = (TextView) convertView.findViewById(R.id.textView_recorder_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WithdrawalsRecorderDataSet dataSet = dataList.get(position);
		holder.textView_description.setText(dataSet.getDescription());
		holder.textView_time.setText(dataSet.getCashTime());
		// Only cashType 1 gets a plus, and every other value gets a minus. With cash 20.5, type 1
		// shows +20.5 and type 2 shows -20.5. The amount itself is printed as returned, so a value
		// that is already negative would show two signs.
		holder.textView_money.setText((dataSet.getCashType() == 1 ? "+" : "-") + dataSet.getCash());
		return convertView;
	}

	class ViewHolder {
		TextView textView_description;
		TextView textView_time;
		TextView textView_money;
	}
}
