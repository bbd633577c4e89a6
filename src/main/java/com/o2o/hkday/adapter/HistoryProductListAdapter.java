/*
 * Renders order history rows. Each row shows the product name, an order date formatted for the app
 * language, quantity, vendor, formatted price and status, and loads the thumbnail asynchronously.
 * Every getView call inflates a new row and ignores convertView, so no state carries over between
 * rows. One row can be marked selected through setSelectIndex; the new value is used by the next
 * getView calls.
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

public class HistoryProductListAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater;
	private List<ProductHistory> mylist = new ArrayList<>();
	/**
	 * -1 means no row is selected, since positions start at 0.
	 */
	private int selectIndex = -1;

	public HistoryProductListAdapter(Context context,  List<ProductHistory> product) {
		mContext = context;
		mylist = product;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mylist.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the ProductHistory at that position.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is attached as a tag, but is never read back, because convertView is not
		// reused.
		ViewHolder holder = new ViewHolder();
		View view = mInflater
				.inflate(R.layout.history_listitem, null);
		holder.vendorname = (TextView) view.findViewById(R.id.historyname);
		holder.time = (TextView) view.findViewById(R.id.historytime);
		holder.productimg =  (ImageView) view.findViewById(R.id.img_list_item);
		holder.price = (TextView) view.findViewById(R.id.historyprice2);
		holder.status =(TextView) view.findViewById(R.id.status2);
		holder.quantity = (TextView) view.findViewById(R.id.quantity2);
		holder.vendor_name=(TextView) view.findViewById(R.id.historyshopname);
		view.setTag(holder);
		// Selection is set in both branches, so exactly one position, or none when the index is
		// -1, appears selected.
		if (position == selectIndex) {
			view.setSelected(true);
		} else {
			view.setSelected(false);
		}

		String imageurl = Url.getMainUrl() + mylist.get(position).getThumb();
		AsynImageLoader.showImageAsyn(holder.productimg, imageurl);
		holder.vendorname.setText(mylist.get(position).getName());
		// Both Chinese language settings use the Chinese date format; any other language value
		// gets the English one.
		if(AppApplication.getLanguage().equals("SIMPLIFIED_CHINESE")||AppApplication.getLanguage().equals("TRADITIONAL_CHINESE"))
			holder.time.setText(NumberFormat.convertDate2toChinese(mylist.get(position).getDate_added()));
		else
			holder.time.setText(NumberFormat.convertDate2toEnglish(mylist.get(position).getDate_added()));
		holder.quantity.setText(mylist.get(position).getQuantity());
		holder.vendor_name.setText(mylist.get(position).getVendor_name());
		holder.price.setText(NumberFormat.convertPricetoPrice(mylist.get(position).getPrice()));
		holder.status.setText(mylist.get(position).getStatus());

		return view;
	}

	

	/**
	 * Only stores the index. Nothing here redraws the list, so the change shows up when rows are
	 * next built.
	 */
	public void setSelectIndex(int i) {
		selectIndex = i;
	}

	private static class ViewHolder{
		private TextView vendorname;
		private TextView time;
		private ImageView productimg;
		private TextView vendor_name;
		private TextView price;
		private TextView status;
		private TextView quantity; 
	}
	
}
