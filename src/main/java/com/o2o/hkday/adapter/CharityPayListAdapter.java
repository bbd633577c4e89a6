/*
 * Backs a charity checkout screen as an expandable list: each group is one vendor's items, shown
 * with the vendor name and a spinner of that vendor's payment methods, and each child shows one
 * item's name, thumbnail and line total. Picking a method writes it into the shared order in
 * CartActivity.orderCreate. It then reprices matching entries of CharityPayActivity.charityItem,
 * recomputes that vendor's total and rebuilds the per-method amounts across all vendors. The
 * chosen spinner position is kept in CartActivity.select by vendor id, so rebuilt group views
 * restore it. A 200 ms background timer limits how often the list is refreshed, and isPage4AllDown
 * tells whether every vendor has a method chosen.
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
import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.customactivity.CharityPayActivity;
import com.o2o.hkday.model.Checkout;
import com.o2o.hkday.model.Items;
import com.o2o.hkday.model.OrderCreate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements Runnable only so that run() can act as the delay thread that re-enables refreshing
 * after a selection.
 */
public class CharityPayListAdapter extends BaseExpandableListAdapter
		implements Runnable {
	Context context;
	List<List<Items>> items;
	/**
	 * Maps the server's payment codes to display labels. A code missing from this map is never
	 * shown in a spinner and can never be chosen.
	 */
	Map<String, String> paymethod = new HashMap<String, String>();
	Checkout checkout;
	/**
	 * One flag per group, set while that group's spinner holds a real method rather than the
	 * placeholder. It is sized from items at construction, so groups added later have no flag.
	 */
	private boolean[] allok;
	/**
	 * Gate for notifyDataSetChanged: it is cleared when a refresh starts and set again by the
	 * handler about 200 ms later.
	 */
	boolean refreshable = true;
	/**
	 * Created on the UI thread inside the selection listener, so its handleMessage also runs there
	 * when run() posts to it.
	 */
	Handler handler;

	public CharityPayListAdapter(Context context, List<List<Items>> items,
			Checkout checkout) {
		this.context = context;
		this.items = items;
		this.checkout = checkout;
		paymethod.put("Enquiry", context.getString(R.string.billpay));
		paymethod.put("Cash", context.getString(R.string.cash));
		paymethod.put("Cash_7", context.getString(R.string.cash7));
		paymethod.put("Cash_30", context.getString(R.string.cash30));
		// PayPal gets a combined label, the online-payment text and the credit-card text joined by
		// "/".
		paymethod.put("Paypal", context.getString(R.string.payonline) + "/"
				+ context.getString(R.string.creditcard));
		paymethod.put("Payease", context.getString(R.string.payease));
		paymethod.put("Octopus", context.getString(R.string.octopus));
		paymethod.put("Ali-pay", context.getString(R.string.alipay));
		paymethod
				.put("Tenpay_deprecated", context.getString(R.string.tenpay));
		allok = new boolean[items.size()];
	}

	public int getGroupCount() {

		return items.size();
	}

	public int getChildrenCount(int groupPosition) {

		return items.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {

		return items.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {

		return items.get(groupPosition).get(childPosition);
	}

	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	public boolean hasStableIds() {

		return false;
	}

	/**
	 * Inflates a new row on every call and ignores convertView, so a fresh listener and adapter
	 * are attached each time. The vendor name comes from the group's first item, so a group must
	 * not be empty.
	 */
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.cart_specialproduct_paymethod,
				parent, false);
		holder.shopname = (TextView) convertView.findViewById(R.id.shopname);
		holder.spinner = (Spinner) convertView.findViewById(R.id.spinner);

		holder.shopname.setText(items.get(groupPosition).get(0).get_vendor_name());
		holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@SuppressWarnings("deprecation")
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the "please select" placeholder that getvendorpayment puts first.
				// Any higher position is a real method.
				if (position > 0) {
					allok[groupPosition] = true;
					// The loop walks every vendor in the order but acts only on the one whose id
					// matches this group. The put records the spinner position so getselset can
					// restore it after a rebuild.
					for (int i = 0; i < CartActivity.orderCreate.getVendors()
							.size(); i++) {
						CartActivity.select.put(items.get(
								groupPosition).get(0).get_vendor_id(), position);
						if (CartActivity.orderCreate.getVendors().get(i).getVendor_id()
								.equals(items.get(groupPosition).get(0).get_vendor_id())) {
							// Spinner position 0 is the "please select" entry, so position - 1 is
							// used as the index into the methods the spinner shows.
							CartActivity.orderCreate.getVendors().get(i)
									.setPayment_method(getpaymentmethod(
											CartActivity.orderCreate.getVendors().get(
													i).getVendor_id(),
											position - 1));
							// The online methods price a charity item at its pay price; the Cash
							// variants further down use getCashPrice instead.
							if (CartActivity.orderCreate.getVendors().get(i)
									.getPayment_method().equals("Paypal")
									|| CartActivity.orderCreate.getVendors()
											.get(i).getPayment_method()
											.equals("Payease")
									|| CartActivity.orderCreate.getVendors()
											.get(i).getPayment_method()
											.equals("Octopus")
									|| CartActivity.orderCreate.getVendors().get(i)
											.getPayment_method()
											.equals("Ali-pay")
									|| CartActivity.orderCreate.getVendors().get(i)
											.getPayment_method()
											.equals("Tenpay_deprecated")) {
								for (int j = 0; j < CartActivity.orderCreate
										.getVendors().get(i).getProducts()
										.size(); j++) {
									for (int k = 0; k < CharityPayActivity.charityItem
											.size(); k++) {
										if (CartActivity.orderCreate
												.getVendors().get(i)
												.getProducts().get(j)
												.getProduct_id()
												.equals(CharityPayActivity.charityItem
														.get(k).get_product_id())) {
											// The order product's options are compared with the
											// charity item's select options position by position,
											// and the item counts as a match only when every
											// position is equal. For example, [red, L] against
											// [red, L] gives count 2, equal to the size.
											int count = 0;
											for (int l = 0; l < CharityPayActivity.charityItem
													.get(k)
													.getSelect_options().size(); l++) {
												if (CartActivity.orderCreate
														.getVendors()
														.get(i)
														.getProducts()
														.get(j)
														.getOption()
														.get(l)
														.equals(CharityPayActivity.charityItem
																.get(k)
																.getSelect_options()
																.get(l)))
													count++;
											}
											if (count == CharityPayActivity.charityItem
													.get(k).getSelect_options()
													.size()) {
												// Prices are stored with "$" and "," stripped, so
												// "$1,200.00" becomes "1200.00" and can later be
												// parsed by Float.valueOf.
												CartActivity.orderCreate
														.getVendors()
														.get(i)
														.getProducts()
														.get(j)
														.setPrice(
																CharityPayActivity.charityItem
																		.get(k)
																		.getPay_price()
																		.replace(
																				"$",
																				"")
																		.replace(
																				",",
																				""));
												CharityPayActivity.charityItem
														.get(k)
														.setFinal_price(
																CharityPayActivity.charityItem
																		.get(k)
																		.getPay_price()
																		.replace(
																				"$",
																				"")
																		.replace(
																				",",
																				""));
											}
										}
									}
								}
							} else {
								// contains("Cash") covers "Cash", "Cash_7" and "Cash_30" alike.
								if (CartActivity.orderCreate.getVendors().get(i)
										.getPayment_method().contains("Cash")) {
									for (int j = 0; j < CartActivity.orderCreate
											.getVendors().get(i).getProducts()
											.size(); j++) {
										for (int k = 0; k < CharityPayActivity.charityItem
												.size(); k++) {
											if (CartActivity.orderCreate
													.getVendors().get(i)
													.getProducts().get(j)
													.getProduct_id()
													.equals(CharityPayActivity.charityItem
															.get(k)
															.get_product_id())) {
												int count = 0;
												for (int l = 0; l < CharityPayActivity.charityItem
														.get(k)
														.getSelect_options()
														.size(); l++) {
													if (CartActivity.orderCreate
															.getVendors()
															.get(i)
															.getProducts()
															.get(j)
															.getOption()
															.get(l)
															.equals(CharityPayActivity.charityItem
																	.get(k)
																	.getSelect_options()
																	.get(l)))
														count++;
												}
												if (count == CharityPayActivity.charityItem
														.get(k)
														.getSelect_options()
														.size()) {
													// Without a cash price, the product keeps whatever
													// price it already had.
													if (CharityPayActivity.charityItem
															.get(k)
															.getCash_price() != null) {
														CartActivity.orderCreate
																.getVendors()
																.get(i)
																.getProducts()
																.get(j)
																.setPrice(
																		getCashPrice(
																				k));

														CharityPayActivity.charityItem
																.get(k)
																.setFinal_price(
																		getCashPrice(
																				k));
													}
												}
											}
										}
									}
								}
							}

							// The vendor total is the sum of price times quantity over its
							// products. For example, 2 × "1,050.50" plus 1 × "99" gives 2200.00,
							// formatted with Locale.US so the decimal separator is always a dot.
							float total_price = 0;
							for (int j = 0; j < CartActivity.orderCreate
									.getVendors().get(i).getProducts().size(); j++) {
								total_price += Float
										.valueOf(CartActivity.orderCreate
												.getVendors().get(i)
												.getProducts().get(j).getPrice()
												.replace("$", "")
												.replace(",", ""))
										* Integer.valueOf(CartActivity.orderCreate
												.getVendors().get(i)
												.getProducts().get(j)
												.getQuantity());
							}

							CartActivity.orderCreate.getVendors().get(i)
									.setTotal_price(String.format(Locale.US, "%.2f", total_price));
							// Each per-method amount is rebuilt from scratch over all vendors, so
							// earlier choices for other vendors count too. A vendor adds its
							// total, plus its shipping fee unless that fee string equals its
							// merchant_paid value. Vendors with no method are skipped.
							float paypal_amount = 0;
							for (int m = 0; m < CartActivity.orderCreate.getVendors().size(); m++) {
								if (CartActivity.orderCreate.getVendors().get(m).getPayment_method() != null) {
									if (CartActivity.orderCreate.getVendors()
											.get(m).getPayment_method()
											.equals("Paypal")) {
										paypal_amount += Float
												.valueOf(CartActivity.orderCreate
														.getVendors().get(m)
														.getTotal_price());
										if (CartActivity.orderCreate.getVendors()
												.get(m).getShipping_fee() != null
												&& !CartActivity.orderCreate
														.getVendors().get(m)
														.getShipping_fee()
														.equals(CartActivity.orderCreate
																.getVendors()
																.get(m)
																.getMerchant_paid())) {
											paypal_amount += Float
													.valueOf(CartActivity.orderCreate
															.getVendors().get(m)
															.getShipping_fee());
										}
									}
								}

							}
							CartActivity.orderCreate.setPaypal_amount(String
									.valueOf(paypal_amount));
							float payease_amount = 0;
							for (int m = 0; m < CartActivity.orderCreate.getVendors().size(); m++) {
								if (CartActivity.orderCreate.getVendors().get(m).getPayment_method() != null) {
									if (CartActivity.orderCreate.getVendors()
											.get(m).getPayment_method()
											.equals("Payease")) {
										payease_amount += Float
												.valueOf(CartActivity.orderCreate
														.getVendors().get(m)
														.getTotal_price());
										if (CartActivity.orderCreate.getVendors()
												.get(m).getShipping_fee() != null
												&& !CartActivity.orderCreate
														.getVendors().get(m)
														.getShipping_fee()
														.equals(CartActivity.orderCreate
																.getVendors()
																.get(m)
																.getMerchant_paid())) {
											payease_amount += Float
													.valueOf(CartActivity.orderCreate
															.getVendors().get(m)
															.getShipping_fee());
										}
									}
								}

							}
							CartActivity.orderCreate.setPayease_amount(String
									.valueOf(payease_amount));
							float octopus_amount = 0;
							for (int m = 0; m < CartActivity.orderCreate.getVendors().size(); m++) {
								if (CartActivity.orderCreate.getVendors().get(m).getPayment_method() != null) {
									if (CartActivity.orderCreate.getVendors()
											.get(m).getPayment_method()
											.equals("Octopus")) {
										octopus_amount += Float
												.valueOf(CartActivity.orderCreate
														.getVendors().get(m)
														.getTotal_price());
										if (CartActivity.orderCreate.getVendors()
												.get(m).getShipping_fee() != null
												&& !CartActivity.orderCreate
														.getVendors().get(m)
														.getShipping_fee()
														.equals(CartActivity.orderCreate
																.getVendors()
																.get(m)
																.getMerchant_paid())) {
											octopus_amount += Float
													.valueOf(CartActivity.orderCreate
															.getVendors().get(m)
															.getShipping_fee());
										}
									}
								}

							}
							// Unlike the other methods' amounts, the Octopus amount is passed
							// through NumberFormat.formatFloatWith4she5ruString with argument 1
							// instead of String.valueOf.
							CartActivity.orderCreate.setOctopus_amount(NumberFormat
									.formatFloatWith4she5ruString(octopus_amount, 1));
							float alipay_amount = 0;
							for (int m = 0; m < CartActivity.orderCreate
									.getVendors().size(); m++) {
								if (CartActivity.orderCreate.getVendors()
										.get(m).getPayment_method() != null) {
									if (CartActivity.orderCreate.getVendors()
											.get(m).getPayment_method()
											.equals("Ali-pay")) {
										alipay_amount += Float
												.valueOf(CartActivity.orderCreate
														.getVendors().get(m)
														.getTotal_price());
										if (CartActivity.orderCreate.getVendors()
												.get(m).getShipping_fee() != null
												&& !CartActivity.orderCreate
														.getVendors().get(m)
														.getShipping_fee()
														.equals(CartActivity.orderCreate
																.getVendors()
																.get(m)
																.getMerchant_paid())) {
											alipay_amount += Float
													.valueOf(CartActivity.orderCreate
															.getVendors().get(m)
															.getShipping_fee());
										}
									}
								}

							}
							CartActivity.orderCreate.setAlipay_amount(String
									.valueOf(alipay_amount));
							float tenpay_amount = 0;
							for (int m = 0; m < CartActivity.orderCreate
									.getVendors().size(); m++) {
								if (CartActivity.orderCreate.getVendors()
										.get(m).getPayment_method() != null) {
									if (CartActivity.orderCreate.getVendors()
											.get(m).getPayment_method()
											.equals("Tenpay_deprecated")) {
										tenpay_amount += Float
												.valueOf(CartActivity.orderCreate
														.getVendors().get(m)
														.getTotal_price());
										if (CartActivity.orderCreate.getVendors()
												.get(m).getShipping_fee() != null
												&& !CartActivity.orderCreate
														.getVendors().get(m)
														.getShipping_fee()
														.equals(CartActivity.orderCreate
																.getVendors()
																.get(m)
																.getMerchant_paid())) {
											tenpay_amount += Float
													.valueOf(CartActivity.orderCreate
															.getVendors().get(m)
															.getShipping_fee());
										}
									}
								}
							}
							CartActivity.orderCreate.setTenpay_amount(String
									.valueOf(tenpay_amount));
							// refresh at most once per short interval; run() re-enables it
							if (refreshable) {
								CharityPayListAdapter.this.notifyDataSetChanged();
								refreshable = false;
								// The handler only sets refreshable back to true. The thread
								// started next sleeps and then messages it, so further selections
								// inside that window change the order but do not refresh the list.
								handler = new Handler() {
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										refreshable = true;
									}
								};
								new Thread(CharityPayListAdapter.this).start();
							}
						}
					}
				} else {
					// Choosing the placeholder clears this group's flag and its saved position. It
					// also sets the vendor's method to null, so later per-method sums skip the
					// vendor.
					allok[groupPosition] = false;
					String vendorId = items.get(groupPosition).get(0).get_vendor_id();
					CartActivity.select.remove(vendorId);
					for (int i = 0; i < CartActivity.orderCreate.getVendors().size(); i++) {
						if (CartActivity.orderCreate.getVendors().get(i).getVendor_id().equals(vendorId)) {
							CartActivity.orderCreate.getVendors().get(i).setPayment_method(null);
						}
					}
				}
			}

			// Turns a spinner index, already shifted past the placeholder, back into a payment
			// code. Copying the vendor's array into an ArrayList is needed because the list from
			// Arrays.asList cannot have elements removed. retainAll keeps the vendor's order and
			// drops unknown codes, which matches the labels getvendorpayment lists. For example,
			// codes [Cash, Foo, Paypal] give spinner [placeholder, Cash, PayPal]; position 2
			// becomes index 1, which is "Paypal". It returns null when the vendor is not in
			// checkout.
			private String getpaymentmethod(String vendor_id, int positon) {
				for (int i = 0; i < checkout.getVendors().size(); i++) {
					if (checkout.getVendors().get(i).getVendor_id()
							.equals(vendor_id)) {
						List<String> shown = new ArrayList<String>(Arrays.asList(checkout.getVendors().get(i)
								.getPayment_method()));
						shown.retainAll(paymethod.keySet());
						return shown.get(positon);
					}
				}
				return null;
			}

			// Left empty: clearing the selection is handled through position 0 in onItemSelected
			// instead.
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// The adapter's list always starts with the placeholder, so spinner positions line up with
		// getpaymentmethod's index plus one.
		ArrayAdapter<String> payment = new ArrayAdapter<String>(context,
				android.R.layout.simple_dropdown_item_1line,
				getvendorpayment(items.get(groupPosition).get(0).get_vendor_id()));
		holder.spinner.setAdapter(payment);
		if (payment.getCount() != 0) {
			try {
				// Restores the position saved for this vendor, or 0 if none. Any exception while
				// restoring is only logged, and the spinner keeps its default.
				holder.spinner.setSelection(getselset(items.get(groupPosition).get(0).get_vendor_id()), true);
			} catch (Exception e) {
				Log.e("payment", e.toString());
			}
		}
		return convertView;
	}

	/**
	 * Returns the saved spinner position for the vendor, or 0 (the placeholder) when none has been
	 * stored.
	 */
	private int getselset(String get_vendor_id) {
		if (CartActivity.select.containsKey(get_vendor_id)) {
			return CartActivity.select.get(get_vendor_id);
		} else {
			return 0;
		}
	}

	/**
	 * Cash price for charity item k is cash_price + pay_price − price. If a promotion code for the
	 * same product carries a discount, pay_price_temp is used in place of pay_price, and the
	 * result is reduced by that percent. For example, cash 90, pay_price_temp 100, price 100 and
	 * discount "10" give 90 × 0.9 = 81.0. Only the first promotion whose product id matches is
	 * considered.
	 */
	private String getCashPrice(int k) {
		if (CartActivity.promotionCode != null) {
			for (int j = 0; j < CartActivity.promotionCode.length; j++) {
				if (CartActivity.promotionCode[j].getProduct_id().equals(
						CharityPayActivity.charityItem.get(k).get_product_id())) {
					if (CartActivity.promotionCode[j].getDiscount_percent() != null && 
							!CartActivity.promotionCode[j].getDiscount_percent().equals("null")
							&& !CartActivity.promotionCode[j].getDiscount_percent().equals("0")
							) {
						float cash_price = NumberFormat
								.convertPriceStringToFloat(CharityPayActivity.charityItem
										.get(k).getCash_price())
								+ NumberFormat
										.convertPriceStringToFloat(CharityPayActivity.charityItem
												.get(k).getPay_price_temp())
								- NumberFormat
										.convertPriceStringToFloat(CharityPayActivity.charityItem
												.get(k).get_price());
						float discount_rate = Float.parseFloat(CartActivity.promotionCode[j]
								.getDiscount_percent().replace("$", "").replace(",", ""));
						float new_price = (100 - discount_rate) * cash_price / 100;
						return Float.toString(new_price);
					} else {
						// A discount of null, "null" or "0" on the first matching promotion stops
						// the search and falls through to the undiscounted formula.
						break;
					}
					
				}
			}
		}
		float cash_price = NumberFormat
				.convertPriceStringToFloat(CharityPayActivity.charityItem.get(k).getCash_price())
				+ NumberFormat.convertPriceStringToFloat(CharityPayActivity.charityItem.get(k).getPay_price())
				- NumberFormat.convertPriceStringToFloat(CharityPayActivity.charityItem.get(k).get_price());
		// Float.toString yields strings such as "81.0", which the caller stores as the product
		// price as-is.
		return Float.toString(cash_price);
	}

	/**
	 * Builds the spinner labels: the placeholder first, then the label of each known code in the
	 * vendor's own order. The vendor id must exist in checkout, because getVendor returns null
	 * otherwise.
	 */
	private List<String> getvendorpayment(String get_vendor_id) {
		Checkout.Vendors vendor =getVendor(get_vendor_id);
		List<String> pays = new ArrayList<String>();
		pays.add(context.getString(R.string.pleaseselect));
		for (int i = 0; i < vendor.getPayment_method().length; i++) {
			if (paymethod.containsKey(vendor.getPayment_method()[i])) {
				pays.add(paymethod.get(vendor.getPayment_method()[i]));
			}
		}
		return pays;
	}

	/**
	 * Linear search by vendor id; the first match wins.
	 */
	private Checkout.Vendors getVendor(String get_vendor_id) {
		for (Checkout.Vendors vendor : checkout.getVendors()) {
			if (vendor.getVendor_id().equals(get_vendor_id)) {
				return vendor;
			}
		}
		return null;
	}

	/**
	 * Like the group row, each child row is inflated fresh. It shows the final price times the
	 * quantity, so an item with final price "$50" and quantity 3 displays the formatted value of
	 * 150.
	 */
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.cart_specialproduct_detail,
				parent, false);
		holder.productname = (TextView) convertView
				.findViewById(R.id.productname);
		holder.imageView = (ImageView) convertView.findViewById(R.id.productimg);
		holder.delete = (Button) convertView.findViewById(R.id.delete);
		holder.productprice = (TextView) convertView.findViewById(R.id.price);
		holder.productprice.setText(NumberFormat.convertFloatToPrice(Float.valueOf(items
				.get(groupPosition).get(childPosition).getFinal_price()
				.replace("$", "").replace(",", ""))
				* Integer.valueOf(items.get(groupPosition)
						.get(childPosition).get_quantity())));
		holder.productname.setText(items.get(groupPosition).get(childPosition).get_product_name());
		// The thumbnail path is appended to the main URL and loaded asynchronously into the row's
		// image view.
		AsynImageLoader
				.showImageAsyn(
						holder.imageView,
						Url.getMainUrl()
								+ items.get(groupPosition)
										.get(childPosition).get_thumb());
		return convertView;
	}

	/**
	 * Child rows are display-only, so the list never treats them as clickable.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return false;
	}

	/**
	 * Runs off the UI thread. After about 200 ms it messages the handler, and it does so on
	 * interrupt as well, so refreshable is always set back to true.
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
	 * True only when every group has a real method chosen; with zero groups it is trivially true.
	 */
	public boolean isPage4AllDown() {
		for (int i = 0; i < allok.length; i++) {
			if (!allok[i]) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Plain holder for one row's views. A new one is made per getGroupView or getChildView call,
	 * and it is not kept on the view.
	 */
	private static class ViewHolder {
		ImageView imageView;
		private Button delete;

		private TextView productname, productprice;
		private TextView shopname;
		private Spinner spinner;
	}

}
