package com.o2o.hkday.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Shipping;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists shipping options, each showing its courier image, its description and a delivery fee for
 * an order quantity that is passed in as a string. The fee is the base shipping rate plus the
 * increase rate for every item after the first. For example, rate 30, increase 5 and quantity 3
 * give 30 + 5 × 2 = 40. setSelectIndex highlights one row, with -1 meaning none.
 */
public class DeliverytypeAdapter extends BaseAdapter {
	Bitmap iconBitmap;
	private String quantity;
	private LayoutInflater mInflater;// transfer xml to view
	private Context mContext;
	private int selectIndex = -1;
	private List<Shipping> myshipping = new ArrayList<Shipping>();

	public DeliverytypeAdapter(Context context, List<Shipping> shipping,
			String quantity) {
		mContext = context;
		myshipping = shipping;
		// The quantity is stored as text and parsed again inside every getView call.
		this.quantity = quantity;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public int getCount() {
		return myshipping.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View view = mInflater.inflate(R.layout.deliverytype, null);
		holder.carriername = (TextView) view.findViewById(R.id.deliverytype);
		holder.carrierimg = (ImageView) view.findViewById(R.id.carrierimg);
		holder.deliveryfee = (TextView) view.findViewById(R.id.deliveryfee);
		view.setTag(holder);
		if (position == selectIndex) {
			view.setSelected(true);
		} else {
			view.setSelected(false);
		}
		new AsynImageLoader();
		AsynImageLoader.showImageAsyn(holder.carrierimg, Url.getMainUrl()+myshipping
				.get(position).getCourier_image());
		holder.carriername.setText(myshipping.get(position)
				.getShipping_description());
		// A quantity below 1 leaves the fee text as the layout default. Non-numeric text, or a
		// non-numeric rate, throws NumberFormatException.
		if (Integer.parseInt(quantity) >= 1) {
			// base rate plus the increase rate for each item after the first
			Double fee = Double.parseDouble(myshipping.get(position)
					.getShipping_rate())
					+ Double.parseDouble(myshipping.get(position)
							.getIncrease_rate())
					* (Integer.parseInt(quantity) - 1);
			// ".##" keeps at most two fraction digits and has no minimum integer digit, so 40.0
			// prints as "40" and 0.5 prints as ".5".
			DecimalFormat df = new DecimalFormat(".##");
			String totalfee = df.format(fee);
			holder.deliveryfee.setText("$" + totalfee);
		}

		return view;
	}

	public void setSelectIndex(int i) {
		selectIndex = i;
	}

	private static class ViewHolder {
		private TextView carriername;
		private ImageView carrierimg;

		private TextView deliveryfee;

	}
}
