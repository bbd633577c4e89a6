/*
 * Shows each ReservationSchedule as one row of the platform's simple_list_item_1 layout. The row's
 * text view is held in a ViewHolder tag for reuse.
 */
package com.o2o.hkday.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.o2o.hkday.model.ReservationSchedule;

import java.util.List;

/**
 * A doctor's time slots of one day ("start - end"); slots that can no longer be booked (status
 * other than "true") are shown disabled.
 */
public class ReservationItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ReservationSchedule> my_schedule;

	public ReservationItemAdapter(Context context, List<ReservationSchedule> schedule) {
		my_schedule = schedule;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return my_schedule.size();
	}

	@Override
	public Object getItem(int position) {
		return my_schedule.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
			holder.time = (TextView) convertView.findViewById(android.R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ReservationSchedule slot = my_schedule.get(position);
		// For example, a slot from 10:00 to 10:30 reads "10:00 - 10:30". The values are joined as
		// given, with no time formatting.
		holder.time.setText(slot.getTimestart() + " - " + slot.getTimeend());
		// Only the exact string "true" from getSatus enables the slot; "false", "TRUE", any other
		// text or null disable it. The check runs on every bind, so a recycled row does not keep
		// an earlier state.
		holder.time.setEnabled("true".equals(slot.getSatus()));
		return convertView;
	}

	private static class ViewHolder {
		private TextView time;
	}
}
