/*
 * Shows daily highlight images in a RecyclerView. The size passed at construction picks the small
 * or large row layout for every row. Binding loads each image from the main URL plus the item's
 * image path, with caching enabled. A tap passes the whole list and the row's current position to
 * ClickListenerHelper.
 */
package com.o2o.hkday.adapter;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.listener.ClickListenerHelper;
import com.o2o.hkday.model.DailyHighlight;

import java.util.ArrayList;
import java.util.List;

public class HighlightListRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context mContext;
    public static final int SMALL = 0;
    public static final int LARGE= 1;
	private List<DailyHighlight> my_highlight = new ArrayList<>();
	private LayoutInflater mInflater;
	/**
	 * Fixed for the adapter's lifetime. onCreateViewHolder ignores viewType and switches on this
	 * value instead.
	 */
	private int mSize;

	public HighlightListRecycleAdapter(Context context, List<DailyHighlight> highlight, @IntRange(from = SMALL, to = LARGE) int size) {
		mContext = context;
		my_highlight = highlight;
		mInflater = LayoutInflater.from(context);
		mSize = size;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (mSize) {
			case SMALL:
				return new ViewHolder(mInflater.inflate(R.layout.small_highlight_list, parent, false));

			case LARGE:
				return new ViewHolder(mInflater.inflate(R.layout.highlight_list, parent, false));
		}
		// A size outside SMALL and LARGE falls through to the large layout.
		return new ViewHolder(mInflater.inflate(R.layout.highlight_list, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		DailyHighlight dailyHighlight = my_highlight.get(position);
		((ViewHolder) holder).mImgListItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the adapter position at click time rather than the bound position, so the
				// click follows the row if items moved after binding.
				ClickListenerHelper.OnHighlightClick(mContext,my_highlight,holder.getAdapterPosition());
			}
		});

		String image_url = Url.getMainUrl() + dailyHighlight.getImage();
		AsynImageLoader.showImageAsynWithAllCacheOpen(((ViewHolder) holder).mImgListItem, image_url);
	}

	@Override
	public int getItemCount() {
		return my_highlight.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.img_list_item)
		ImageView mImgListItem;

		ViewHolder(View view) {
			super(view);
			// Fills mImgListItem through the generated ViewBinding class.
			ButterKnife.bind(this, view);
		}
	}

}
