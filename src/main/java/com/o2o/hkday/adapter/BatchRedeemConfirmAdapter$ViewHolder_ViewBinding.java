/*
 * Binds the four views of a BatchRedeemConfirmAdapter.ViewHolder to a row view through Butter
 * Knife and later clears them. The constructor finds each view by id and stores it in the holder;
 * unbind nulls those fields and drops the holder, and it may run only once.
 */
package com.o2o.hkday.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.o2o.hkday.R;

public class BatchRedeemConfirmAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BatchRedeemConfirmAdapter.ViewHolder target;

  @UiThread
  public BatchRedeemConfirmAdapter$ViewHolder_ViewBinding(BatchRedeemConfirmAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view has another type,
    // naming the field in its message.
    target.mProductImg = Utils.findRequiredViewAsType(source, R.id.product_img, "field 'mProductImg'", ImageView.class);
    target.mProductName = Utils.findRequiredViewAsType(source, R.id.product_name, "field 'mProductName'", TextView.class);
    target.mOrderNumber = Utils.findRequiredViewAsType(source, R.id.order_number, "field 'mOrderNumber'", TextView.class);
    target.mQuantity = Utils.findRequiredViewAsType(source, R.id.quantity, "field 'mQuantity'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BatchRedeemConfirmAdapter.ViewHolder target = this.target;
    // A second unbind fails at once because the holder reference was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProductImg = null;
    target.mProductName = null;
    target.mOrderNumber = null;
    target.mQuantity = null;
  }
}
