/*
 * Shows product search results, each with name, thumbnail, shop name and price, marking a discount
 * by striking through the old price. getView reuses recycled rows through a ViewHolder kept in the
 * view tag, then rebinds every field for the new position. The price block picks one of two
 * display states by comparing the old and current price strings.
 */
package com.o2o.hkday.adapter;

import android.content.Context;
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
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.SearchProductList;

import java.util.ArrayList;
import java.util.List;

/**
 * ***************************** 搜索适配器 ***********************************
 */
public class SearchProductAdapter extends BaseAdapter {
	/**
	 * -1 matches no row, so nothing is selected until setSelectIndex is called.
	 */
	private int selectIndex = -1;
	private List<SearchProductList> mProducts = new ArrayList<SearchProductList>();
	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param product
	 */
	public SearchProductAdapter(Context context,
			List<SearchProductList> product) {
		this.mContext = context;
		// The caller's list is held as is and must be non-null for getCount.
		this.mProducts = product;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mProducts.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 重写getview，根据商品搜索结果，进行val赋值
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		/**
		 * 实例化ViewHolder
		 */
		ViewHolder holder;
		/***
		 * 是否进行renew view布局
		 */
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.searchlist_old, parent, false);
			holder.productname = (TextView) convertView
					.findViewById(R.id.text_list_item);
			holder.shopname = (TextView) convertView.findViewById(R.id.shop);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.oldprice = (TextView) convertView.findViewById(R.id.oldprice);
			holder.productimg = (ImageView) convertView.findViewById(R.id.img_list_item);
			convertView.setTag(holder);
		}else {
			// A recycled row carries the holder set when it was first inflated, so the
			// findViewById lookups run once per row view.
			holder = (ViewHolder) convertView.getTag();
		}
		// Selection is set on both paths because a recycled view may still be selected from its
		// previous position.
		if (position == selectIndex) {
			convertView.setSelected(true);
		} else {
			convertView.setSelected(false);
		}
		/**
		 * 显示商品名称
		 */
		holder.productname.setText(mProducts.get(position).getName());

		String imageurl = Url.getMainUrl() + mProducts.get(position).getThumb();
		/**
		 * 图片加载
		 */
		AsynImageLoader.showImageAsyn(holder.productimg, imageurl);
		/**
		 * 显示商品店铺名称
		 */
		holder.shopname.setText(mProducts.get(position).getShopname());
		/**
		 * 商品价格处理
		 */
		if (mProducts.get(position).getOldprice()
				.equals(mProducts.get(position).getPrice())) {
			holder.price.setText(NumberFormat.convertPricetoPrice(mProducts.get(position)
					.getOldprice()));
			holder.price.setTextColor(mContext.getResources().getColor(
					R.color.black));
			// Each branch sets the text color and the old price's visibility itself, because a
			// recycled row keeps whatever the other branch last set.
			holder.oldprice.setVisibility(View.GONE);
		} else {
			holder.oldprice.setText(NumberFormat.convertPricetoPrice(mProducts.get(position)
					.getOldprice()));
			// setFlags adds strike-through to the paint's existing flags. On a recycled row
			// the flag stays set, but the other branch hides the old price.
			holder.oldprice.getPaint().setFlags(holder.oldprice.getPaint().getFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
			holder.oldprice.setVisibility(View.VISIBLE);
			holder.price.setText(NumberFormat.convertPricetoPrice(mProducts.get(position)
					.getPrice()));
			holder.price.setTextColor(mContext.getResources().getColor(
					R.color.pannyred));
		}
		return convertView;
	}

	private static class ViewHolder {
		private TextView productname;
		private TextView shopname;
		private TextView price;
		private TextView oldprice;
		private ImageView productimg;
	}

	/**
	 * Applied to each row on its next getView.
	 */
	public void setSelectIndex(int i) {
		selectIndex = i;
	}
}
