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

import java.util.List;

/**
 * Rows of the offer_item layout: a title, an image and, where the item has one, a deadline. Row ids are positions:
 * the caller uses the id as the index into its list.
 */
@SuppressLint("InflateParams")
public abstract class OfferItemListAdapter<T> extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<T> my_list;

	protected OfferItemListAdapter(Context context, List<T> list) {
		my_list = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	protected abstract String getTitle(T item);

	protected abstract String getImage(T item);

	/** The deadline as shown, or null when the row has none. */
	protected String getDeadline(T item) {
		return null;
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
		T item = my_list.get(position);
		holder.mTitle.setText(getTitle(item));
		String deadline = getDeadline(item);
		if (deadline != null) {
			holder.dateText.setVisibility(View.VISIBLE);
			holder.date.setVisibility(View.VISIBLE);
			holder.date.setText(deadline);
		} else {
			holder.dateText.setVisibility(View.GONE);
			holder.date.setVisibility(View.GONE);
		}
		// An empty image path or "null" hides the image; a path is relative to the main URL.
		String image = getImage(item);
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
