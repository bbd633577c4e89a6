/*
 * Fills a delivery-date dropdown whose first row is a fixed prompt and whose other rows each show
 * one date entry, so adapter position and list index differ by one. getCount adds the prompt row.
 * getView and getDropDownView both map position p to entry p-1 and build the same text: the date's
 * display string, plus a second line shown only when the price is non-zero, holding any
 * special-needs label, the extra charge and an optional remark.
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
import com.o2o.hkday.model.CheckPriceResult;

import java.util.List;

public class B2BDeliveryAdapter extends ArrayAdapter<CheckPriceResult.VendorsEntity.DeliveryNeedEntity.DateEntity> {
	private Activity mContext;
	private List<CheckPriceResult.VendorsEntity.DeliveryNeedEntity.DateEntity> mDateEntities;

	public B2BDeliveryAdapter(Activity context, int resource, List<CheckPriceResult.VendorsEntity.DeliveryNeedEntity.DateEntity> objects) {
		super(context, resource, objects);
		this.mContext = context;
		mDateEntities = objects;
	}

	@Override
	public int getCount() {
		// One extra row is counted for the prompt at position 0, so three dates give four rows and
		// position 3 reads entry 2; an empty list still yields the single prompt row.
		return mDateEntities.size() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Position 0 always gets a fresh prompt layout and never reads the date list.
		if( position == 0 ){
			convertView = mContext.getLayoutInflater().inflate(R.layout.pls_select_item,parent,false);
		}else{
			// Position 1 always inflates a new date row, while from position 2 on a passed-in view
			// is reused when present and its texts are overwritten below.
			if(  position==1 ){
				LayoutInflater inflater = mContext.getLayoutInflater();
				convertView = inflater.inflate(R.layout.b2b_delivery_date_dropdown_item, parent, false);
			}else if( convertView== null ){
				LayoutInflater inflater = mContext.getLayoutInflater();
				convertView = inflater.inflate(R.layout.b2b_delivery_date_dropdown_item, parent, false);
			}
			// A null entry leaves the row's views as inflated or as a recycled view last showed
			// them.
			if (mDateEntities.get(position - 1) != null) {
				TextView date = (TextView) convertView.findViewById(R.id.date);
				TextView special_need_and_price = (TextView) convertView.findViewById(R.id.special_need_and_price);
				String date_str = mDateEntities.get(position - 1).getDisplay();
				date.setText(date_str);
				// A price of exactly zero hides the whole charge line, remark included.
				if (mDateEntities.get(position - 1).getPrice() == 0) {
					special_need_and_price.setVisibility(View.GONE);
				} else {
					special_need_and_price.setVisibility(View.VISIBLE);
					String sp;
					// The literal text "null" counts as no special need; for example need "Urgent"
					// with price 30 gives "Urgent: +HK$" followed by the rounded price, while a
					// missing need gives only "+HK$" and the price.
					if (mDateEntities.get(position - 1).getSpecial_needs() != null && !mDateEntities.get(position - 1).getSpecial_needs().equals("null")) {
						sp = mDateEntities.get(position - 1).getSpecial_needs() + ": +HK$" + NumberFormat.round2Decimal(mDateEntities.get(position - 1).getPrice());
					} else {
						sp = "+HK$" + NumberFormat.round2Decimal(mDateEntities.get(position - 1).getPrice());
					}
					// A non-empty remark goes on its own line under the charge.
					if (!TextUtils.isEmpty(mDateEntities.get(position - 1).getRemark())) {
						sp = sp + "\n" + mDateEntities.get(position - 1).getRemark();
					}
					special_need_and_price.setText(sp);
				}
			}

		}
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view ;
		if( position == 0 ){
			view = mContext.getLayoutInflater().inflate(R.layout.pls_select_item,parent,false);
		}else{
			// Every dropdown row is inflated fresh and convertView is ignored, so prompt and date
			// layouts never mix here.
			view = mContext.getLayoutInflater().inflate(R.layout.b2b_delivery_date_dropdown_item, parent, false);
			if (mDateEntities.get(position - 1) != null) {
				TextView date = (TextView) view.findViewById(R.id.date);
				TextView special_need_and_price = (TextView) view.findViewById(R.id.special_need_and_price);
				String date_str = mDateEntities.get(position - 1).getDisplay();
				date.setText(date_str);
				if (mDateEntities.get(position - 1).getPrice() == 0) {
					special_need_and_price.setVisibility(View.GONE);
				} else {
					special_need_and_price.setVisibility(View.VISIBLE);
					String sp;
					if (mDateEntities.get(position - 1).getSpecial_needs() != null && !mDateEntities.get(position - 1).getSpecial_needs().equals("null")) {
						sp = mDateEntities.get(position - 1).getSpecial_needs() + ": +HK$" + NumberFormat.round2Decimal(mDateEntities.get(position - 1).getPrice());
					} else {
						sp = "+HK$" + NumberFormat.round2Decimal(mDateEntities.get(position - 1).getPrice());
					}
					if (!TextUtils.isEmpty(mDateEntities.get(position - 1).getRemark())) {
						sp = sp + "\n" + mDateEntities.get(position - 1).getRemark();
					}
					special_need_and_price.setText(sp);
				}
			}
		}
		return  view;
	}
}
