/*
 * Fills a list with offer rows, each showing a title, an optional deadline and an optional image
 * loaded from the server. getView reuses rows through a ViewHolder kept in the view's tag and sets
 * each part it touches on both branches, so a recycled row does not keep another offer's
 * visibility or text. setSelectIndex marks one position, and the next getView pass flags that row
 * as selected and clears the flag on the others. Image URLs are built by prefixing the offer's
 * relative image path with Url.getMainUrl().
 */
package com.o2o.hkday.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Street_Offer_list;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class StreetOfferListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * -1 matches no position, so no row is selected until setSelectIndex is called.
	 */
	private int selectIndex = -1;
	private List<Street_Offer_list> my_offer = new ArrayList<Street_Offer_list>();

	public StreetOfferListAdapter(Context context,List<Street_Offer_list> offer_list){
		mContext = context;
		this.my_offer =  offer_list;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return my_offer.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the offer, the same value getItemId gives.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
				
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.offer_item,null);
		    holder.mTitle = (TextView)convertView.findViewById(R.id.offer_title);
		    holder.mImage = (ImageView)convertView.findViewById(R.id.offer_image);
		    holder.date = (TextView)convertView.findViewById(R.id.deadline);
		    convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		if(position == selectIndex){
			convertView.setSelected(true);
		}else{
			convertView.setSelected(false);	
		}
		
		// The deadline label and value are hidden only when the date is an empty string; any other
		// value is formatted without the year and shown.
		if(my_offer.get(position).getDate() != null && my_offer.get(position).getDate().isEmpty() ){
			convertView.findViewById(R.id.deadline_text).setVisibility(View.GONE);
			holder.date.setVisibility(View.GONE);
		}else{
			convertView.findViewById(R.id.deadline_text).setVisibility(View.VISIBLE);
			holder.date.setVisibility(View.VISIBLE);
			holder.date.setText(NumberFormat.convertDateFormatWithoutYear(my_offer.get(position).getDate()));
		}
		
		holder.mTitle.setText(my_offer.get(position).getTitle());
		
		// An image path that is empty or the literal text "null" hides the image view instead of
		// loading; otherwise the view gets the offer image layout parameters from AppApplication
		// and is cropped to fill them.
		if(!my_offer.get(position).getImage().isEmpty() && !my_offer.get(position).getImage().equals("null") ){
			holder.mImage.setVisibility(View.VISIBLE);
			holder.mImage.setLayoutParams(new RelativeLayout.LayoutParams(AppApplication.getOfferImageLayoutParams(mContext)));
			holder.mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String imageurl = Url.getMainUrl() + my_offer.get(position).getImage(); 
			AsynImageLoader.showImageAsyn(holder.mImage, imageurl);
			
		}else{
			holder.mImage.setVisibility(View.GONE);
		}


		return convertView;
	}
	
	public void setSelectIndex(int i){
		selectIndex = i;
	}
	
	private static class ViewHolder {
		private TextView mTitle;
		private ImageView mImage;
		private TextView date;
	}

}
