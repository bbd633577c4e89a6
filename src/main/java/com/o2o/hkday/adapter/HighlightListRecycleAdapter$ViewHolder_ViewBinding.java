/*
 * Binds mImgListItem of HighlightListRecycleAdapter.ViewHolder to the img_list_item view and
 * clears it again. A second unbind throws IllegalStateException.
 */
package com.o2o.hkday.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.o2o.hkday.R;

public class HighlightListRecycleAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HighlightListRecycleAdapter.ViewHolder target;

  @UiThread
  public HighlightListRecycleAdapter$ViewHolder_ViewBinding(
      HighlightListRecycleAdapter.ViewHolder target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType fails, naming this field, if the view is missing.
    target.mImgListItem = Utils.findRequiredViewAsType(source, R.id.img_list_item, "field 'mImgListItem'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HighlightListRecycleAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgListItem = null;
  }
}
