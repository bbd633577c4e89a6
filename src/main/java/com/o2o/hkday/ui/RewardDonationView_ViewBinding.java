/*
 * Assigns the three view fields of a RewardDonationView by looking up their ids in a source view
 * and casting them, and clears them again on unbind. The single-argument constructor searches the
 * view's own hierarchy.
 */
package com.o2o.hkday.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.o2o.hkday.R;

public class RewardDonationView_ViewBinding implements Unbinder {
  private RewardDonationView target;

  @UiThread
  public RewardDonationView_ViewBinding(RewardDonationView target) {
    this(target, target);
  }

  @UiThread
  public RewardDonationView_ViewBinding(RewardDonationView target, View source) {
    this.target = target;

    target.firstDonateButtonGroup = Utils.findRequiredViewAsType(source, R.id.btn_group_donate_first, "field 'firstDonateButtonGroup'", LinearLayout.class);
    target.secondDonateButtonGroup = Utils.findRequiredViewAsType(source, R.id.btn_group_donate_second, "field 'secondDonateButtonGroup'", LinearLayout.class);
    target.cancelButton = Utils.findRequiredView(source, R.id.btn_cancel, "field 'cancelButton'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RewardDonationView target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.firstDonateButtonGroup = null;
    target.secondDonateButtonGroup = null;
    target.cancelButton = null;
  }
}
