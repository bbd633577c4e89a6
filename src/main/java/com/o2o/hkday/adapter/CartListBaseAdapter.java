/*
 * Base class for the simplified cart's adapters, holding a delete-confirmation dialog and vendor
 * helpers over the app-wide cart list and CartSimplifyActivity's static checkout data. Its adapter
 * methods return an empty list, leaving the rows and the context field to subclasses. Confirming a
 * delete removes one index from the cart list and the checkout products, drops vendors with no
 * products left, and refreshes the list, price and menu. If the cart is not empty afterwards, it
 * starts a GrabInfoAsync task on the activity.
 */
package com.o2o.hkday.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.o2o.hkday.CartSimplifyActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.model.CheckPriceResult;

import java.util.Iterator;
import java.util.List;

public class CartListBaseAdapter extends BaseAdapter {
    /**
     * Set by subclasses; it must be an Activity, because the delete handler casts it and passes it
     * to GrabInfoAsync.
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

    protected void dialog(final int pos) {
        final int poss = pos;
        View.OnClickListener listener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the shared dialog and leaves the cart unchanged.
                AppApplication.dialog.dismiss();
            }
        };

        View.OnClickListener listener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppApplication.dialog.dismiss();
                // Removal is skipped when the cart is already empty. Otherwise pos must be a valid
                // index in both the cart list and the checkout products, since both are removed at
                // that same index.
                if (AppApplication.cart_list.size() > 0) {
                    AppApplication.cart_list.remove(poss);

                    CartSimplifyActivity.checkouts.getProducts().remove(poss);
                    deleteIfVendorNoProduct(CartSimplifyActivity.checkouts.getProducts());

                    notifyDataSetChanged();
                    CartSimplifyActivity.totalproductprice.setText(CartSimplifyActivity.getTotalProductPrice());
                    ((Activity) context).getWindow().invalidatePanelMenu(0);
                    // The task starts only when cartIsEmptyAfterDeleteItem returns false.
                    if (!CartSimplifyActivity.cartIsEmptyAfterDeleteItem(context)){
                        new CartSimplifyActivity.GrabInfoAsync((Activity)context).execute();
                    }
                }
            }
        };
        AppApplication.dialogtwoChoose(context, context.getString(R.string.confirmdeleteorder) + "？",
                context.getString(R.string.abort),
                context.getString(R.string.confirm), listener1, listener2);
    }

    // Removes every vendor that no longer has a product in the given list.
    public static void deleteIfVendorNoProduct(List<CheckPriceResult.ProductsEntity> products) {
        Iterator<CheckPriceResult.VendorsEntity> items = CartSimplifyActivity.checkouts.getVendors().iterator();
        while (items.hasNext()) {
            CheckPriceResult.VendorsEntity item = items.next();
            boolean no_product = true;
            // A vendor is kept if any product shares its vendor id, and the loop checks every
            // product without stopping early. For example, vendors A and B with products only from
            // A leaves just A.
            for (int j = 0; j < products.size(); j++) {
                if (item.getVendor_id().equals(products.get(j).getVendor_id())) {
                    no_product = false;
                }
            }
            if (no_product) {
                items.remove();
            }
        }
    }

    /**
     * The first matching entry wins; with no match the result is 0.
     */
    protected int getPositionForSelection(String vendor_id) {
        for (int i = 0; i < AppApplication.cart_list.size(); i++) {
            if (vendor_id.equals(AppApplication.cart_list.get(i).get_vendor_id()))
                return i;
        }
        return 0;
    }
}
