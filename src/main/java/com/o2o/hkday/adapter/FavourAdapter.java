/*
 * Binds Street_Items_List products to recycled rows showing a name, thumbnail and price pair.
 * getView reuses convertView when it is given one, so every visible property it sets (selection,
 * badge visibility, line count, strike-through, price visibility) is set on both branches to undo
 * state left by the previous row. Images load asynchronously from the main URL plus each product's
 * thumb path. setSelectIndex picks the row drawn as selected.
 */
package com.o2o.hkday.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Street_Items_List;

import java.util.ArrayList;
import java.util.List;

public class FavourAdapter extends BaseAdapter {
	private List<Street_Items_List> myproductlist = new ArrayList<Street_Items_List>();
	private LayoutInflater mInflater;
	Bitmap iconBitmap;

	/**
	 * -1 selects no row until setSelectIndex is called.
	 */
	private int selectIndex = -1;

	public FavourAdapter(Context context, List<Street_Items_List> product) {
		myproductlist = product;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return myproductlist.size();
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
		ViewHolder holder = null;
		// A row is inflated only when there is none to recycle; the holder stored as its tag saves
		// repeating findViewById on recycled rows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.favourproduct_list, parent, false);
			holder.productname = (TextView) convertView.findViewById(R.id.text_list_item);
			holder.oldprice = (TextView) convertView.findViewById(R.id.oldprice);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.productimg = (ImageView) convertView.findViewById(R.id.img_list_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position == selectIndex) {
			convertView.setSelected(true);
		} else {
			convertView.setSelected(false);
		}
		// An addon value of 1 shows the free300 view and limits the name to one line; any other
		// value hides it and allows two lines.
		if(myproductlist.get(position).getAddon() == 1){
			convertView.findViewById(R.id.free300).setVisibility(View.VISIBLE);
			holder.productname.setLines(1);
		}else{
			holder.productname.setLines(2);
			convertView.findViewById(R.id.free300).setVisibility(View.GONE);
		}
		holder.productname.setText(myproductlist.get(position).getName());
		// Width is half the screen and height a third, by integer division: a screen width of 1080
		// gives 540 by 360, since 1080 / 6 * 2 is 360.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppApplication.SCREENwidth / 2, (AppApplication.SCREENwidth / 6 * 2));
		holder.productimg.setLayoutParams(params);
		String imageurl = Url.getMainUrl() + myproductlist.get(position).getThumb();
		AsynImageLoader.showImageAsyn(holder.productimg, imageurl);

		// When price and old price are equal by equals, a single unstruck price goes into the
		// oldprice view and the price view is hidden.
		if (myproductlist.get(position).getPrice().equals(myproductlist.get(position).getOld_price())) {
			// Clearing strike-through removes any left by a recycled row.
			holder.oldprice.getPaint().setFlags(holder.oldprice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			holder.oldprice.setText(NumberFormat.convertPricetoPrice(myproductlist.get(position).getPrice()));
			holder.price.setVisibility(View.GONE);
		} else {
			// Otherwise the old price is struck through and the current price appears in the price
			// view, which is made visible again in case a recycled row had hidden it.
			holder.oldprice.getPaint().setFlags(holder.oldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.oldprice.setText(NumberFormat.convertPricetoPrice(myproductlist.get(position).getOld_price()));
			holder.price.setText(NumberFormat.convertPricetoPrice(myproductlist.get(position).getPrice()));
			
			holder.price.setVisibility(View.VISIBLE);
		}

		return convertView;

	}

	private static class ViewHolder {
		private TextView productname;
		private TextView oldprice;
		private TextView price;
		private ImageView productimg;
	}

	public void setSelectIndex(int i) {
		selectIndex = i;
	}

}
