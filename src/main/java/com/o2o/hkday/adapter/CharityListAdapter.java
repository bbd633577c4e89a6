/*
 * Shows charity highlights as rows of the main_highlight layout, one row per list entry. getView
 * reuses a recycled row through the ViewHolder kept in its tag, starts loading the banner image
 * and attaches a click listener for that row's position.
 */
package com.o2o.hkday.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.listener.BaseListener;
import com.o2o.hkday.listener.LargeBannerClickListener;
import com.o2o.hkday.model.Highlight;

import java.util.List;

/**
 * A list of charity banners: each row shows the banner's image, and a tap opens what it points at.
 */
public class CharityListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Highlight> my_highlight;

	public CharityListAdapter(Context context, List<Highlight> highlight) {
		mContext = context;
		my_highlight = highlight;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return my_highlight.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when none is recycled. A recycled row already carries its holder,
		// so its ImageView is not looked up again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.main_highlight, null);
			holder.mImage = (ImageView) convertView.findViewById(R.id.img_list_item);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// The highlight's image path is appended as is to Url.getMainUrl().
		AsynImageLoader.showImageAsyn(holder.mImage, Url.getMainUrl() + my_highlight.get(position).getImage());
		// The listener is set on every bind because a recycled row may still hold the one for an
		// earlier position. It gets the whole list plus this position, not the single highlight.
		convertView.setOnClickListener(new LargeBannerClickListener(mContext, my_highlight, BaseListener.PAGER, position));
		return convertView;
	}

	private static class ViewHolder {
		private ImageView mImage;
	}
}
