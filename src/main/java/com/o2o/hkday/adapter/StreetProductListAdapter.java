/*
 * Fills a list with product rows showing name, thumbnail, shop, like count, prices and an optional
 * brand logo and name. getView inflates a street_product row once, caches its views and the
 * new-price text colours in a ViewHolder, and on reuse rewrites the fields from the item at that
 * position. Price display takes one of three cases: a promo code price with the old price struck
 * through and the new price in the discount colour, a single unstruck price when price and old
 * price are equal, and a special price with strike-through and the original new-price colour.
 * setSelectIndex marks which row is drawn as selected.
 */
package com.o2o.hkday.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Street_Items_List;

import java.util.ArrayList;
import java.util.List;

public class StreetProductListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private int selectIndex = -1;
	/**
	 * The constructor replaces this empty list with the caller's list, so getCount and getView
	 * read that same list.
	 */
	private List<Street_Items_List> product_list= new ArrayList<Street_Items_List>();

	public StreetProductListAdapter(Context context, List<Street_Items_List> product) {
		this.mContext = context;
		this.product_list = product;
		this.mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return product_list.size();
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
		final ViewHolder holder;
				
		if(convertView == null){
			holder = new ViewHolder();
			// Passing parent with attachToRoot false lets the row's root layout parameters apply
			// without adding the row to the list yet.
			convertView = mInflater.inflate(R.layout.street_product,parent,false);
		    holder.productname = (TextView)convertView.findViewById(R.id.text_list_item);
		    holder.oldprice = (TextView)convertView.findViewById(R.id.oldprice);
		    holder.newprice = (TextView)convertView.findViewById(R.id.newprice);
		    holder.shopname = (TextView)convertView.findViewById(R.id.shop);
		    holder.like = (TextView)convertView.findViewById(R.id.like);
		    holder.productimg =(ImageView)convertView.findViewById(R.id.img_list_item);
		    holder.brandImg = (ImageView)convertView.findViewById(R.id.brandlogo);
		    holder.brandname = (TextView)convertView.findViewById(R.id.brand);
		    holder.discounticon = (ImageView)convertView.findViewById(R.id.discounticon);
		    // Captured from the freshly inflated layout before any branch recolours it, so the
		    // special-price branch can restore the default colours on a recycled row that earlier
		    // showed a promo price.
		    holder.newpriceColors = holder.newprice.getTextColors();
		    convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		if(position == selectIndex){
			convertView.setSelected(true);
		}else{
			convertView.setSelected(false);	
		}
		
		holder.productname.setText(product_list.get(position).getName());
		// Layout parameters are reset on every bind so each thumbnail takes the size from
		// AppApplication.
		holder.productimg.setLayoutParams(AppApplication.getImageLayoutParams(mContext));
		
		// A null thumbnail or the text "false" leaves the URL empty, and that empty string is
		// still passed to AsynImageLoader.
		String imageurl = "";
		if(product_list.get(position).getThumb() != null && !product_list.get(position).getThumb().equals("false")){
			 imageurl = Url.getMainUrl() + product_list.get(position).getThumb();
		}
		
		AsynImageLoader.showImageAsyn(holder.productimg, imageurl);
		holder.shopname.setText(product_list.get(position).getShopname());
		
		if(product_list.get(position).isProcode_price()){ //promo code price discount 
			// Every branch sets or clears strike-through. Otherwise a recycled row could keep it.
			holder.oldprice.getPaint().setFlags(holder.oldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.oldprice.setText(NumberFormat.convertPricetoPrice(product_list.get(position).getOld_price()));
			holder.newprice.setText(NumberFormat.convertPricetoPrice(product_list.get(position).getPrice()));
			holder.newprice.setTextColor(mContext.getResources().getColor(R.color.corporatediscount));
			holder.newprice.setVisibility(View.VISIBLE);
			holder.discounticon.setVisibility(View.GONE);
		}else if(product_list.get(position).getPrice().equals(product_list.get(position).getOld_price())){
			holder.oldprice.getPaint().setFlags(holder.oldprice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			holder.oldprice.setText(NumberFormat.convertPricetoPrice(product_list.get(position).getPrice()));
			holder.newprice.setVisibility(View.GONE);
			holder.discounticon.setVisibility(View.GONE);
		}else{                            //special price
			holder.oldprice.getPaint().setFlags(holder.oldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.oldprice.setText(NumberFormat.convertPricetoPrice(product_list.get(position).getOld_price()));
			holder.newprice.setText(NumberFormat.convertPricetoPrice(product_list.get(position).getPrice()));
			holder.newprice.setTextColor(holder.newpriceColors);
			holder.newprice.setVisibility(View.VISIBLE);
			holder.discounticon.setVisibility(View.GONE);
		}
		holder.like.setText(product_list.get(position).getLike());
		
		// The brand block shows only when usefulStr accepts the logo path and the brand name is
		// non-empty; otherwise the logo is hidden and the name text cleared.
		if(AppApplication.usefulStr(product_list.get(position).getBrand_logo()) && !product_list.get(position).getBrand().equals("")){
			AsynImageLoader.showImageAsyn(holder.brandImg, Url.getMainUrl() +product_list.get(position).getBrand_logo()); 
	    	holder.brandname.setText(product_list.get(position).getBrand());
			holder.brandImg.setVisibility(View.VISIBLE);
			holder.brandname.setVisibility(View.VISIBLE);
	    }else{
	    	holder.brandImg.setVisibility(View.GONE);
	    	holder.brandname.setText("");
		}
		return convertView;
	}
	
	public void setSelectIndex(int i){
		selectIndex = i;
	}
	
	private static class ViewHolder {
		private TextView productname;
		private TextView oldprice;
		private TextView newprice;
		private TextView shopname;
		private TextView like;
		private ImageView productimg;
		private ImageView brandImg;
		private TextView brandname;
		private ImageView discounticon;
		private ColorStateList newpriceColors;
	}

}
