/*
 * Lists cart lines for the second cart step, each with product, vendor and chosen delivery method.
 * The checkout product with the same product id supplies flags; each equal to "1" becomes a label
 * in a fixed order (ship, self pick, shop delivery, donate, e-delivery), and getShippingOption
 * maps a label back to the code 0 to 4 stored with setIsdelivey. When checkonedelivery finds
 * exactly one method it is stored at once; otherwise the button opens shippingdialog, whose choice
 * is stored and redrawn through CartActivity.cartlistadapter2.
 */
package com.o2o.hkday.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.o2o.hkday.CartActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.model.Checkout;
import com.o2o.hkday.model.Items;

import java.util.List;

public class CartlistAdapter2 extends CartBaseAdapter {

	private List<Items> cartlist;

	/**
	 * Checkout data whose product and vendor lists are searched by id to pair with cart lines.
	 */
	private Checkout checkout;

	private LayoutInflater inflater;

	public CartlistAdapter2(Context context, List<Items> cartlist,
			Checkout checkout) {
		this.context = context;
		this.cartlist = cartlist;

		this.checkout = checkout;

		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return cartlist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {

		convertView = inflater.inflate(R.layout.unused_cartlistitem2, parent,
				false);

		ViewHolder holder = new ViewHolder();
		holder.productname = (TextView) convertView
				.findViewById(R.id.productname);
		holder.shopname = (TextView) convertView.findViewById(R.id.vendorname);

		holder.shippingmethod = (Button) convertView
				.findViewById(R.id.shippingmethod);

		holder.delete = (Button) convertView.findViewById(R.id.delete);
		holder.productimg = (ImageView) convertView
				.findViewById(R.id.productimg);

		holder.shippingtitle = (TextView) convertView
				.findViewById(R.id.shippingtitle);

		holder.productname.setText(cartlist.get(pos).get_product_name());
		holder.shopname.setText(cartlist.get(pos).get_vendor_name());
		// getproductpos falls back to index 0, so an unmatched line uses the first product's
		// flags.
		final Checkout.Products product = checkout.getProducts().get(getproductpos(pos, cartlist));
		String[] methods = obtainshippingmethod(product);
		String only = checkonedelivery(product, pos);
		if (only != null) {
			// a single way to have it is taken without a choice
			cartlist.get(pos).setIsdelivey(getShippingOption(0, methods));
			// No click listener is set here, and a donate-only line also hides its shipping title.
			holder.shippingmethod.setText(only);
			removeTitle(only, holder.shippingtitle);
		} else {
			// The stored code selects the button label; if no label maps to it, the button keeps
			// its layout text.
			for (int i = 0; i < methods.length; i++) {
				if (getShippingOption(i, methods) == cartlist.get(pos).getIsdelivey()) {
					holder.shippingmethod.setText(methods[i]);
				}
			}
			holder.shippingmethod.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shippingdialog(product, pos);
				}
			});
		}
		return convertView;
	}

	/**
	 * Index of the first checkout product with this line's product id; 0 when none matches, the
	 * same as a match at index 0.
	 */
	protected int getproductpos(int pos, List<Items> cartlist) {
		for (int i = 0; i < checkout.getProducts().size(); i++) {
			if (checkout.getProducts().get(i).getProduct_id()
					.equals(cartlist.get(pos).get_product_id())) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Same search over checkout vendors by vendor id, also 0 when nothing matches.
	 */
	protected int getvendorpos(int pos) {
		for (int i = 0; i < checkout.getVendors().size(); i++) {
			if (checkout.getVendors().get(i).getVendor_id()
					.equals(cartlist.get(pos).get_vendor_id())) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Gives a label only when one flag is "1" and the rest are off; charity and e-delivery count
	 * as off when null, but the first three must be "0" exactly. E.g. enquiry "0", self take "1",
	 * shipping "0", charity null, e-delivery null gives the self-pick label; a null among the
	 * first three gives null.
	 */
	private String checkonedelivery(Checkout.Products product, int pos) {
		if ("1".equals(product.getEnquiry())
				&& "0".equals(product.getSelf_take())
				&& "0".equals(product.getShipping())
				&& ("0".equals(product.getCharity_type()) || product
						.getCharity_type() == null)
				&& ("0".equals(product.getE_delivery()) || product
						.getE_delivery() == null)) {
			return context.getString(R.string.shopdelivery);
		} else if ("0".equals(product.getEnquiry())
				&& "1".equals(product.getSelf_take())
				&& "0".equals(product.getShipping())
				&& ("0".equals(product.getCharity_type()) || product
						.getCharity_type() == null)
				&& ("0".equals(product.getE_delivery()) || product
						.getE_delivery() == null)) {
			return context.getString(R.string.selfpick);
		} else if ("0".equals(product.getEnquiry())
				&& "0".equals(product.getSelf_take())
				&& "1".equals(product.getShipping())
				&& ("0".equals(product.getCharity_type()) || product
						.getCharity_type() == null)
				&& ("0".equals(product.getE_delivery()) || product
						.getE_delivery() == null)) {
			return context.getString(R.string.ship);

		} else if ("0".equals(product.getEnquiry())
				&& "0".equals(product.getSelf_take())
				&& "0".equals(product.getShipping())
				&& "1".equals(product.getCharity_type())
				&& ("0".equals(product.getE_delivery()) || product
						.getE_delivery() == null)) {
			return context.getString(R.string.donate);

		} else if ("0".equals(product.getEnquiry())
				&& "0".equals(product.getSelf_take())
				&& "0".equals(product.getShipping())
				&& ("0".equals(product.getCharity_type()) || product
						.getCharity_type() == null)
				&& "1".equals(product.getE_delivery())) {
			return context.getString(R.string.edelivery);

		} else {
			return null;
		}

	}

	/**
	 * The chosen row becomes a code by rebuilding the same label list, which lines up because the
	 * order is fixed.
	 */
	private void shippingdialog(final Checkout.Products products, final int pos) {
		Shippingadapter shippingadapter = new Shippingadapter(
				obtainshippingmethod(products));
		new AlertDialog.Builder(context)
				.setSingleChoiceItems(shippingadapter, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								cartlist.get(pos)
										.setIsdelivey(
												getShippingOption(
														which,
														obtainshippingmethod(products)));

								// The redraw goes through the activity's static adapter reference,
								// not this instance.
								CartActivity.cartlistadapter2
										.notifyDataSetChanged();
								dialog.dismiss();
							}
						}).show();
	}

	private String[] obtainshippingmethod(Checkout.Products products) {
		// The first pass counts "1" flags to size the array and the second fills it in the same
		// order; e.g. shipping and donate on gives [ship, donate], and no flags give an empty
		// array.
		int shippingmethod = 0;
		if ("1".equals(products.getShipping())) {
			shippingmethod++;
		}
		if ("1".equals(products.getSelf_take())) {
			shippingmethod++;
		}
		if ("1".equals(products.getEnquiry())) {
			shippingmethod++;
		}
		if ("1".equals(products.getCharity_type())) {
			shippingmethod++;
		}

		if ("1".equals(products.getE_delivery())) {
			shippingmethod++;
		}

		int i = 0;

		String[] delivery_method = new String[shippingmethod];

		if ("1".equals(products.getShipping())) {
			delivery_method[i] = context.getString(R.string.ship);
			i++;
		}
		if ("1".equals(products.getSelf_take())) {
			delivery_method[i] = context.getString(R.string.selfpick);
			i++;
		}
		if ("1".equals(products.getEnquiry())) {
			delivery_method[i] = context.getString(R.string.shopdelivery);
			i++;
		}
		if ("1".equals(products.getCharity_type())) {
			delivery_method[i] = context.getString(R.string.donate);
			i++;
		}
		if ("1".equals(products.getE_delivery())) {
			delivery_method[i] = context.getString(R.string.edelivery);
			i++;
		}
		return delivery_method;
	}

	private class ViewHolder {
		TextView shopname, productname, option, shippingtitle;

		Button shippingmethod, delete;

		ImageView productimg;
	}

	/**
	 * Compares localized strings: ship 0, self pick 1, shop delivery 2, donate 3, e-delivery 4,
	 * any other text -1.
	 */
	private int getShippingOption(int pos, String delivery_methods[]) {
		int del_method = -1;

		if (delivery_methods[pos].equals(context.getString(R.string.ship))) {
			del_method = 0;
		} else if (delivery_methods[pos].equals(context
				.getString(R.string.selfpick))) {
			del_method = 1;
		} else if (delivery_methods[pos].equals(context
				.getString(R.string.shopdelivery))) {
			del_method = 2;
		} else if (delivery_methods[pos].equals(context
				.getString(R.string.donate))) {
			del_method = 3;
		} else if (delivery_methods[pos].equals(context
				.getString(R.string.edelivery))) {
			del_method = 4;
		}

		return del_method;
	}

	/**
	 * Hides the given view only for the donate label.
	 */
	private void removeTitle(String delivery_method, View convertView) {
		if (context.getString(R.string.donate).equals(delivery_method)) {
			convertView.setVisibility(View.GONE);
		}
	}

	/**
	 * Dialog adapter with one shippingitem row per label, reusing convertView through its
	 * ViewHolder1 tag.
	 */
	public class Shippingadapter extends BaseAdapter {
		String shipping[];

		public Shippingadapter(String[] shipping) {
			this.shipping = shipping;
		}

		@Override
		public int getCount() {
			return shipping.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder1 holder1;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.shippingitem, parent,
						false);

				holder1 = new ViewHolder1();
				holder1.option = (TextView) convertView
						.findViewById(R.id.option);

				convertView.setTag(holder1);
			} else {
				holder1 = (ViewHolder1) convertView.getTag();
			}

			holder1.option.setText(shipping[pos]);
			return convertView;
		}

		private class ViewHolder1 {
			private TextView option;
		}
	}

	/**
	 * Position of the first line with this vendor id in what CartActivity.tickList returns for
	 * AppApplication.cart_list, or 0 when none matches; the list is fetched again on every check.
	 */
	@Override
	protected int getPositionForSelection(String vendor_id) {
		for (int i = 0; i < CartActivity.tickList(AppApplication.cart_list).size(); i++) {
			if (vendor_id.equals(CartActivity.tickList(AppApplication.cart_list).get(i)
					.get_vendor_id())) {
				return i;
			}
		}
		return 0;
	}
}
