/*
 * Feeds a list view with payment method icons, where each list entry is a drawable resource id
 * shown in an inflated payment_method row. A caller marks one row through setSelectIndex, and
 * getView gives that row the selected state and an orange background whenever rows are built.
 */
package com.o2o.hkday.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.o2o.hkday.R;

import java.util.ArrayList;
import java.util.List;

public class PaymentListAdapter extends BaseAdapter {

	Bitmap iconBitmap;

	private List<Integer> mypaymentlist = new ArrayList<Integer>();

	private Context mContext;
	/**
	 * -1 matches no position, so no row starts out highlighted.
	 */
	private int selectIndex = -1;
	private LayoutInflater mInflater;

	public PaymentListAdapter(Context context, List<Integer> product) {
		mContext = context;
		// Keeps the caller's list itself, so its size and contents drive getCount and getView.
		mypaymentlist = product;

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return mypaymentlist.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position rather than the resource id stored there.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();

		// A new row is inflated on each call instead of reusing convertView.
		convertView = mInflater.inflate(R.layout.payment_method, null);

		holder.paymentimg = (ImageView) convertView
				.findViewById(R.id.img_list_item);

		if (position == selectIndex) {
			convertView.setSelected(true);
			holder.paymentimg.setBackgroundColor(mContext.getResources()
					.getColor(R.color.orange));
		} else {
			convertView.setSelected(false);
		}

		// Each entry is used directly as a drawable resource id.
		holder.paymentimg.setImageResource(mypaymentlist.get(position));
		return convertView;
	}

	public void setSelectIndex(int i) {
		selectIndex = i;
	}

	private static class ViewHolder {

		private ImageView paymentimg;
	}
}
