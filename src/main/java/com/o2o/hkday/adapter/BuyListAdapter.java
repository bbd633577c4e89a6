/*
 * Binds a list of UserReservedlist reservations to street_shop_listitem rows. Each row holds a
 * thumbnail loaded asynchronously, the vendor name, the specialist name, and the date with its
 * start and end times. getView inflates a new row on every call and ignores convertView.
 * setSelectIndex marks a single position as selected, and that row shows the selected state the
 * next time getView builds it.
 */
package com.o2o.hkday.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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

public class BuyListAdapter extends BaseAdapter {
	Bitmap iconBitmap;
	private LayoutInflater mInflater;// transfer xml to view
	private Context mContext;
	/**
	 * -1 means no row is selected, because positions start at 0.
	 */
	private int selectIndex = -1;
	private List<UserReservedlist> mylist = new ArrayList<UserReservedlist>();

	public BuyListAdapter(Context context, List<UserReservedlist> product) {
		mContext = context;
		// The list is kept by reference, so items the caller adds or removes change getCount
		// directly.
		mylist = product;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mylist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the reservation object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View view = mInflater.inflate(R.layout.street_shop_listitem, null);
		holder.vendorname = (TextView) view.findViewById(R.id.shop);
		holder.specialistname = (TextView) view.findViewById(R.id.like);
		holder.time = (TextView) view.findViewById(R.id.totalproduct);
		holder.productimg = (ImageView) view.findViewById(R.id.img_list_item);
		view.setTag(holder);
		if (position == selectIndex) {
			view.setSelected(true);
		} else {
			view.setSelected(false);
		}
		// The image address is the main URL followed by the reservation's relative thumbnail path.
		String imageurl = Url.getMainUrl()+mylist.get(position).getThumburl();
		new AsynImageLoader();
		AsynImageLoader.showImageAsyn(holder.productimg, imageurl);
		holder.vendorname.setText(mylist.get(position).getVendor_name());
		holder.specialistname.setText(mylist.get(position).getSpecialist_name());
		// Builds the time line as the date, a space, then start-end, for example "<date>
		// 10:00-11:00".
		holder.time.setText( mylist.get(position).getDate()+" "+ mylist.get(position).getTimestart()+"-"+mylist.get(position).getTimeend());
		
		return view;
	}

	public void setSelectIndex(int i) {
		selectIndex = i;
	}

	private static class ViewHolder {
		private ImageView productimg;
		private TextView vendorname;
		private TextView specialistname;
		private TextView time;
		
	}
}
