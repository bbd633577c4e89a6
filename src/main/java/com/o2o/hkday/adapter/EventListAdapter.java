/*
 * Binds ProductHistory entries to rows showing a thumbnail, name, event date, vendor name and
 * status. getView inflates a new row on each call and starts an asynchronous image load from the
 * main URL plus the entry's thumb path. It formats the event date in Chinese or English according
 * to the app language. setSelectIndex marks one row as selected for later redraws.
 */
package com.o2o.hkday.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.ProductHistory;

import java.util.ArrayList;
import java.util.List;

public class EventListAdapter extends BaseAdapter {

	private List<ProductHistory> mylist = new ArrayList<ProductHistory>();
	private Context mContext;
	private LayoutInflater mInflater;
	
	/**
	 * -1 selects no row until setSelectIndex is called.
	 */
	private int selectIndex = -1;

	public EventListAdapter(Context context, List<ProductHistory> product) {
		mContext = context;
		mylist = product;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mylist.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		// convertView is not reused, so each call builds and tags a fresh row.
		View view = mInflater.inflate(R.layout.orderlist_item_event, null);
		holder.eventName = (TextView) view.findViewById(R.id.eventName);
		holder.eventDate = (TextView) view.findViewById(R.id.eventDate);
		holder.eventImg = (ImageView) view.findViewById(R.id.img_list_item);
		holder.organizerName = (TextView) view.findViewById(R.id.organizerName);
		holder.eventStatus = (TextView) view.findViewById(R.id.eventStatus);
		view.setTag(holder);
		if (position == selectIndex) {
			view.setSelected(true);
		} else {
			view.setSelected(false);
		}
		// The thumb is a path joined to Url.getMainUrl() by plain concatenation, with no separator
		// added.
		String imageurl = Url.getMainUrl() + mylist.get(position).getThumb();
		AsynImageLoader.showImageAsyn(holder.eventImg, imageurl);
		holder.eventName.setText(mylist.get(position).getName());
		String dateToConvert;
			// Either Chinese language setting uses the Chinese date format; any other language
			// value falls back to English.
			if(AppApplication.getLanguage().equals("SIMPLIFIED_CHINESE") || AppApplication.getLanguage().equals("TRADITIONAL_CHINESE")){
				dateToConvert = NumberFormat.convertDatetoChinese(mylist.get(position).getEventDate());
			} else{
				dateToConvert = NumberFormat.convertDatetoEnglish(mylist.get(position).getEventDate());
			}
			// A result that AppApplication.usefulStr rejects is shown as empty text instead.
			if(!AppApplication.usefulStr(dateToConvert)){
				dateToConvert = "";
			}
			holder.eventDate.setText(dateToConvert);

		holder.organizerName.setText(mylist.get(position).getVendor_name());
		holder.eventStatus.setText(mylist.get(position).getStatus());
		return view;

	}

	private static class ViewHolder {
		private TextView eventName;
		private ImageView eventImg;
		private TextView eventDate;
		private TextView organizerName;
		private TextView eventStatus;
	}

	public void setSelectIndex(int i) {
		selectIndex = i;
	}
}
