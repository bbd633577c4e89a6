/*
 * Shows the cart grouped by vendor. Each group header carries a payment-method spinner, and each
 * child row shows one cart line with its quantity, name, thumbnail and price. Choosing a method
 * writes the method code into the matching vendor of CartActivity.orderCreate and reprices that
 * vendor's products from the ticked cart items. It then recomputes the vendor total, the
 * per-method amounts across all vendors, and the footer totals in CartActivity. Choices are kept
 * in CartActivity.select by vendor id so rebuilt headers can restore them, and allok records per
 * group whether a method is chosen. A 200 ms worker thread and a Handler throttle the
 * notifyDataSetChanged calls made from the spinner listeners.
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

import com.o2o.hkday.CartActivity;
import com.o2o.hkday.CartSimplifyActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.UserActivity;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Checkout;
import com.o2o.hkday.model.Items;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements Runnable only for the delayed re-enabling of refreshable; run is started on a new
 * Thread from either spinner listener after a refresh.
 */
public class CartListExpandable2Adapter extends BaseExpandableListAdapter implements Runnable{
	/**
	 * Used to inflate rows, read string and colour resources, and build the spinner adapters.
	 */
	Context context;
	// 二级列表存放数据的大集合
	List<List<Items>> items;

	/**
	 * Holds the views looked up in one inflated row; a new holder is made on every call because
	 * convertView is never reused.
	 */
	private static class ViewHolder {
		private TextView productname,shopname, quantity, productprice;
		private ImageView imageView;
		private Button delete;
		private Spinner spinner;
	}

	/**
	 * checkout supplies each vendor's offered payment codes. paymethod maps the codes the spinner
	 * may show to their localized labels, and codes missing from it are dropped both from the
	 * spinner list and from getpaymentmethod's counting.
	 */
	public CartListExpandable2Adapter(Context context, List<List<Items>> items,Checkout checkout) {
		this.context = context;
		this.items = items;
		this.checkout = checkout;
		paymethod.put("Enquiry", context.getString(R.string.billpay));
		paymethod.put("Cash", context.getString(R.string.cash));
		paymethod.put("Cash_0", context.getString(R.string.cash0));
		paymethod.put("Cash_7", context.getString(R.string.cash7));
		paymethod.put("Cash_30", context.getString(R.string.cash30));
		// This label joins two string resources with "/".
		paymethod.put("Paypal", context.getString(R.string.payonline)+"/"+context.getString(R.string.creditcard));
		paymethod.put("Payease", context.getString(R.string.payease));
		paymethod.put("Octopus", context.getString(R.string.octopus));
		paymethod.put("Ali-pay", context.getString(R.string.alipay));
		paymethod.put("Tenpay_deprecated", context.getString(R.string.tenpay));
		// Sized once from the group count at construction, with every entry false, so
		// isPage4AllDown stays false until each group has had a method chosen.
		allok = new boolean[items.size()];
	}

	// 返回一级父item的个数
	@Override
	public int getGroupCount() {
		return items.size();
	}

	// 返回二级item的个数，就是二级列表的item个数
	@Override
	public int getChildrenCount(int groupPosition) {
		// The number of Items in this vendor's group.
		return items.get(groupPosition).size();
	}

