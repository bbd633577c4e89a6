/*
 * Binds a list of Street items to rows that show a title and a drawable, and turns a press on
 * either of them into a launch of CharityStreetActivity. getView inflates a fresh row on each call
 * and attaches one touch listener to both the image and the title. That listener reads and writes
 * the adapter-wide viewid and hasclick fields, so a press started on one row is tracked across all
 * rows until it is released or cancelled. setSelectIndex chooses which row is drawn as selected on
 * the next getView.
 */
package com.o2o.hkday.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.o2o.hkday.CharityStreetActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.Tools.PicUtil;
import com.o2o.hkday.model.Street;

import java.util.ArrayList;
import java.util.List;

public class CharityTabListViewAdapter extends BaseAdapter {
	private List<Street> mystreet = new ArrayList<Street>();
	private Activity mContext;
	private LayoutInflater mInflater;

	/**
	 * -1 matches no position, so no row is selected until setSelectIndex is called.
	 */
	private int selectIndex = -1;//listview的点击
	
	public CharityTabListViewAdapter(Activity context, List<Street> street) {
		mContext = context;
		mystreet = street;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mystreet.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		View view = mInflater.inflate(R.layout.main_streetitem, null);
		holder.mImage = (ImageView) view.findViewById(R.id.img_list_item);
		holder.mTitle = (TextView) view.findViewById(R.id.text_list_item);
		if (position == selectIndex) {
			view.setSelected(true);
		} else {
			view.setSelected(false);
		}
		holder.mTitle.setText(mystreet.get(position).get_name());
		String imageurl = mystreet.get(position).get_imageurl();
		// The image field is parsed as an int and used directly as a drawable resource id; a
		// non-numeric value throws NumberFormatException here.
		int imageIndex = Integer.parseInt(imageurl);
		holder.mImage.setImageResource(imageIndex);
		View.OnTouchListener streetOnTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// Only the row whose press was recorded by ACTION_DOWN launches; a release on
					// a row whose position differs from viewid is ignored.
					if (viewid == position) {
						hasclick = false;
						PicUtil.changeLight(holder.mImage, 0);
						Log.d("position", Integer.toString(position));
						Intent th_intent = new Intent(mContext, CharityStreetActivity.class);
						Log.d("street id", mystreet.get(position).get_id());
						th_intent.putExtra("streetid", mystreet.get(position).get_id());
						th_intent.putExtra("streetname", mContext.getString(R.string.main_charity_street));
						// The flag extra is one-based: position 2 sends 3.
						int temp = position + 1;
						th_intent.putExtra("flag",temp);
						mContext.startActivity(th_intent);
					}
					break;
				case MotionEvent.ACTION_DOWN:
					// hasclick stops a second ACTION_DOWN from darkening another row or
					// overwriting viewid while a press is already in progress.
					if (!hasclick) {
						PicUtil.changeLight(holder.mImage, -50);
						viewid = position;
						hasclick = true;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					hasclick = false;
					PicUtil.changeLight(holder.mImage, 0);
				}
				// Returning true consumes the event, which keeps the view receiving the ACTION_UP
				// of the same gesture.
				return true;
			}
		};

		holder.mImage.setOnTouchListener(streetOnTouchListener);
		holder.mTitle.setOnTouchListener(streetOnTouchListener);

		return view;
	}

	private static class ViewHolder {
		private ImageView mImage;
		private TextView mTitle;
	}
	
	/**
	 * Position of the row where the current press started, shared by every row's listener.
	 */
	private int viewid;
	private boolean hasclick = false;
	private boolean isCharity = false;

	public void setSelectIndex(int i) {
		selectIndex = i;
	}
}
