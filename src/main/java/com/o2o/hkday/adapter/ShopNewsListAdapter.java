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
import com.o2o.hkday.model.Shop_News_List;

import java.util.List;

/**
 * A shop's news: title and image of each item. Row ids are positions: the caller uses the id as the index into its list.
 */
@SuppressLint("InflateParams")
public class ShopNewsListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Shop_News_List> my_list;

	public ShopNewsListAdapter(Context context, List<Shop_News_List> list) {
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
		holder.dateText.setVisibility(View.GONE);
		holder.date.setVisibility(View.GONE);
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
