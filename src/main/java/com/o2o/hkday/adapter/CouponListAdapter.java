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
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Coupon_List;

import java.util.List;

/**
 * The user's coupons: title, image and the last day of validity. Row ids are positions: the caller uses the id as the index into its list.
 */
@SuppressLint("InflateParams")
public class CouponListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Coupon_List> my_list;

	public CouponListAdapter(Context context, List<Coupon_List> list) {
		mContext = context;
		my_list = list;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return my_list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.offer_item, null);
			holder.mTitle = (TextView) convertView.findViewById(R.id.offer_title);
			holder.mImage = (ImageView) convertView.findViewById(R.id.offer_image);
			holder.date = (TextView) convertView.findViewById(R.id.deadline);
			holder.dateText = convertView.findViewById(R.id.deadline_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mTitle.setText(my_list.get(position).getTitle());
		// The coupon is valid until date_end; without one the deadline row is hidden.
		String dateEnd = my_list.get(position).getDate_end();
		if (dateEnd != null && !dateEnd.isEmpty()) {
			holder.dateText.setVisibility(View.VISIBLE);
			holder.date.setVisibility(View.VISIBLE);
			holder.date.setText(NumberFormat.convertDateFormat(dateEnd));
		} else {
			holder.dateText.setVisibility(View.GONE);
			holder.date.setVisibility(View.GONE);
		}
		// An empty image path or "null" hides the image; a path is relative to the main URL.
		String image = my_list.get(position).getImage();
		if (image != null && !image.isEmpty() && !image.equals("null")) {
			holder.mImage.setVisibility(View.VISIBLE);
			AsynImageLoader.showImageAsyn(holder.mImage, Url.getMainUrl() + image);
		} else {
			holder.mImage.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		private TextView mTitle;
		private ImageView mImage;
		private TextView date;
		private View dateText;
	}
}
