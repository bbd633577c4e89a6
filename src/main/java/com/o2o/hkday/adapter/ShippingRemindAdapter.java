/*
 * Binds a list of cart Items to shipping_remind_item rows. Each row gets the item's thumbnail,
 * loaded from the main URL plus its thumb path, and the product name. Rows are recycled through a
 * ViewHolder kept in the view's tag.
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
import com.o2o.hkday.model.Items;

import java.util.List;

/**
 * The cart items whose shipping the user's choice could not apply to (shipping remind dialog):
 * thumbnail and name of each.
 */
@SuppressLint("InflateParams")
public class ShippingRemindAdapter extends BaseAdapter {
	/**
	 * Used only to get the inflater in the constructor.
	 */
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Items> my_items;

	public ShippingRemindAdapter(Context context, List<Items> items) {
		mContext = context;
		my_items = items;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return my_items.size();
	}

	@Override
	public Object getItem(int position) {
		return my_items.get(position);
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
			// Inflated with a null parent, so the layout params of the XML root are not applied.
			// The class-level SuppressLint silences the lint warning about this.
			convertView = mInflater.inflate(R.layout.shipping_remind_item, null);
			holder.productimg = (ImageView) convertView.findViewById(R.id.productimg);
			holder.productname = (TextView) convertView.findViewById(R.id.productname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The thumb path is appended as is to Url.getMainUrl().
		AsynImageLoader.showImageAsyn(holder.productimg, Url.getMainUrl() + my_items.get(position).get_thumb());
		holder.productname.setText(my_items.get(position).get_product_name());
		return convertView;
	}

	private static class ViewHolder {
		private ImageView productimg;
		private TextView productname;
	}
}
