/*
 * Assigns the image and name fields of NgoVendorListAdapter.ViewHolder from a row view by id,
 * using a required-type lookup that fails on a missing or mistyped view. unbind clears them and
 * drops the target.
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

public class NgoVendorListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NgoVendorListAdapter.ViewHolder target;

  @UiThread
  public NgoVendorListAdapter$ViewHolder_ViewBinding(NgoVendorListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mVendorImage = Utils.findRequiredViewAsType(source, R.id.vendor_image, "field 'mVendorImage'", ImageView.class);
    target.mVendorName = Utils.findRequiredViewAsType(source, R.id.vendor_name, "field 'mVendorName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NgoVendorListAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVendorImage = null;
    target.mVendorName = null;
  }
}
