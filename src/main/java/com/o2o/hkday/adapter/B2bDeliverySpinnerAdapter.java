/*
 * Fills a spinner of checkout delivery dates, one row per entry with no prompt row, so position
 * maps straight to list index. The closed view and the dropdown both reuse a passed-in view when
 * there is one. Both fill the same two texts: the date's display string and, for a non-zero price,
 * a charge line built from the entry's need label, the rounded price and an optional remark.
 */
package com.o2o.hkday.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.o2o.hkday.R;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.model.Checkout;

import java.util.List;

public class B2bDeliverySpinnerAdapter extends ArrayAdapter<Checkout.Vendors.DeliveryNeedEntity.DateEntity> {
	private Activity mContext;
	private List<Checkout.Vendors.DeliveryNeedEntity.DateEntity> mDateEntities;

	public B2bDeliverySpinnerAdapter(Activity context, int resource, List<Checkout.Vendors.DeliveryNeedEntity.DateEntity> objects) {
		super(context, resource, objects);
		this.mContext = context;
		mDateEntities = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled view already has the date layout, since this adapter inflates only that one
		// layout.
		if (convertView == null) {
			LayoutInflater inflater = mContext.getLayoutInflater();
			convertView = inflater.inflate(R.layout.b2b_delivery_date_dropdown_item, parent, false);
		}
		// A null entry leaves whatever a recycled view last showed.
		if (mDateEntities.get(position) != null) {
			TextView date = (TextView) convertView.findViewById(R.id.date);
			TextView special_need_and_price = (TextView) convertView.findViewById(R.id.special_need_and_price);
			String date_str = mDateEntities.get(position).getDisplay();
			date.setText(date_str);
			// A zero price hides the charge line together with its remark.
			if (mDateEntities.get(position).getPrice() == 0) {
				special_need_and_price.setVisibility(View.GONE);
			} else {
				special_need_and_price.setVisibility(View.VISIBLE);
				String sp;
				// A need whose text is "null" is treated like a missing one; e.g. need "Evening"
				// with remark "Ring bell" yields "Evening: +HK$" plus the price, then "Ring bell"
				// on the next line.
				if (mDateEntities.get(position).getNeed() != null && !mDateEntities.get(position).getNeed().equals("null")) {
					sp = mDateEntities.get(position).getNeed() + ": +HK$" + NumberFormat.round2Decimal(mDateEntities.get(position).getPrice());
				} else {
					sp = "+HK$" + NumberFormat.round2Decimal(mDateEntities.get(position).getPrice());
				}
				if (!TextUtils.isEmpty(mDateEntities.get(position).getRemark())) {
					sp = sp + "\n" + mDateEntities.get(position).getRemark();
				}
				special_need_and_price.setText(sp);
			}
		}
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Dropdown rows are built exactly as getView builds the closed spinner view.
		if (convertView == null) {
			LayoutInflater inflater = mContext.getLayoutInflater();
			convertView = inflater.inflate(R.layout.b2b_delivery_date_dropdown_item, parent, false);
		}
		if (mDateEntities.get(position) != null) {
			TextView date = (TextView) convertView.findViewById(R.id.date);
			TextView special_need_and_price = (TextView) convertView.findViewById(R.id.special_need_and_price);
			String date_str = mDateEntities.get(position).getDisplay();
			date.setText(date_str);
			if (mDateEntities.get(position).getPrice() == 0) {
				special_need_and_price.setVisibility(View.GONE);
			} else {
				special_need_and_price.setVisibility(View.VISIBLE);
				String sp;
				if (mDateEntities.get(position).getNeed() != null && !mDateEntities.get(position).getNeed().equals("null")) {
					sp = mDateEntities.get(position).getNeed() + ": +HK$" + NumberFormat.round2Decimal(mDateEntities.get(position).getPrice());
				} else {
					sp = "+HK$" + NumberFormat.round2Decimal(mDateEntities.get(position).getPrice());
				}
				if (!TextUtils.isEmpty(mDateEntities.get(position).getRemark())) {
					sp = sp + "\n" + mDateEntities.get(position).getRemark();
				}
				special_need_and_price.setText(sp);
			}
		}
		return convertView;
	}

}
