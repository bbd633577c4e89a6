/*
 * Shows a checkout list in which each group is one vendor's items. The group header has a spinner
 * of that vendor's payment methods, and each child row shows a product's name, thumbnail and line
 * price. Picking a method writes it into the static order `CartSimplifyActivity.orderCreate`,
 * reprices that vendor's products from the matching `ThreeHKPayActivity.threeHKitem` entries, and
 * recomputes the vendor total and the per-method totals across all vendors. The chosen spinner
 * position is kept per vendor id in `CartSimplifyActivity.select` so rebuilt headers restore it,
 * and `allok` records which groups have a method for `isPage4AllDown`.
 */
package com.o2o.hkday.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.o2o.hkday.CartSimplifyActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.customactivity.ThreeHKPayActivity;
import com.o2o.hkday.model.Checkout;
import com.o2o.hkday.model.Items;
import com.o2o.hkday.model.OrderCreate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ThreeHKListAdapter extends BaseExpandableListAdapter implements Runnable{

	/**
	 * Outer list has one entry per group and the inner list holds that group's items; each inner
	 * list must be non-empty because its first item supplies the vendor name and id.
	 */
	List<List<Items>> items;
	/**
	 * Maps payment method keys used by checkout and order data to spinner labels; vendor methods
	 * whose key is absent here are never offered.
	 */
	Map<String, String> paymethod = new HashMap<String, String>();
	Context context;
	/**
	 * Created on the first refresh inside the selection listener; `run()` posts to it, so `run()`
	 * must not start before then.
	 */
	Handler handler;
	/**
	 * While false, further selections update the order but skip `notifyDataSetChanged` until the
	 * handler resets it.
	 */
	boolean refreshable = true;
	Checkout checkout;
	/**
	 * One flag per group, sized once from the group count at construction; true once a real method
	 * (not the placeholder) is chosen.
	 */
	private boolean[] allok;
	
	public ThreeHKListAdapter(Context context, List<List<Items>> items,Checkout checkout) {
		this.context = context;
		this.items = items;
		this.checkout=checkout;
		
		paymethod.put("Enquiry", context.getString(R.string.billpay));
		paymethod.put("Cash", context.getString(R.string.cash));
		paymethod.put("Cash_7", context.getString(R.string.cash7));
		paymethod.put("Cash_30", context.getString(R.string.cash30));
		// The Paypal key gets a combined label, e.g. online label + "/" + credit card label.
		paymethod.put("Paypal", context.getString(R.string.payonline)+ "/"+ context.getString(R.string.creditcard));
		paymethod.put("Payease", context.getString(R.string.payease));
		paymethod.put("Octopus", context.getString(R.string.octopus));
		paymethod.put("Ali-pay", context.getString(R.string.alipay));
		paymethod.put("Tenpay_deprecated", context.getString(R.string.tenpay));
		
		allok = new boolean[items.size()];
	}

	/**
	 * `convertView` is ignored and a new layout is inflated on every call, so a holder only groups
	 * the views looked up during that one call.
	 */
	private static class ViewHolder {
		private TextView shopname;
		private Spinner spinner;
		private TextView productname;
		private ImageView imageView;
		private Button delete;
		private TextView productprice;
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return items.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids repeat across groups, e.g. child 0 of every group gets id 0, which is consistent
		// with `hasStableIds()` returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = layoutInflater.inflate(
				R.layout.cart_specialproduct_paymethod, parent, false);

		holder.shopname = (TextView) convertView.findViewById(R.id.shopname);
		holder.spinner = (Spinner) convertView.findViewById(R.id.spinner);
		// Header text comes from the group's first item, the same item whose vendor id keys the
		// spinner and the saved selection.
		holder.shopname.setText(items.get(groupPosition).get(0).get_vendor_name());

		holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the "please select" placeholder added first by `getvendorpayment`,
				// so only positions above 0 count as a choice.
				if(position>0){
					allok[groupPosition] = true;
				// The saved position is written inside this loop, so nothing is saved when the
				// order has no vendors; repeated puts overwrite with the same value.
				for (int i = 0; i < CartSimplifyActivity.orderCreate.getVendors().size(); i++) {
					CartSimplifyActivity.select.put(items.get(groupPosition).get(0).get_vendor_id(), position);
					if (CartSimplifyActivity.orderCreate.getVendors().get(i).getVendor_id()
							.equals(items.get(groupPosition).get(0).get_vendor_id())) {
						// Subtracting 1 skips the placeholder so the index lines up with the
						// filtered key list in `getpaymentmethod`.
						CartSimplifyActivity.orderCreate.getVendors().get(i)
								.setPayment_method(getpaymentmethod(CartSimplifyActivity.orderCreate
										.getVendors().get(i).getVendor_id(),position-1));
						
						// Online methods take each matching product's pay price; Enquiry falls in
						// neither branch and leaves prices unchanged.
						if (CartSimplifyActivity.orderCreate.getVendors().get(i).getPayment_method().equals("Paypal")
								|| CartSimplifyActivity.orderCreate.getVendors().get(i).getPayment_method()
										.equals("Payease")
								|| CartSimplifyActivity.orderCreate.getVendors().get(i).getPayment_method()
										.equals("Octopus")
								|| CartSimplifyActivity.orderCreate.getVendors().get(i).getPayment_method()
										.equals("Ali-pay")
								|| CartSimplifyActivity.orderCreate.getVendors().get(i).getPayment_method()
										.equals("Tenpay_deprecated")) {
							for (int j = 0; j < CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts()
									.size(); j++) {
								for (int k = 0; k < ThreeHKPayActivity.threeHKitem.size(); k++) {
									if (CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().get(j)
											.getProduct_id().equals(ThreeHKPayActivity.threeHKitem.get(k)
													.get_product_id())) {
										// Options are compared by index: every option of the item
										// must equal the product's option at the same index. For
										// example, item [A,B] matches product [A,B,C] with count
										// 2. The product must have at least as many options as the
										// item.
										int count = 0;
										for (int l = 0; l < ThreeHKPayActivity.threeHKitem.get(k)
												.getSelect_options().size(); l++) {
											if (CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts()
													.get(j).getOption().get(l)
													.equals(ThreeHKPayActivity.threeHKitem.get(k)
															.getSelect_options().get(l))) {
												count++;
											}
										}
										if (count == ThreeHKPayActivity.threeHKitem.get(k).getSelect_options()
												.size()) {
											// Stripping "$" and "," turns "$1,234.50" into
											// "1234.50" so later `Float.valueOf` calls can parse
											// it.
											CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts()
													.get(j)
													.setPrice(ThreeHKPayActivity.threeHKitem.get(k).getPay_price()
															.replace("$", "").replace(",", ""));
											ThreeHKPayActivity.threeHKitem.get(k).setFinal_price(ThreeHKPayActivity.threeHKitem.get(k).getPay_price().replace("$", "").replace(",",""));
										}

									}
								}
							}
						}else if (CartSimplifyActivity.orderCreate.getVendors().get(i).getPayment_method().contains("Cash")) {
							// Reached for every key containing "Cash", i.e. Cash, Cash_7 and
							// Cash_30.
							for (int j = 0; j < CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts()
									.size(); j++) {
								for (int k = 0; k < ThreeHKPayActivity.threeHKitem.size(); k++) {
									if (CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().get(j)
											.getProduct_id().equals(ThreeHKPayActivity.threeHKitem.get(k)
													.get_product_id())) {
										int count = 0;
										for (int l = 0; l < ThreeHKPayActivity.threeHKitem.get(k)
												.getSelect_options().size(); l++) {
											if (CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().get(j).getOption().get(l).equals(ThreeHKPayActivity.threeHKitem.get(k).getSelect_options().get(l))) {
												count++;
											}
										}
										// Items without a cash price keep whatever price the
										// product already had.
										if (count == ThreeHKPayActivity.threeHKitem.get(k).getSelect_options().size()&&ThreeHKPayActivity.threeHKitem.get(k).getCash_price()!=null) {
											CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().get(j).setPrice(getCashPrice(k));
													ThreeHKPayActivity.threeHKitem.get(k).setFinal_price(getCashPrice(k));
										}
									}
								}
							}
						}

						// Vendor total is the sum of price times quantity, e.g. 12.50×2 + 3.00×1 =
						// 28.00. `Locale.US` keeps a dot as the decimal separator so
						// `Float.valueOf` can read it back below.
						float total_price = 0;
						for (int j = 0; j < CartSimplifyActivity.orderCreate.getVendors().get(i)
								.getProducts().size(); j++) {
							total_price += Float.valueOf(CartSimplifyActivity.orderCreate.getVendors().get(i)
									.getProducts().get(j).getPrice().replace("$", "").replace(",", ""))
									* Integer.valueOf(CartSimplifyActivity.orderCreate.getVendors().get(i)
											.getProducts().get(j).getQuantity());
						}
						CartSimplifyActivity.orderCreate.getVendors().get(i).setTotal_price(String.format(Locale.US, "%.2f", total_price));
						
						
						// Sums, over every vendor using Paypal, its total plus its shipping fee
						// unless the fee string equals `merchant_paid`. For example, totals 28.00
						// and 10.00 with fee "5" and `merchant_paid` "0" on one give 43.0. Vendors
						// with no method yet are skipped.
						float paypal_amount = 0;
						for(int m =0;m<CartSimplifyActivity.orderCreate.getVendors().size();m++){
			    			if(CartSimplifyActivity.orderCreate.getVendors().get(m).getPayment_method()!=null&&CartSimplifyActivity.orderCreate.getVendors().get(m).getPayment_method().equals("Paypal")){
			    				paypal_amount = paypal_amount+Float.valueOf(CartSimplifyActivity.orderCreate.getVendors().get(m).getTotal_price());
			    				if(CartSimplifyActivity.orderCreate.getVendors().get(m).getShipping_fee()!=null&&!CartSimplifyActivity.orderCreate.getVendors().get(m).getShipping_fee().equals(CartSimplifyActivity.orderCreate.getVendors().get(m).getMerchant_paid())){
			    					
			    					paypal_amount = paypal_amount +Float.valueOf(CartSimplifyActivity.orderCreate.getVendors().get(m).getShipping_fee());
			    				}
			    			}   				 
			    		}
						CartSimplifyActivity.orderCreate.setPaypal_amount(String.valueOf(paypal_amount));
			    		
			    		
						// Same summation as the Paypal amount, for vendors paying by Payease.
						float payease_amount = 0;
						for(int m =0;m<CartSimplifyActivity.orderCreate.getVendors().size();m++){
			    			if(CartSimplifyActivity.orderCreate.getVendors().get(m).getPayment_method()!=null&&CartSimplifyActivity.orderCreate.getVendors().get(m).getPayment_method().equals("Payease")){
			    				payease_amount = payease_amount+Float.valueOf(CartSimplifyActivity.orderCreate.getVendors().get(m).getTotal_price());
			    				if(CartSimplifyActivity.orderCreate.getVendors().get(m).getShipping_fee()!=null&&!CartSimplifyActivity.orderCreate.getVendors().get(m).getShipping_fee().equals(CartSimplifyActivity.orderCreate.getVendors().get(m).getMerchant_paid())){
			    					
			    					payease_amount = payease_amount +Float.valueOf(CartSimplifyActivity.orderCreate.getVendors().get(m).getShipping_fee());
			    				}
			    			}   				 
			    		}
						CartSimplifyActivity.orderCreate.setPayease_amount(String.valueOf(payease_amount));
			    		
						// Same summation for Octopus; its result is formatted by
						// `NumberFormat.formatFloatWith4she5ruString` with argument 1 instead of
						// `String.valueOf`.
						float octopus_amount = 0;
						for(int m =0;m<CartSimplifyActivity.orderCreate.getVendors().size();m++){
			    			if(CartSimplifyActivity.orderCreate.getVendors().get(m).getPayment_method()!=null&&CartSimplifyActivity.orderCreate.getVendors().get(m).getPayment_method().equals("Octopus")){
			    				octopus_amount = octopus_amount+Float.valueOf(CartSimplifyActivity.orderCreate.getVendors().get(m).getTotal_price());
			    				if(CartSimplifyActivity.orderCreate.getVendors().get(m).getShipping_fee()!=null&&!CartSimplifyActivity.orderCreate.getVendors().get(m).getShipping_fee().equals(CartSimplifyActivity.orderCreate.getVendors().get(m).getMerchant_paid())){
			    					
			    					octopus_amount = octopus_amount +Float.valueOf(CartSimplifyActivity.orderCreate.getVendors().get(m).getShipping_fee());
			    				}
			    			}   				 
			    		}
						CartSimplifyActivity.orderCreate.setOctopus_amount(NumberFormat.formatFloatWith4she5ruString(octopus_amount, 1));
			    		
						// Same summation for vendors paying by Ali-pay.
						float alipay_amount = 0;
						for(int m =0;m<CartSimplifyActivity.orderCreate.getVendors().size();m++){
			    			if(CartSimplifyActivity.orderCreate.getVendors().get(m).getPayment_method()!=null&&CartSimplifyActivity.orderCreate.getVendors().get(m).getPayment_method().equals("Ali-pay")){
			    				alipay_amount = alipay_amount+Float.valueOf(CartSimplifyActivity.orderCreate.getVendors().get(m).getTotal_price());
			    				if(CartSimplifyActivity.orderCreate.getVendors().get(m).getShipping_fee()!=null&&!CartSimplifyActivity.orderCreate.getVendors().get(m).getShipping_fee().equals(CartSimplifyActivity.orderCreate.getVendors().get(m).getMerchant_paid())){
			    					
			    					alipay_amount = alipay_amount +Float.valueOf(CartSimplifyActivity.orderCreate.getVendors().get(m).getShipping_fee());
			    				}
			    			}   				 
			    		}
						CartSimplifyActivity.orderCreate.setAlipay_amount(String.valueOf(alipay_amount));
			    		
						// Same summation for vendors paying by Tenpay_deprecated.
						float tenpay_amount = 0;
						for(int m =0;m<CartSimplifyActivity.orderCreate.getVendors().size();m++){
			    			if(CartSimplifyActivity.orderCreate.getVendors().get(m).getPayment_method()!=null&&CartSimplifyActivity.orderCreate.getVendors().get(m).getPayment_method().equals("Tenpay_deprecated")){
			    				tenpay_amount = tenpay_amount+Float.valueOf(CartSimplifyActivity.orderCreate.getVendors().get(m).getTotal_price());
			    				if(CartSimplifyActivity.orderCreate.getVendors().get(m).getShipping_fee()!=null&&!CartSimplifyActivity.orderCreate.getVendors().get(m).getShipping_fee().equals(CartSimplifyActivity.orderCreate.getVendors().get(m).getMerchant_paid())){
			    					
			    					tenpay_amount = tenpay_amount +Float.valueOf(CartSimplifyActivity.orderCreate.getVendors().get(m).getShipping_fee());
			    				}
			    			}   				 
			    		}
						CartSimplifyActivity.orderCreate.setTenpay_amount(String.valueOf(tenpay_amount));

					// refresh once, then block further refreshes until run() signals the handler
					if(refreshable){
						notifyDataSetChanged();
						refreshable = false;
						// Built here, inside the selection callback, so its messages are handled
						// on this thread's looper; a new handler replaces the old one on each
						// allowed refresh.
						handler = new Handler(){
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								refreshable = true;
							}
						};
						// `run()` sleeps 200 ms on the new thread, then messages the handler,
						// which sets `refreshable` back to true.
						new Thread(ThreeHKListAdapter.this).start();
					}
						
					}
				}
			}else{
				// Clearing the saved position makes a rebuilt header show the placeholder; the
				// method already written into the order is not reset here.
				allok[groupPosition] = false;
				CartSimplifyActivity.select.remove(items.get(groupPosition).get(0).get_vendor_id());
			}
			}
			// Returns null when the vendor id is not in the checkout. positon indexes the vendor's
			// methods that the spinner shows (getvendorpayment).
			private String getpaymentmethod(String vendor_id ,int positon) {
				for (int i = 0; i < checkout.getVendors().size(); i++) {
					if (checkout.getVendors().get(i).getVendor_id().equals(vendor_id)) {
						// `Arrays.asList` returns a fixed-size list, so it is copied into an
						// `ArrayList` before `retainAll` removes entries. Filtering by the same
						// keys in the same array order as `getvendorpayment` keeps positions
						// aligned, duplicates included.
						List<String> shown = new ArrayList<String>(Arrays.asList(checkout.getVendors().get(i).getPayment_method()));
						shown.retainAll(paymethod.keySet());
						return shown.get(positon);
					}
				}
				return null;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Spinner entries are the placeholder followed by labels of the vendor's known methods, in
		// the vendor's order.
		ArrayAdapter<String> payment = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line,getvendorpayment(items.get(groupPosition).get(0).get_vendor_id()));
		holder.spinner.setAdapter(payment);
		
		if(payment.getCount()!=0){
			try{
			// Restores the saved position, or 0 when none is saved. Any exception is only logged
			// and the header is still returned.
			holder.spinner.setSelection(getselset(items.get(groupPosition).get(0).get_vendor_id()),true);
			 }catch(Exception e){
				 
				 Log.e("payment", e.toString());
			 }
		}
		return convertView;
	}
	
	
	/**
	 * Returns the spinner position saved for the vendor id, or 0 (the placeholder) when none is
	 * saved.
	 */
	private int getselset(String get_vendor_id){
		if(CartSimplifyActivity.select.containsKey(get_vendor_id)){
			return CartSimplifyActivity.select.get(get_vendor_id);
		}else{
			return 0;
		}
	}
	
	/**
	 * Cash price is cash price + pay price − price. For example, 90 + 95 − 100 = 85. When a
	 * promotion code for this product has a usable discount, the temporary pay price is used
	 * instead and the percentage is applied: cash 90, pay-temp 100, price 100 and 10% give
	 * (100−10)×90/100 = 81.0. A first match whose discount is null, "null" or "0" stops the search
	 * and uses the plain formula.
	 */
	private String getCashPrice(int k){
		
		float cash_price;
	   if(CartSimplifyActivity.promotionCode!=null){
		   for(int i=0;i<CartSimplifyActivity.promotionCode.length;i++){
			   if(CartSimplifyActivity.promotionCode[i].getProduct_id().equals(ThreeHKPayActivity.threeHKitem.get(k).get_product_id())){
				   if (CartSimplifyActivity.promotionCode[i].getDiscount_percent()==null||CartSimplifyActivity.promotionCode[i].getDiscount_percent().equals("null")||CartSimplifyActivity.promotionCode[i].getDiscount_percent().equals("0")) {
					   break;
				   }
				   cash_price = NumberFormat.convertPriceStringToFloat(ThreeHKPayActivity.threeHKitem.get(k).getCash_price())+NumberFormat.convertPriceStringToFloat(ThreeHKPayActivity.threeHKitem.get(k).getPay_price_temp())-NumberFormat.convertPriceStringToFloat(ThreeHKPayActivity.threeHKitem.get(k).get_price());
				   float discount_rate = Float.parseFloat(CartSimplifyActivity.promotionCode[i].getDiscount_percent().replace("$", "").replace(",",""));
				   float new_price = (100-discount_rate)*cash_price/100;
				   return Float.toString(new_price);
			   }
		   }
	   }
	    cash_price = NumberFormat.convertPriceStringToFloat(ThreeHKPayActivity.threeHKitem.get(k).getCash_price())+NumberFormat.convertPriceStringToFloat(ThreeHKPayActivity.threeHKitem.get(k).getPay_price())-NumberFormat.convertPriceStringToFloat(ThreeHKPayActivity.threeHKitem.get(k).get_price());
	    return Float.toString(cash_price);
	}
	
	/**
	 * The vendor id must exist in the checkout; otherwise `getVendor` returns null and reading its
	 * methods fails.
	 */
	private List<String> getvendorpayment(String get_vendor_id){
		Checkout.Vendors vendor = getVendor(get_vendor_id);
		List<String> pays = new ArrayList<String>();
			pays.add(context.getString(R.string.pleaseselect));
		for(int i=0;i<vendor.getPayment_method().length;i++){
			if(paymethod.containsKey(vendor.getPayment_method()[i])){
				pays.add(paymethod.get(vendor.getPayment_method()[i]));
			}
		}
		return pays;
	}

	
	
	/**
	 * Returns the first checkout vendor with an equal id, or null when none matches.
	 */
	private Checkout.Vendors getVendor(String get_vendor_id){
		for(Checkout.Vendors vendor : checkout.getVendors()){
			if(vendor.getVendor_id().equals(get_vendor_id)){
				return vendor;
			}
		}
		return null;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		convertView = layoutInflater.inflate(
				R.layout.cart_specialproduct_detail, parent, false);
		holder.productname = (TextView) convertView
				.findViewById(R.id.productname);
		holder.imageView = (ImageView) convertView
				.findViewById(R.id.productimg);
		holder.delete = (Button) convertView.findViewById(R.id.delete);
		holder.productprice = (TextView) convertView.findViewById(R.id.price);
		// Line price is the final price times quantity, e.g. "$1,200.00" × 2 → 2400 before
		// formatting. The final price must be set and parseable; the listener updates it on
		// `threeHKitem` entries.
		holder.productprice.setText(NumberFormat.convertFloatToPrice(Float.valueOf(items.get(groupPosition).get(childPosition).getFinal_price().replace("$", "").replace(",","")) * Integer.valueOf(items.get(groupPosition).get(childPosition).get_quantity())));

		holder.productname.setText(items.get(groupPosition).get(childPosition).get_product_name());
		// Thumbnail paths are relative and get the main URL prepended before asynchronous loading.
		AsynImageLoader.showImageAsyn(holder.imageView,Url.getMainUrl() + items.get(groupPosition).get(childPosition).get_thumb());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Runs on the background thread started by the listener. The handler is messaged even when the
	 * sleep is interrupted, so `refreshable` is always restored.
	 */
	@Override
	public void run() {
		try {
			Thread.sleep(200);
			handler.sendEmptyMessage(0);
		} catch (InterruptedException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}
		
	}
	
	/**
	 * True only when every group's flag is set; with no groups it returns true.
	 */
	public boolean isPage4AllDown(){
		for (int i = 0; i < allok.length; i++) {
			if(allok[i]==false){
				return false;
			}
		}
		return true;
	}
	
}
