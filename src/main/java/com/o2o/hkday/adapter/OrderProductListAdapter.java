/*
 * Shows a list of ProductHistory rows in the history_listitem layout, each with thumbnail, product
 * name, date, price, vendor, quantity and status. getView inflates a new row each time, fills a
 * ViewHolder, starts the async thumbnail load and logs the row's return URL. setSelectIndex marks
 * which row is drawn selected.
 */
package com.o2o.hkday.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.ProductHistory;

import java.util.ArrayList;
import java.util.List;

public class OrderProductListAdapter extends BaseAdapter {
	/**
	 * -1 matches no position, so no row starts selected.
	 */
	private int selectIndex = -1;
	private List<ProductHistory> mylist = new ArrayList<ProductHistory>();
	private Context mContext;
	private LayoutInflater mInflater;

	public OrderProductListAdapter(Context context, List<ProductHistory> product) {
		this.mContext = context;
		// Keeps the caller's list itself, so edits to it show up once the adapter redraws.
		this.mylist = product;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mylist.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// convertView is overwritten with a new inflation on each call, so recycled rows are not
		// reused and the tag set below is not read in this class.
		convertView = mInflater.inflate(R.layout.history_listitem, null);
		// vendorname receives the product name, while shopname gets the vendor name.
		holder.vendorname = (TextView) convertView.findViewById(R.id.historyname);
		holder.time = (TextView) convertView.findViewById(R.id.historytime);
		holder.productimg = (ImageView) convertView.findViewById(R.id.img_list_item);
		holder.price = (TextView) convertView.findViewById(R.id.historyprice2);
		holder.status = (TextView) convertView.findViewById(R.id.status2);
		holder.shopname = (TextView) convertView.findViewById(R.id.historyshopname);
		holder.quantity = (TextView) convertView.findViewById(R.id.quantity2);
		convertView.setTag(holder);
		if (position == selectIndex) {
			convertView.setSelected(true);
		} else {
			convertView.setSelected(false);
		}
		String imageurl = Url.getMainUrl() + mylist.get(position).getThumb();
		AsynImageLoader.showImageAsyn(
				holder.productimg, imageurl);
		holder.vendorname.setText(mylist.get(position).getName());
		// The date is written by passing the view and date_added to NumberFormat.setDate2text
		// rather than through setText.
		NumberFormat.setDate2text(holder.time, mylist.get(position).getDate_added());
		holder.price.setText(NumberFormat.convertPricetoPrice(mylist
				.get(position).getPrice()));
		holder.shopname.setText(mylist.get(position).getVendor_name());
		holder.quantity.setText(mylist.get(position).getQuantity());
		holder.status.setText(mylist.get(position).getStatus());
		// Logs the return URL at info level for every row bound, so scrolling emits one line per
		// row shown.
		Log.i("Productsss", mylist.get(position).getReturnurl());
		return convertView;
	}
	
	private static class ViewHolder {
		private TextView vendorname;
		private TextView time;
		private ImageView productimg;
		private TextView price;
		private TextView shopname;
		private TextView quantity;
		private TextView status;
	}

	public void setSelectIndex(int i) {
		selectIndex = i;
	}
}
