/*
 * Fills a list with shop rows, each showing a round shop icon, a banner image, the shop name,
 * follower and product counts and a description. getView inflates street_shop_list_item only when
 * no view is offered for reuse, keeps its child views in a ViewHolder stored as the view's tag,
 * and rebinds every field on each call so a reused row shows only the current shop's data. Both
 * images are requested from Url.getMainUrl() joined with the shop's relative path.
 */
package com.o2o.hkday.adapter;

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
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Street_Shop_List;

import java.util.ArrayList;
import java.util.List;

public class StreetShopListAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<Street_Shop_List> shop_list = new ArrayList<Street_Shop_List>();

	public StreetShopListAdapter(Context context, List<Street_Shop_List> product) {
		this.shop_list =  product;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return shop_list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position instead of the shop, the same value getItemId gives.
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
			// Passing parent with attachToRoot false applies the row's root layout parameters
			// without attaching it to the list.
			convertView = mInflater.inflate(R.layout.street_shop_list_item,parent,false);
		    holder.shop_name = (TextView)convertView.findViewById(R.id.shop_name);
		    holder.follow = (TextView)convertView.findViewById(R.id.follow_num);
		    holder.total_product= (TextView)convertView.findViewById(R.id.product_num);
		    holder.shop_icon = (RoundedImageView)convertView.findViewById(R.id.shop_img);
		    holder.shop_banner = (ImageView)convertView.findViewById(R.id.shop_banner);
		    holder.description = (TextView)convertView.findViewById(R.id.shop_description);
		    convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// No check is made on either path; each is appended as is, and both images are requested
		// again on every bind.
		String imageurl = Url.getMainUrl() + shop_list.get(position).getThumb();
		AsynImageLoader.showImageAsyn(holder.shop_icon, imageurl);
		
		String Bannerurl = Url.getMainUrl() + shop_list.get(position).getVendor_images();
		// The banner goes through showShopListImageAsyn rather than the showImageAsyn call used
		// for the icon.
		AsynImageLoader.showShopListImageAsyn(holder.shop_banner, Bannerurl);
		
		holder.shop_name.setText(shop_list.get(position).getName());
		holder.follow.setText(shop_list.get(position).getLike());
		holder.total_product.setText(shop_list.get(position).getProductnum());
		holder.description.setText(shop_list.get(position).getDescription());
		return convertView;
	}
	
	private static class ViewHolder {
		private TextView shop_name;
		private TextView follow;
		private TextView total_product;
		private RoundedImageView shop_icon;
		private ImageView shop_banner;
		private TextView description;
	}
}
