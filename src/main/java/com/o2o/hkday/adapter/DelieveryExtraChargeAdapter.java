/*
 * Lists ShippingDisplayEntity charges in order_option_row rows. getView inflates a row only when
 * none is recycled and keeps its two TextViews in a ViewHolder tag. It then fills them with the
 * charge's name and display text for that position.
 */
package com.o2o.hkday.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.o2o.hkday.R;
import com.o2o.hkday.model.CheckPriceResult.FreeShippingEntity.VendorsEntity.ShippingDisplayEntity;

import java.util.List;

/**
 * A vendor's extra delivery charges in the cart's shipping step: name and amount as the server
 * displays them.
 */
public class DelieveryExtraChargeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ShippingDisplayEntity> my_charges;

	/**
	 * Keeps the caller's list itself, not a copy, so the count and rows follow whatever the list
	 * holds when it is next drawn. The charges come before the context in the arguments.
	 */
	public DelieveryExtraChargeAdapter(List<ShippingDisplayEntity> charges, Context context) {
		my_charges = charges;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return my_charges.size();
	}

	@Override
	public Object getItem(int position) {
		return my_charges.get(position);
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
			// Inflating against parent with attachToRoot false gives the row the parent's layout
			// params without adding it to the parent.
			convertView = mInflater.inflate(R.layout.order_option_row, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.option_name);
			holder.display = (TextView) convertView.findViewById(R.id.option_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(my_charges.get(position).getName());
		holder.display.setText(my_charges.get(position).getDisplay());
		return convertView;
	}

	private static class ViewHolder {
		private TextView name;
		private TextView display;
	}
}
