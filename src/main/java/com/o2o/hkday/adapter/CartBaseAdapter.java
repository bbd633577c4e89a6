/*
 * Base class for cart list adapters, sharing a delete-confirmation dialog and vendor helpers that
 * act on the app-wide cart list and CartActivity's static checkout data. Its own adapter methods
 * report an empty list, leaving the rows and the context field to subclasses. A confirmed delete
 * removes the same index from the cart list and the checkout products, then drops vendors left
 * with no products. It then refreshes the list, the total price, the options menu and the
 * empty-cart state.
 */
package com.o2o.hkday.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.o2o.hkday.CartActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.model.Checkout;

import java.util.Iterator;
import java.util.List;

public class CartBaseAdapter extends BaseAdapter {
	/**
	 * Subclasses must set this to an Activity before dialog runs, because the delete handler casts
	 * it to Activity.
	 */
	protected Context context;

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	
	protected void dialog(final int pos){
		final int poss = pos;
		View.OnClickListener listener1 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppApplication.dialog.dismiss();
			}
		};

		View.OnClickListener listener2 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppApplication.dialog.dismiss();
				// The same index is removed from both lists, so the cart list and the checkout
				// products must stay aligned entry for entry.
				if (AppApplication.cart_list.size() > 0) {
					AppApplication.cart_list.remove(poss);

					CartActivity.checkouts.getProducts().remove(poss);
					deleteifvendornoproduct(CartActivity.checkouts.getProducts());

					notifyDataSetChanged();
					CartActivity.totalproductprice.setText(CartActivity.gettotalproductprice());
					((Activity) context).getWindow().invalidatePanelMenu(0);
					CartActivity.cartIsEmpty(context);
				}
			}
		};
		AppApplication.dialogtwoChoose(context, context.getString(R.string.confirmdeleteorder) + "？",
				context.getString(R.string.abort),
				context.getString(R.string.confirm), listener1, listener2);
	}
	
	// Removes every vendor that no longer has a product in the given list.
	public static void deleteifvendornoproduct(List<Checkout.Products> products){
		// Removing through the iterator lets the vendor list shrink while it is being walked.
		Iterator<Checkout.Vendors> items = CartActivity.checkouts.getVendors().iterator();
		while (items.hasNext()) {
			Checkout.Vendors item = items.next();
			boolean noproduct = true;
			for (int j = 0; j < products.size(); j++) {
				if (item.getVendor_id().equals(products.get(j).getVendor_id())) {
					noproduct = false;
				}
			}
			if (noproduct) {
				items.remove();
			}
		}
	}
	
	/**
	 * Returns the index of the first cart entry with this vendor id, or 0 when none matches.
	 */
	protected int getPositionForSelection(String vendor_id) {
		for (int i = 0; i < AppApplication.cart_list.size(); i++) {
			if(vendor_id.equals(AppApplication.cart_list.get(i).get_vendor_id()))
				return i;
		}
		return 0;
	}
}
