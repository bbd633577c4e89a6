/*
 * Assigns NgoEventFragment's ListView field from the inflated layout when ButterKnife.bind is
 * called, and sets that field back to null in unbind. The lookup throws if the id is missing or
 * the view is not a ListView. Calling unbind a second time throws IllegalStateException.
 */
package com.o2o.hkday.charityfragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.o2o.hkday.R;

public class NgoEventFragment_ViewBinding implements Unbinder {
  private NgoEventFragment target;

  @UiThread
  public NgoEventFragment_ViewBinding(NgoEventFragment target, View source) {
    this.target = target;

    target.mNgoEventList = Utils.findRequiredViewAsType(source, R.id.ngo_event_list, "field 'mNgoEventList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NgoEventFragment target = this.target;
    // A null target shows the bindings were already cleared by an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNgoEventList = null;
  }
}