	// 返回一级父item
	@Override
	public Object getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	// 返回二级item
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition).get(childPosition);
	}

	// 返回一级父item的id，就是组serialNo
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// 返回二级item的id，就是组内item的serialNo
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions, which change when groups or children move, so they are not declared
	 * stable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	// 生成一级父item的view
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is ignored. That is why the
		// spinner's selection is restored from CartActivity.select further down rather than kept
		// in a recycled view.
		final ViewHolder holder = new ViewHolder();
		View view;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.cart_specialproduct_paymethod, parent, false);
		holder.shopname = (TextView) view.findViewById(R.id.shopname);
		holder.spinner = (Spinner)view.findViewById(R.id.spinner);
		// Two near-identical branches follow. The B2B branch scales prices by
		// CartActivity.b2b_ratio, shows the discount row and fills the product total from
		// gettotalproductprice. The other leaves prices unscaled and uses
		// getTotalOrderCreatePrice.
		if (CartActivity.hasTickedB2bProductInCart()){
			// The vendor name comes from the group's first item, so every group must hold at least
			// one item.
			holder.shopname.setText(items.get(groupPosition).get(0).get_vendor_name());
			// The ratio is reset to 1 on every header render and is lowered only when a checkout
			// vendor matches the vendor id of the user's first B2B record. For example, a discount
			// of "15" gives 1 - 15/100 = 0.85.
			CartActivity.b2b_ratio=1;
			if(CartActivity.hasTickedB2bProductInCart()){
				for (Checkout.Vendors vendor : checkout.getVendors()){
					if (vendor.getVendor_id().equals(UserActivity.usermsg.get(0).getUserB2Bs().get(0).getVendor_id())){
						CartActivity.b2b_ratio=1-Float.valueOf(vendor.getDiscount())/100;
						// Copies the matched vendor's discount into the user's B2B record, which
						// the discount label below reads back.
						UserActivity.usermsg.get(0).getUserB2Bs().get(0).setDiscount(vendor.getDiscount());
					}
				}
			}
			holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
					// Position 0 is the prompt, so choosing it takes the else branch and clears
					// this group's choice.
					if(position>0){
						allok[groupPosition] = true;
						// Walks the orderCreate vendors to find the one whose id matches this
						// group's vendor.
						for(int i = 0;i<CartActivity.orderCreate.getVendors().size();i++) {
							// The raw spinner position is stored, not the code, so getselset can
							// hand it straight back to setSelection when the header is rebuilt.
							CartActivity.select.put(items.get(groupPosition).get(0).get_vendor_id(), position);
							if (CartActivity.orderCreate.getVendors().get(i).getVendor_id().equals(items.get(groupPosition).get(0).get_vendor_id())) {
								// Spinner entry 0 is the "please select" prompt, so position - 1
								// is used as an index into the vendor's labelled payment codes in
								// checkout.
								CartActivity.orderCreate.getVendors().get(i).setPayment_method(getpaymentmethod(CartActivity.orderCreate.getVendors().get(i).getVendor_id(),position - 1));
								// Online methods price each product from the ticked item's
								// pay_price, and codes containing "Cash" go through getCashPrice.
								// Any other code leaves the product prices as they were.
								if (CartActivity.orderCreate.getVendors().get(i).getPayment_method().equals("Paypal")||         //Paypal
										CartActivity.orderCreate.getVendors().get(i).getPayment_method().equals("Payease")||      //Payease
										CartActivity.orderCreate.getVendors().get(i).getPayment_method().equals("Octopus")){      //Octopus
									for(int j = 0;j<CartActivity.orderCreate.getVendors().get(i).getProducts().size();j++) {
										// Each order product is matched to a ticked cart item
										// first by product id. Then every option is compared
										// position by position, so the same product with different
										// options is kept apart.
										for(int k = 0;k<CartActivity.tickList(AppApplication.cart_list).size();k++) {
											if (CartActivity.orderCreate.getVendors().get(i).getProducts().get(j).getProduct_id().equals(CartActivity.tickList(AppApplication.cart_list).get(k).get_product_id())) {
												int count = 0;
												for(int l=0;l<CartActivity.tickList(AppApplication.cart_list).get(k).getSelect_options().size();l++) {
													// The order product's options are read at the cart
													// item's option index l, so the order product needs
													// at least as many options as the cart item.
													if (CartActivity.orderCreate.getVendors().get(i).getProducts().get(j).getOption().get(l).equals(CartActivity.tickList(AppApplication.cart_list).get(k).getSelect_options().get(l))){
														count = count+1;
													}
												}
												if (count == CartActivity.tickList(AppApplication.cart_list).get(k).getSelect_options().size()){
													// "$" and "," are stripped before parsing. For
													// example, "$1,200.00" gives 1200.0, and × 0.85
													// gives 1020.0, which is written as a Float string
													// to the order product's price and to the cart
													// item's final_price.
													CartActivity.orderCreate.getVendors().get(i).getProducts().get(j).setPrice(Float.toString(Float.valueOf(CartActivity.tickList(AppApplication.cart_list).get(k).getPay_price().replace("$", "").replace(",", "")) * CartActivity.b2b_ratio));
													CartActivity.tickList(AppApplication.cart_list).get(k).setFinal_price(Float.toString(Float.valueOf(CartActivity.tickList(AppApplication.cart_list).get(k).getPay_price().replace("$", "").replace(",", "")) * CartActivity.b2b_ratio));
												}
											}
										}
									}
								} else if(CartActivity.orderCreate.getVendors().get(i).getPayment_method().contains("Cash")) {
									for (int j = 0; j < CartActivity.orderCreate.getVendors().get(i).getProducts().size(); j++) {
										for (int k = 0; k < CartActivity.tickList(AppApplication.cart_list).size(); k++) {
											if (CartActivity.orderCreate.getVendors().get(i).getProducts().get(j).getProduct_id().equals(CartActivity.tickList(AppApplication.cart_list).get(k).get_product_id())) {
												int count = 0;
												for (int l = 0; l < CartActivity.tickList(AppApplication.cart_list).get(k).getSelect_options().size(); l++) {
													if (CartActivity.orderCreate.getVendors().get(i).getProducts().get(j).getOption().get(l).equals(CartActivity.tickList(AppApplication.cart_list).get(k).getSelect_options().get(l))) {
														count = count + 1;
													}
												}
												// A cash price is applied only when the ticked item
												// has a cash_price; otherwise that product keeps its
												// current price.
												if (count == CartActivity.tickList(AppApplication.cart_list).get(k).getSelect_options().size()
														&& CartActivity.tickList(AppApplication.cart_list).get(k).getCash_price()!=null) {
													// k indexes the ticked list, not the full cart list;
													// getCashPrice calls tickList itself, so both sides
													// see the same ordering.
													CartActivity.orderCreate.getVendors().get(i).getProducts().get(j).setPrice(getCashPrice(k,AppApplication.cart_list,CartActivity.b2b_ratio));
													CartActivity.tickList(AppApplication.cart_list).get(k).setFinal_price(getCashPrice(k,AppApplication.cart_list,CartActivity.b2b_ratio));
												}
											}
										}
									}
								}
								// The vendor total is the sum of price × quantity. For example,
								// 1020.0 × 2 plus 50.0 × 1 gives "2090.00", formatted with
								// Locale.US so the later Float.valueOf parse always sees "." as
								// the decimal point.
								float total_price = 0;
								for(int j = 0; j<CartActivity.orderCreate.getVendors().get(i).getProducts().size(); j++) {
									total_price += (Float.valueOf(CartActivity.orderCreate.getVendors().get(i).getProducts().get(j).getPrice().replace("$", "").replace(",", "")) * Integer.valueOf(CartActivity.orderCreate.getVendors().get(i).getProducts().get(j).getQuantity()));
								}
								CartActivity.orderCreate.getVendors().get(i).setTotal_price(String.format(Locale.US, "%.2f", total_price));
								// Each method's amount is recomputed over all vendors, since other
								// groups may have chosen the same method. A vendor adds its total
								// plus shipping_fee, unless shipping_fee is null or equals
								// merchant_paid as a string. For example, totals 2090.00 and
								// 300.00 with shipping "30" and "0" against merchant_paid "0" give
								// 2090 + 30 + 300 = 2420.0.
								float paypal_amount = 0;
								for(int m=0;m<CartActivity.orderCreate.getVendors().size();m++){
									// Vendors with no method written yet are skipped by the null
									// check.
									if (CartActivity.orderCreate.getVendors().get(m).getPayment_method()!=null&&
											CartActivity.orderCreate.getVendors().get(m).getPayment_method().equals("Paypal")){
										paypal_amount = paypal_amount + Float.valueOf(CartActivity.orderCreate.getVendors().get(m).getTotal_price());
										if (CartActivity.orderCreate.getVendors().get(m).getShipping_fee()!=null&&!CartActivity.orderCreate.getVendors().get(m).getShipping_fee().equals(CartActivity.orderCreate.getVendors().get(m).getMerchant_paid())){
											paypal_amount = paypal_amount + Float.valueOf(CartActivity.orderCreate.getVendors().get(m).getShipping_fee());
										}
									}
								}
								CartActivity.orderCreate.setPaypal_amount(String.valueOf(paypal_amount));
								//Payease
								float payease_amount = 0;
								for(int m=0;m<CartActivity.orderCreate.getVendors().size();m++){
									if (CartActivity.orderCreate.getVendors().get(m).getPayment_method()!=null&&
											CartActivity.orderCreate.getVendors().get(m).getPayment_method().equals("Payease")){
										payease_amount = payease_amount + Float.valueOf(CartActivity.orderCreate.getVendors().get(m).getTotal_price());
										if (CartActivity.orderCreate.getVendors().get(m).getShipping_fee()!=null&&!CartActivity.orderCreate.getVendors().get(m).getShipping_fee().equals(CartActivity.orderCreate.getVendors().get(m).getMerchant_paid())){
											payease_amount = payease_amount + Float.valueOf(CartActivity.orderCreate.getVendors().get(m).getShipping_fee());
										}
									}
								}
								CartActivity.orderCreate.setPayease_amount(String.valueOf(payease_amount));
								//Octopus
								float octopus_amount = 0;
								for(int m=0;m<CartActivity.orderCreate.getVendors().size();m++){
									if (CartActivity.orderCreate.getVendors().get(m).getPayment_method()!=null&&
											CartActivity.orderCreate.getVendors().get(m).getPayment_method().equals("Octopus")){
										octopus_amount = octopus_amount + Float.valueOf(CartActivity.orderCreate.getVendors().get(m).getTotal_price());
										if (CartActivity.orderCreate.getVendors().get(m).getShipping_fee()!=null&&!CartActivity.orderCreate.getVendors().get(m).getShipping_fee().equals(CartActivity.orderCreate.getVendors().get(m).getMerchant_paid())){
											octopus_amount = octopus_amount + Float.valueOf(CartActivity.orderCreate.getVendors().get(m).getShipping_fee());
										}
									}
								}
								// Only the Octopus amount goes through
								// NumberFormat.formatFloatWith4she5ruString with argument 1; the
								// other amounts keep the String.valueOf form of the float.
								CartActivity.orderCreate.setOctopus_amount(NumberFormat.formatFloatWith4she5ruString(octopus_amount,1));
								//Alipay
								float alipay_amount = 0;
								for(int m=0;m<CartActivity.orderCreate.getVendors().size();m++){
									if (CartActivity.orderCreate.getVendors().get(m).getPayment_method()!=null&&
											CartActivity.orderCreate.getVendors().get(m).getPayment_method().equals("Ali-pay")){
										alipay_amount = alipay_amount + Float.valueOf(CartActivity.orderCreate.getVendors().get(m).getTotal_price());
										if (CartActivity.orderCreate.getVendors().get(m).getShipping_fee()!=null&&!CartActivity.orderCreate.getVendors().get(m).getShipping_fee().equals(CartActivity.orderCreate.getVendors().get(m).getMerchant_paid())){
											alipay_amount = alipay_amount + Float.valueOf(CartActivity.orderCreate.getVendors().get(m).getShipping_fee());
										}
									}
								}
								CartActivity.orderCreate.setAlipay_amount(String.valueOf(alipay_amount));
								float tenpay_amount = 0;
								for(int m=0;m<CartActivity.orderCreate.getVendors().size();m++){
									if (CartActivity.orderCreate.getVendors().get(m).getPayment_method()!=null&&
											CartActivity.orderCreate.getVendors().get(m).getPayment_method().equals("Tenpay_deprecated")){
										tenpay_amount = tenpay_amount + Float.valueOf(CartActivity.orderCreate.getVendors().get(m).getTotal_price());
										if (CartActivity.orderCreate.getVendors().get(m).getShipping_fee()!=null&&!CartActivity.orderCreate.getVendors().get(m).getShipping_fee().equals(CartActivity.orderCreate.getVendors().get(m).getMerchant_paid())){
											tenpay_amount = tenpay_amount + Float.valueOf(CartActivity.orderCreate.getVendors().get(m).getShipping_fee());
										}
									}
								}
								CartActivity.orderCreate.setTenpay_amount(String.valueOf(tenpay_amount));
								// Rebuilding the headers creates new spinners whose restored
								// selection can fire onItemSelected again. While refreshable is
								// false, only the order data and footer are updated, with no
								// further notifyDataSetChanged, until the 200 ms delay ends.
								if (refreshable) {

									notifyDataSetChanged();
									refreshable = false;
									// The handler is created on the listener's thread, which is
									// the UI thread for spinner callbacks, so handleMessage resets
									// refreshable on that same thread.
									handler = new Handler() {
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											refreshable = true;
										}
									};
									// Runs run(), which sleeps 200 ms and then sends message 0 to
									// the handler just assigned.
									new Thread(CartListExpandable2Adapter.this).start();
								}
								//更新底部金额
								CartActivity.totalproductlay.setVisibility(View.VISIBLE);
								// The footer rows are made visible and filled from CartActivity's
								// total getters after the order data above has been updated.
								CartActivity.totalproductprice.setText(CartActivity.gettotalproductprice());
								CartActivity.totalproductprice.setTextColor(context.getResources().getColor(R.color.pennyblue));
								CartActivity.totalshippinglay.setVisibility(View.VISIBLE);
								CartActivity.totalshippingfee.setText(CartActivity.gettotalShippingFee());
								CartActivity.totalpricelay.setVisibility(View.VISIBLE);
								CartActivity.totalprice.setText(CartActivity.getTotalPriceStep4());
								if (CartActivity.hasTickedB2bProductInCart()){
									CartActivity.discount_lay.setVisibility(View.VISIBLE);
									// The fee is derived from b2b_ratio, and the label shows the
									// percent copied into the user's B2B record at the top of this
									// method.
									CartActivity.discount_fee.setText(CartActivity.getDiscountFee(CartActivity.b2b_ratio));
									String discount_str = context.getString(com.o2o.hkday.R.string.b2b_profile_discount)+"("+UserActivity.usermsg.get(0).getUserB2Bs().get(0).getDiscount()+"%)";
									CartActivity.discount_text.setText(discount_str);
									// The discount percent and price are always written to the
									// first orderCreate vendor, whichever group's spinner changed.
									CartActivity.orderCreate.getVendors().get(0).setDiscount_percent(UserActivity.usermsg.get(0).getUserB2Bs().get(0).getDiscount());
									// getDiscountFee's text is parsed back by
									// convertPriceStringToFloat and stored as a Float string.
									CartActivity.orderCreate.getVendors().get(0).setDiscount_price(Float.toString(NumberFormat.convertPriceStringToFloat(CartActivity.getDiscountFee(CartActivity.b2b_ratio).toString())));
								}
							}
						}
					}else {
						// Removing the vendor from select makes getselset return 0, so a rebuilt
						// header shows the prompt again.
						allok[groupPosition] = false;
						CartActivity.select.remove(items.get(groupPosition).get(0).get_vendor_id());
					}
				}
				private String getpaymentmethod(String vendor_id, int positon) {
					// Looks up this vendor's payment code at the given index among the codes
					// labelled in paymethod, as listed in the spinner. Returns null when the
					// vendor_id is not in checkout.
					for (int i=0;i<checkout.getVendors().size();i++){
						if (checkout.getVendors().get(i).getVendor_id().equals(vendor_id)){
							for (String code : checkout.getVendors().get(i).getPayment_method()){
								// positon is decremented only for codes present in paymethod,
								// because && short-circuits, so unlabelled codes do not use up an
								// index. For example, take codes [Cash, an unlabelled code,
								// Paypal] with spinner position 2: positon starts at 1, Cash
								// brings it to 0, the unlabelled code is skipped, and Paypal
								// matches.
								if (paymethod.containsKey(code) && positon-- == 0){
									return code;
								}
							}
							// Also null when the matched vendor has fewer labelled codes than the
							// requested index.
							return null;
						}
					}
					return null;
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			// getvendorpayment builds the list with the same paymethod filter and order that
			// getpaymentmethod counts through.
			ArrayAdapter<String> payment = new ArrayAdapter<String>(context,
					android.R.layout.simple_dropdown_item_1line, getvendorpayment(items.get(groupPosition).get(0).get_vendor_id()));
			holder.spinner.setAdapter(payment);
			// The selection is restored only when the vendor offers at least one labelled method;
			// otherwise the list holds just the prompt.
			if(payment.getCount()>1){
				try {
					// Restores the stored position, or 0 when there is none, and may fire the
					// listener above.
					holder.spinner.setSelection(getselset(items.get(groupPosition).get(0).get_vendor_id()), true);
					payment.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e("payment", e.toString());
				}
			}
		} else {
			// Same flow as the B2B branch, but without the ratio lookup, price scaling or discount
			// row.
			holder.shopname.setText(items.get(groupPosition).get(0).get_vendor_name());
			holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
					if(position>0){
						allok[groupPosition] = true;
						for(int i = 0;i<CartActivity.orderCreate.getVendors().size();i++) {
							CartActivity.select.put(items.get(groupPosition).get(0).get_vendor_id(), position);
							if (CartActivity.orderCreate.getVendors().get(i).getVendor_id().equals(items.get(groupPosition).get(0).get_vendor_id())) {
								// Same mapping as in the B2B listener: position - 1 indexes the
								// vendor's labelled codes.
								CartActivity.orderCreate.getVendors().get(i).setPayment_method(getpaymentmethod(CartActivity.orderCreate.getVendors().get(i).getVendor_id(),position - 1));
								if (CartActivity.orderCreate.getVendors().get(i).getPayment_method().equals("Paypal")||
										CartActivity.orderCreate.getVendors().get(i).getPayment_method().equals("Payease")||
										CartActivity.orderCreate.getVendors().get(i).getPayment_method().equals("Octopus")){
									for (int j = 0; j < CartActivity.orderCreate.getVendors().get(i).getProducts().size(); j++) {
										for (int k = 0; k < CartActivity.tickList(AppApplication.cart_list).size(); k++) {
											if (CartActivity.orderCreate.getVendors().get(i).getProducts().get(j).getProduct_id().equals(CartActivity.tickList(AppApplication.cart_list).get(k).get_product_id())) {
												int count = 0;
												for (int l = 0; l < CartActivity.tickList(AppApplication.cart_list).get(k).getSelect_options().size(); l++) {
													if (CartActivity.orderCreate.getVendors().get(i).getProducts().get(j).getOption().get(l).equals(CartActivity.tickList(AppApplication.cart_list).get(k).getSelect_options().get(l))) {
														count = count + 1;
													}
												}
												if (count == CartActivity.tickList(AppApplication.cart_list).get(k).getSelect_options().size()) {
													// The pay_price is used unscaled here.
													CartActivity.orderCreate.getVendors().get(i).getProducts().get(j).setPrice(Float.toString((Float.valueOf(CartActivity.tickList(AppApplication.cart_list).get(k).getPay_price().replace("$", "").replace(",", "")))));
													CartActivity.tickList(AppApplication.cart_list).get(k).setFinal_price(Float.toString((Float.valueOf(CartActivity.tickList(AppApplication.cart_list).get(k).getPay_price().replace("$", "").replace(",", "")))));
												}
											}
										}
									}
								} else if(CartActivity.orderCreate.getVendors().get(i).getPayment_method().contains("Cash")) {
									for (int j = 0; j < CartActivity.orderCreate.getVendors().get(i).getProducts().size(); j++) {
										for (int k = 0; k < CartActivity.tickList(AppApplication.cart_list).size(); k++) {
											if (CartActivity.orderCreate.getVendors().get(i).getProducts().get(j).getProduct_id().equals(CartActivity.tickList(AppApplication.cart_list).get(k).get_product_id())) {
												int count = 0;
												for (int l = 0; l < CartActivity.tickList(AppApplication.cart_list).get(k).getSelect_options().size(); l++) {
													if (CartActivity.orderCreate.getVendors().get(i).getProducts().get(j).getOption().get(l).equals(CartActivity.tickList(AppApplication.cart_list).get(k).getSelect_options().get(l))) {
														count = count + 1;
													}
												}
												if (count == CartActivity.tickList(AppApplication.cart_list).get(k).getSelect_options().size()&&CartActivity.tickList(AppApplication.cart_list).get(k).getCash_price()!=null) {
													// A ratio of 1.0f leaves the cash price unscaled.
													CartActivity.orderCreate.getVendors().get(i).getProducts().get(j).setPrice(getCashPrice(k,AppApplication.cart_list,1.0f));
													CartActivity.tickList(AppApplication.cart_list).get(k).setFinal_price(getCashPrice(k,AppApplication.cart_list,1.0f));
												}
											}
										}
									}
								}
								// Same price × quantity total as the B2B branch, formatted with
								// Locale.US.
								float total_price = 0;
								for(int j = 0; j<CartActivity.orderCreate.getVendors().get(i).getProducts().size(); j++) {
									total_price += (Float.valueOf(CartActivity.orderCreate.getVendors().get(i).getProducts().get(j).getPrice().replace("$", "").replace(",", "")) * Integer.valueOf(CartActivity.orderCreate.getVendors().get(i).getProducts().get(j).getQuantity()));
								}
								CartActivity.orderCreate.getVendors().get(i).setTotal_price(String.format(Locale.US, "%.2f", total_price));
								// Per-method amounts are recomputed across all vendors exactly as
								// in the B2B branch.
								float paypal_amount = 0;
								for(int m=0;m<CartActivity.orderCreate.getVendors().size();m++){
									if (CartActivity.orderCreate.getVendors().get(m).getPayment_method()!=null&&
											CartActivity.orderCreate.getVendors().get(m).getPayment_method().equals("Paypal")){
										paypal_amount = paypal_amount + Float.valueOf(CartActivity.orderCreate.getVendors().get(m).getTotal_price());
										if (CartActivity.orderCreate.getVendors().get(m).getShipping_fee()!=null&&!CartActivity.orderCreate.getVendors().get(m).getShipping_fee().equals(CartActivity.orderCreate.getVendors().get(m).getMerchant_paid())){
											paypal_amount = paypal_amount + Float.valueOf(CartActivity.orderCreate.getVendors().get(m).getShipping_fee());
										}
									}
								}
								CartActivity.orderCreate.setPaypal_amount(String.valueOf(paypal_amount));

								//Payease
								float payease_amount = 0;
								for(int m=0;m<CartActivity.orderCreate.getVendors().size();m++){
									if (CartActivity.orderCreate.getVendors().get(m).getPayment_method()!=null&&
											CartActivity.orderCreate.getVendors().get(m).getPayment_method().equals("Payease")){
										payease_amount = payease_amount + Float.valueOf(CartActivity.orderCreate.getVendors().get(m).getTotal_price());
										if (CartActivity.orderCreate.getVendors().get(m).getShipping_fee()!=null&&!CartActivity.orderCreate.getVendors().get(m).getShipping_fee().equals(CartActivity.orderCreate.getVendors().get(m).getMerchant_paid())){
											payease_amount = payease_amount + Float.valueOf(CartActivity.orderCreate.getVendors().get(m).getShipping_fee());
										}
									}
								}
								CartActivity.orderCreate.setPayease_amount(String.valueOf(payease_amount));
								//Octopus
								float octopus_amount = 0;
								for(int m=0;m<CartActivity.orderCreate.getVendors().size();m++){
									if (CartActivity.orderCreate.getVendors().get(m).getPayment_method()!=null&&
											CartActivity.orderCreate.getVendors().get(m).getPayment_method().equals("Octopus")){
										octopus_amount = octopus_amount + Float.valueOf(CartActivity.orderCreate.getVendors().get(m).getTotal_price());
										if (CartActivity.orderCreate.getVendors().get(m).getShipping_fee()!=null&&!CartActivity.orderCreate.getVendors().get(m).getShipping_fee().equals(CartActivity.orderCreate.getVendors().get(m).getMerchant_paid())){
											octopus_amount = octopus_amount + Float.valueOf(CartActivity.orderCreate.getVendors().get(m).getShipping_fee());
										}
									}
								}
								CartActivity.orderCreate.setOctopus_amount(NumberFormat.formatFloatWith4she5ruString(octopus_amount,1));
								//Alipay
								float alipay_amount = 0;
								for(int m=0;m<CartActivity.orderCreate.getVendors().size();m++){
									if (CartActivity.orderCreate.getVendors().get(m).getPayment_method()!=null&&
											CartActivity.orderCreate.getVendors().get(m).getPayment_method().equals("Ali-pay")){
										alipay_amount = alipay_amount + Float.valueOf(CartActivity.orderCreate.getVendors().get(m).getTotal_price());
										if (CartActivity.orderCreate.getVendors().get(m).getShipping_fee()!=null&&!CartActivity.orderCreate.getVendors().get(m).getShipping_fee().equals(CartActivity.orderCreate.getVendors().get(m).getMerchant_paid())){
											alipay_amount = alipay_amount + Float.valueOf(CartActivity.orderCreate.getVendors().get(m).getShipping_fee());
										}
									}
								}
								CartActivity.orderCreate.setAlipay_amount(String.valueOf(alipay_amount));
								float tenpay_amount = 0;
								for(int m=0;m<CartActivity.orderCreate.getVendors().size();m++){
									if (CartActivity.orderCreate.getVendors().get(m).getPayment_method()!=null&&
											CartActivity.orderCreate.getVendors().get(m).getPayment_method().equals("Tenpay_deprecated")){
										tenpay_amount = tenpay_amount + Float.valueOf(CartActivity.orderCreate.getVendors().get(m).getTotal_price());
										if (CartActivity.orderCreate.getVendors().get(m).getShipping_fee()!=null&&!CartActivity.orderCreate.getVendors().get(m).getShipping_fee().equals(CartActivity.orderCreate.getVendors().get(m).getMerchant_paid())){
											tenpay_amount = tenpay_amount + Float.valueOf(CartActivity.orderCreate.getVendors().get(m).getShipping_fee());
										}
									}
								}
								CartActivity.orderCreate.setTenpay_amount(String.valueOf(tenpay_amount));
								if (refreshable) {
									notifyDataSetChanged();
									refreshable = false;
									handler = new Handler() {
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											refreshable = true;
										}
									};
									new Thread(CartListExpandable2Adapter.this).start();
								}
								//更新底部金额
								CartActivity.totalproductlay.setVisibility(View.VISIBLE);
								// This branch fills the product total from
								// getTotalOrderCreatePrice rather than gettotalproductprice.
								CartActivity.totalproductprice.setText(CartActivity.getTotalOrderCreatePrice());
								CartActivity.totalproductprice.setTextColor(context.getResources().getColor(R.color.pennyblue));
								CartActivity.totalshippinglay.setVisibility(View.VISIBLE);
								CartActivity.totalshippingfee.setText(CartActivity.gettotalShippingFee());
								CartActivity.totalpricelay.setVisibility(View.VISIBLE);
								CartActivity.totalprice.setText(CartActivity.getTotalPriceStep4());
							}
						}
					}else {
						allok[groupPosition] = false;
						CartActivity.select.remove(items.get(groupPosition).get(0).get_vendor_id());
					}
				}
				// Duplicates the lookup in the B2B listener; both must keep the same filter as
				// getvendorpayment for positions to map to the right code.
				private String getpaymentmethod(String vendor_id, int positon) {
					for (int i=0;i<checkout.getVendors().size();i++){
						if (checkout.getVendors().get(i).getVendor_id().equals(vendor_id)){
							for (String code : checkout.getVendors().get(i).getPayment_method()){
								if (paymethod.containsKey(code) && positon-- == 0){
									return code;
								}
							}
							return null;
						}
					}
					return null;
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			ArrayAdapter<String> payment = new ArrayAdapter<String>(context,
					android.R.layout.simple_dropdown_item_1line, getvendorpayment(items.get(groupPosition).get(0).get_vendor_id()));
			holder.spinner.setAdapter(payment);
			if(payment.getCount()>1){
				try {
					holder.spinner.setSelection(getselset(items.get(groupPosition).get(0).get_vendor_id()), true);
				} catch (Exception e) {
					Log.e("payment", e.toString());
				}
			}
		}

		return view;
	}

	/**
	 * Returns the spinner position saved for this vendor, or 0, which is the prompt, when none is
	 * saved.
	 */
	private int getselset(String get_vendor_id) {
		if(CartActivity.select.containsKey(get_vendor_id)){
			return CartActivity.select.get(get_vendor_id);
		}else {
			return 0;
		}
	}

	/**
	 * k indexes CartActivity.tickList(list). The base cash price is cash_price + pay_price -
	 * price, and a promotion percent cuts it before b2b_ratio is applied; the result is returned
	 * as a Float string.
	 */
	private String getCashPrice(int k, List<Items> list,float b2b_ratio) {
		if (CartActivity.promotionCode != null){
			for (int i=0;i<CartActivity.promotionCode.length;i++){
				if(CartActivity.promotionCode[i].getProduct_id().equals(CartActivity.tickList(list).get(k).get_product_id())){
					// A percent counts only when it is non-null and is neither the literal "null"
					// nor "0".
					if(CartActivity.promotionCode[i].getDiscount_percent()!=null && !CartActivity.promotionCode[i].getDiscount_percent().equals("null") && !CartActivity.promotionCode[i].getDiscount_percent().equals("0")){
						// With a promotion, the base uses pay_price_temp instead of pay_price.
						float cash_price = NumberFormat.convertPriceStringToFloat(CartActivity.tickList(list).get(k).getCash_price())+NumberFormat.convertPriceStringToFloat(CartActivity.tickList(list).get(k).getPay_price_temp())-NumberFormat.convertPriceStringToFloat(CartActivity.tickList(list).get(k).get_price());
						float discount_rate = Float.parseFloat(CartActivity.promotionCode[i].getDiscount_percent().replace("$", "").replace(",", ""));
						// For example, cash 90, pay_price_temp 100 and price 100 give 90; a 10%
						// discount gives 81, and × 0.85 gives 68.85.
						float new_price = (100-discount_rate)*cash_price/100;
						return Float.toString(new_price*b2b_ratio);
					}
					// Only the first promotion entry for this product is considered; without a
					// usable percent, the plain formula below is used.
					break;
				}
			}
		}
		// For example, cash 90, pay_price 95 and price 100 give 85, which is multiplied by
		// b2b_ratio.
		float cash_price = NumberFormat.convertPriceStringToFloat(CartActivity.tickList(list).get(k).getCash_price())+NumberFormat.convertPriceStringToFloat(CartActivity.tickList(list).get(k).getPay_price())-NumberFormat.convertPriceStringToFloat(CartActivity.tickList(list).get(k).get_price());
		return Float.toString(cash_price*b2b_ratio);
	}

	/**
	 * Entry 0 is always the prompt, followed by the labels of the vendor's codes found in
	 * paymethod, in the vendor's order.
	 */
	private List<String> getvendorpayment(String get_vendor_id) {
		List<String> pays = new ArrayList<>();
		pays.add(context.getString(R.string.pleaseselect));
		// getVendor returns null when the vendor id is not in checkout.
		Checkout.Vendors vendor = getVendor(get_vendor_id);
		for(int i=0;i<vendor.getPayment_method().length;i++){
			if (paymethod.containsKey(vendor.getPayment_method()[i])){
				pays.add(paymethod.get(vendor.getPayment_method()[i]));
			}
		}
		return pays;
	}

	/**
	 * Linear search of checkout's vendors by id; returns null when none matches.
	 */
	private Checkout.Vendors getVendor(String get_vendor_id) {
		for (Checkout.Vendors vendor:checkout.getVendors()){
			if(vendor.getVendor_id().equals(get_vendor_id)){
				return vendor;
			}
		}
		return null;
	}
	
	// 生成二级item的view
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Like the header, each child row is freshly inflated on every call.
		final ViewHolder holder = new ViewHolder();
		View view;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.cart_specialproduct_detail, parent, false);
		
		holder.productname = (TextView) view.findViewById(R.id.productname);

		holder.imageView = (ImageView) view.findViewById(R.id.productimg);
		holder.delete = (Button) view.findViewById(R.id.delete);
		holder.quantity = (TextView) view.findViewById(R.id.quantity);
		holder.productprice = (TextView) view.findViewById(R.id.price);
		// Children of the add-on group (group 0, when there are add-on items) are left with their
		// layout defaults. Other groups show quantity, name, thumbnail and final_price × quantity.
		if (groupPosition != 0 || AppApplication.AOI_list.isEmpty()) 
			{
				holder.quantity.setText(items.get(groupPosition).get(childPosition).get_quantity());
				// final_price is stripped of "$" and "," and then multiplied by the quantity. For
				// example, "$1,020.00" with quantity "2" gives 2040.0, which is passed to
				// convertFloatToPrice.
				holder.productprice.setText(NumberFormat.convertFloatToPrice(Float.valueOf(items.get(groupPosition).get(childPosition).getFinal_price().replace("$", "").replace(",", "")) * Integer.valueOf(items.get(groupPosition).get(childPosition).get_quantity())));
				holder.productname.setText(items.get(groupPosition).get(childPosition).get_product_name());
				// The thumbnail URL is the main URL followed by the item's thumb path, loaded
				// asynchronously into the row's ImageView.
				new AsynImageLoader().showImageAsyn(holder.imageView,
						Url.getMainUrl() + items.get(groupPosition).get(childPosition).get_thumb());
            }
		return view;
	}
		
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows take no selection; input happens only through the header spinners.
		return false;
	}

	/**
	 * Replaced on each throttled refresh; run sends to whichever handler is current.
	 */
	Handler handler;
	/**
	 * Gates notifyDataSetChanged in the spinner listeners and is reset by the handler after the
	 * delay.
	 */
	boolean refreshable = true;
	@Override
	public void run() {
		// A message is sent even when the sleep is interrupted, so refreshable is always switched
		// back on.
		try {
			Thread.sleep(200);
			handler.sendEmptyMessage(0);
		} catch (InterruptedException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}
	}
	/**
	 * Maps payment codes to localized labels; it is filled once in the constructor.
	 */
	Map<String, String> paymethod = new HashMap<>();
	/**
	 * Source of each vendor's offered payment codes and of the B2B discounts.
	 */
	Checkout checkout;
	 /**
	  * One flag per group, true once a non-prompt method has been chosen in that group's spinner.
	  */
	 private boolean[] allok;

	/**
	 * Returns true only when every group has a chosen method, and also returns true when there are
	 * no groups at all.
	 */
	public boolean isPage4AllDown() {
		for(int i=0;i<allok.length;i++){
			if(allok[i]==false){
				return false;
			}
		}
		return true;
	}

}
