/*
 * Binds one row per ProductHistory into the history_listitem layout, showing thumbnail, product
 * name, date, quantity, vendor, price and status. getView inflates a fresh row on each call, fills
 * a ViewHolder, starts the async thumbnail load and picks a Chinese or English date format from
 * the app language. setSelectIndex chooses which single row is drawn selected.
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

/**
 * 订单列表适配器
 *
 */
public class OrderListAdapter extends BaseAdapter {
	/**
	 * -1 leaves every row unselected until setSelectIndex is called.
	 */
	private int selectIndex = -1;
	private List<ProductHistory> mylist = new ArrayList<ProductHistory>();
	private Context mContext;
	private LayoutInflater mInflater;

	public OrderListAdapter(Context context, List<ProductHistory> product) {
		this.mContext = context;
		// The caller's list is held, not copied; a null list makes getCount throw.
		this.mylist = product;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mylist.size();
	}

	public Object getItem(int position) {
		// Returns the position, not the model object.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// A new view is inflated on every call and the incoming convertView is not reused, so the
		// holder set as the tag is never read back in this class.
		convertView = mInflater.inflate(R.layout.history_listitem, null);
		holder.vendorname = (TextView) convertView
				.findViewById(R.id.historyname);
		holder.time = (TextView) convertView.findViewById(R.id.historytime);
		holder.productimg = (ImageView) convertView
				.findViewById(R.id.img_list_item);
		holder.price = (TextView) convertView.findViewById(R.id.historyprice2);
		holder.status = (TextView) convertView.findViewById(R.id.status2);
		holder.quantity = (TextView) convertView.findViewById(R.id.quantity2);
		holder.vendor_name = (TextView) convertView.findViewById(R.id.historyshopname);
		convertView.setTag(holder);
		if (position == selectIndex) {
			convertView.setSelected(true);
		} else {
			convertView.setSelected(false);
		}
		String imageurl = Url.getMainUrl() + mylist.get(position).getThumb();
		AsynImageLoader.showImageAsyn(
				holder.productimg, imageurl);
		// The view stored as vendorname shows the product name; the vendor's name goes to
		// vendor_name below.
		holder.vendorname.setText(mylist.get(position).getName());
		// Either Chinese setting selects convertDate2toChinese, and every other language value
		// falls back to the English format. getLanguage must not return null, since equals is
		// called on its result.
		if (AppApplication.getLanguage().equals("SIMPLIFIED_CHINESE") || AppApplication.getLanguage().equals("TRADITIONAL_CHINESE")){
			holder.time.setText(NumberFormat.convertDate2toChinese(mylist.get(position).getDate_added()));
		}else {
			holder.time.setText(NumberFormat.convertDate2toEnglish(mylist.get(position).getDate_added()));
		}
		holder.quantity.setText(mylist.get(position).getQuantity());
		holder.vendor_name.setText(mylist.get(position).getVendor_name());
		holder.price.setText(NumberFormat.convertPricetoPrice(mylist
				.get(position).getPrice()));
		holder.status.setText(mylist.get(position).getStatus());
		return convertView;
	}

	private static class ViewHolder {
		private TextView vendorname;
		private TextView time;
		private ImageView productimg;
		private TextView price;
		private TextView quantity;
		private TextView status;
		private TextView vendor_name;
	}

	public void setSelectIndex(int i) {
		selectIndex = i;
	}

}
