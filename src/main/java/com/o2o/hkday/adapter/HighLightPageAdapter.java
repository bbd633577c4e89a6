package com.o2o.hkday.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.listener.BaseListener;
import com.o2o.hkday.listener.LargeBannerClickListener;
import com.o2o.hkday.model.Highlight;

import java.util.List;

/**
 * Banner pager: page n is the n-th given view (main_highlight), showing the image of highlight n;
 * a tap opens what the banner points at.
 */
public class HighLightPageAdapter extends PagerAdapter {
	private Context mContext;
	private List<View> pages;
	private List<Highlight> highlight;

	public HighLightPageAdapter(Context context, List<View> pages, List<Highlight> highlight) {
		this.mContext = context;
		this.pages = pages;
		this.highlight = highlight;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pages.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		container.addView(page, 0);
		// The image path is relative to the main URL.
		AsynImageLoader.showImageAsyn((ImageView) page.findViewById(R.id.img_list_item),
				Url.getMainUrl() + highlight.get(position).getImage());
		page.setOnClickListener(new LargeBannerClickListener(mContext, highlight, BaseListener.PAGER, position));
		return page;
	}
}
