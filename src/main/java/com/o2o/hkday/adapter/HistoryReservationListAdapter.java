/*
 * Renders past reservations with the same history_listitem layout as product history, but with
 * different price and status ids. Each row shows the vendor, a thumbnail loaded asynchronously,
 * the date with its start-end time, a fixed zero price and the status. A new row is inflated on
 * every call. setSelectIndex picks the single row shown as selected.
 */
package com.o2o.hkday.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.UserReservedlist;

import java.util.ArrayList;
import java.util.List;

public class HistoryReservationListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<UserReservedlist> mylist = new ArrayList<>();
	/**
	 * -1 means no row is selected.
	 */
	private int selectIndex = -1;

	public HistoryReservationListAdapter(Context context,  List<UserReservedlist> product) {
		mylist = product;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return mylist.size();
	}

	public Object getItem(int position) {
		// Returns the position, not the UserReservedlist item.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View view = mInflater
				.inflate(R.layout.history_listitem, null);
		holder.vendorname = (TextView) view.findViewById(R.id.historyname);
		holder.time = (TextView) view.findViewById(R.id.historytime);
		holder.productimg =  (ImageView) view.findViewById(R.id.img_list_item);
		holder.price = (TextView) view.findViewById(R.id.historyprice);
		holder.status =(TextView) view.findViewById(R.id.status);
		view.setTag(holder);
		if (position == selectIndex) {
			view.setSelected(true);
		} else {
			view.setSelected(false);
		}
		
		String imageurl = Url.getMainUrl() + mylist.get(position).getThumburl();
		AsynImageLoader.showImageAsyn(holder.productimg, imageurl);
		holder.vendorname.setText(mylist.get(position).getVendor_name());

		// Joins the date, a space, the start time, a hyphen and the end time. For example, date D,
		// start S and end E give "D S-E".
		holder.time.setText(new StringBuilder(mylist.get(position).getDate()).append(" ").append(mylist.get(position).getTimestart()).append("-").append(mylist.get(position).getTimeend()));
		// Reservations carry no price here, so every row shows the same constant.
		holder.price.setText("$0.0");
		holder.status.setText(mylist.get(position).getStatus());

		return view;
	}

	

	/**
	 * Only records the index; it takes effect on the next getView calls for the affected rows.
	 */
	public void setSelectIndex(int i) {
		selectIndex = i;
	}

	private static class ViewHolder{
		private TextView vendorname;
		private TextView time;
		private ImageView productimg;
		private TextView price;
		private TextView status;
		
	}
	
}
