/*
 * Binds the eight view fields of a BatchRedeemListAdapter.ViewHolder to child views of a row and
 * later clears them. The constructor looks up each child by resource id and stores it in the
 * holder. unbind sets those same fields to null and drops its holder reference, so each binding
 * can be unbound only once.
 */
package com.o2o.hkday.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.o2o.hkday.R;

public class BatchRedeemListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BatchRedeemListAdapter.ViewHolder target;

  @UiThread
  public BatchRedeemListAdapter$ViewHolder_ViewBinding(BatchRedeemListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing from source or the
    // view is not of the given class, so the row layout must contain all eight ids with matching
    // widget types.
    target.mBatchCheck = Utils.findRequiredViewAsType(source, R.id.batch_check, "field 'mBatchCheck'", CheckBox.class);
    target.mProductImg = Utils.findRequiredViewAsType(source, R.id.product_img, "field 'mProductImg'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mOrderNumber = Utils.findRequiredViewAsType(source, R.id.order_number, "field 'mOrderNumber'", TextView.class);
    target.mQuantity = Utils.findRequiredViewAsType(source, R.id.quantity, "field 'mQuantity'", TextView.class);
    target.mOtherOptionLayout = Utils.findRequiredViewAsType(source, R.id.other_option_layout, "field 'mOtherOptionLayout'", LinearLayout.class);
    target.mOptionLayout = Utils.findRequiredViewAsType(source, R.id.option_layout, "field 'mOptionLayout'", LinearLayout.class);
    target.mTouchLayout = Utils.findRequiredViewAsType(source, R.id.touch_layout, "field 'mTouchLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BatchRedeemListAdapter.ViewHolder target = this.target;
    // A second call finds target already null and throws, instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBatchCheck = null;
    target.mProductImg = null;
    target.mName = null;
    target.mOrderNumber = null;
    target.mQuantity = null;
    target.mOtherOptionLayout = null;
    target.mOptionLayout = null;
    target.mTouchLayout = null;
  }
}
