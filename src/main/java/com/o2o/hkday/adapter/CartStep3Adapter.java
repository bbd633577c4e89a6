/*
 * Lists the payment methods held by CartSimplifyActivity.checkouts for the checkout step, with a
 * split line as row 0 so that row n shows method n-1. Known method names map to a logo drawable
 * or, for the cash variants, to a text label with the logo hidden. The row whose position equals
 * selectedItem gets a bordered background. setSelectedItem only stores the index, so the list
 * needs a refresh to redraw the border.
 */
package com.o2o.hkday.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o2o.hkday.CartSimplifyActivity;
import com.o2o.hkday.R;

public class CartStep3Adapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	/**
	 * The value -1 means no row is highlighted.
	 */
	private int selectedItem = -1;
	
	public CartStep3Adapter(Context context){
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// One extra row is counted for the split line at position 0.
		return CartSimplifyActivity.checkouts.getPayment_methods().size()+1;
	}

	@Override
	public String getItem(int position) {
		// Position 0 is the split line and has no method.
		if(position<=0){
			return null;
		}
		return CartSimplifyActivity.checkouts.getPayment_methods()
				.get(position-1); 
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row 0 is always the split line layout and gets no holder.
		if(position==0){
			convertView=inflater.inflate(R.layout.cart_spilt_line, parent, false);
			return convertView;
		}else{
			convertView = inflater.inflate(R.layout.cart_step3_paymethod, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.payment_method_layout = (LinearLayout)convertView.findViewById(R.id.payment_method_layout);
			holder.payment_method = (ImageView)convertView.findViewById(R.id.payment_method);
			String payment_string = getItem(position);
			// A name matching none of these checks keeps the layout's default image.
			if("Paypal".equals(payment_string)){
				holder.payment_method.setImageResource(R.drawable.paypal);
			}else if("Cash".equals(payment_string)){
				holder.cash_payment = (TextView)convertView.findViewById(R.id.cash_payment);
				holder.cash_payment.setVisibility(View.VISIBLE);
				holder.cash_payment.setText(R.string.cash);
				holder.payment_method.setVisibility(View.GONE);
			}else if("Ali-pay".equals(payment_string)){
				holder.payment_method.setImageResource(R.drawable.alipay);
			}else if("Octopus".equals(payment_string)){
				holder.payment_method.setImageResource(R.drawable.octopus);
			}else if("Cash_0".equals(payment_string)){
				holder.cash_payment = (TextView)convertView.findViewById(R.id.cash_payment);
				holder.cash_payment.setVisibility(View.VISIBLE);
				holder.cash_payment.setText(R.string.cash0);
				holder.payment_method.setVisibility(View.GONE);
			}else if("Cash_7".equals(payment_string)){
				holder.cash_payment = (TextView)convertView.findViewById(R.id.cash_payment);
				holder.cash_payment.setVisibility(View.VISIBLE);
				holder.cash_payment.setText(R.string.cash7);
				holder.payment_method.setVisibility(View.GONE);
			}else if("Cash_30".equals(payment_string)){
				holder.cash_payment = (TextView)convertView.findViewById(R.id.cash_payment);
				holder.cash_payment.setVisibility(View.VISIBLE);
				holder.cash_payment.setText(R.string.cash30);
				holder.payment_method.setVisibility(View.GONE);
			}
			// Only the selected row gets the border; every other row has its background cleared
			// with 0.
			if(position==selectedItem){
				holder.payment_method_layout.setBackgroundResource(R.drawable.rectangle_border);
			}else{
				holder.payment_method_layout.setBackgroundResource(0);
			}
			return convertView;
		}
		
	}
	
	private class ViewHolder{
		LinearLayout payment_method_layout;
		ImageView payment_method;
		TextView cash_payment;
	}
	
	public int getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}

}
