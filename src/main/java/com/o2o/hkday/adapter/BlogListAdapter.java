/*
 * Lists blog posts, one row per Street_Blog_List entry, reusing row views through a ViewHolder
 * kept in the view tag and loading post and author images asynchronously. setSelectIndex marks one
 * position, and getView applies that mark to the row's selected state. Each row also gets a share
 * handler that builds a blog URL based on the app's current language.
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

import com.makeramen.RoundedImageView;
import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.Tools.Share;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Street_Blog_List;

import java.util.ArrayList;
import java.util.List;

public class BlogListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Street_Blog_List> my_blog = new ArrayList<>();
	/**
	 * -1 means no row is selected, since no position is negative.
	 */
	private int selectIndex = -1;

	public BlogListAdapter(Context context, List<Street_Blog_List> blog_list) {
		mContext = context;
		my_blog = blog_list;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return my_blog.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only when a new row is inflated. A recycled row brings its
		// holder in the tag, so every field below must be reset for the new position.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.blog_list_item, null);
			holder.mImage = (ImageView) convertView.findViewById(R.id.blog_image);
			holder.mTitle = (TextView) convertView.findViewById(R.id.blog_title);
			holder.content = (TextView) convertView.findViewById(R.id.blog_content);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.author_brief = (TextView) convertView.findViewById(R.id.author_brief);
			holder.author_image = (RoundedImageView) convertView.findViewById(R.id.author_image);
			holder.share = (ImageView) convertView.findViewById(R.id.share);
			holder.share.setVisibility(View.INVISIBLE);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// This runs on every call because a recycled view may still carry the selected state from
		// another position.
		if (position == selectIndex)
			convertView.setSelected(true);
		else
			convertView.setSelected(false);

		holder.mTitle.setText(my_blog.get(position).getTitle());

		// With a thumbnail, the text may run to any length. Without one, the image is cleared so a
		// recycled row shows no stale picture, and the text is capped at eight lines.
		if (!my_blog.get(position).getThumb().isEmpty()) {
			String imageurl = Url.getMainUrl() + my_blog.get(position).getThumb();
			AsynImageLoader.showImageAsyn(holder.mImage, imageurl);
			holder.content.setMaxLines(Integer.MAX_VALUE);
		} else {
			holder.mImage.setImageDrawable(null);
			holder.content.setMaxLines(8);
		}

		// The author image URL is always built and loaded, whether or not the post has its own
		// thumbnail.
		String iconUrl = Url.getMainUrl() + my_blog.get(position).getAuthor_thumb();
		AsynImageLoader.showImageAsyn(holder.author_image,iconUrl);

		holder.content.setText(my_blog.get(position).getContent());
		holder.date.setText(my_blog.get(position).getDate());
		holder.author.setText(my_blog.get(position).getAuthor());
		holder.author_brief.setText(my_blog.get(position).getBrief());

		holder.share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String blog_url;
				// "US" adds language=1, "TRADITIONAL_CHINESE" adds language=2, and any other value
				// uses the bare URL plus id. For example, post id 42 under US gives the blog web
				// URL followed by "42&language=1".
				switch (AppApplication.getLanguage()) {
					case "US":
						blog_url = Url.getBlogWebUrl() +
								my_blog.get(position).getId() + "&language=1";
						break;
					case "TRADITIONAL_CHINESE":
						blog_url = Url.getBlogWebUrl() +
								my_blog.get(position).getId() + "&language=2";
						break;
                    default:
                        blog_url = Url.getBlogWebUrl() + my_blog.get(position).getId();
                        break;
                }

                // Passes the post title and the built URL to the share helper, with null as the
                // second argument.
                Share.share(mContext, my_blog.get(position).getTitle(), null, blog_url);
			}
		});

		return convertView;
	}

	private static class ViewHolder {
		private ImageView mImage;
		private TextView mTitle;
		private TextView content;
		private TextView date;
		private TextView author;
		private TextView author_brief;
		private RoundedImageView author_image;
		private ImageView share;
	}

	public void setSelectIndex(int i) {
		selectIndex = i;
	}
}
