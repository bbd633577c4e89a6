/*
 * Connects NgoAboutFragment's view fields to the views in its inflated layout and disconnects them
 * again. The constructor runs when ButterKnife.bind is called with the fragment and its root view.
 * It looks up each id under that view and assigns the result to the matching field; ButterKnife's
 * findRequiredViewAsType throws if an id is missing or has the wrong type. unbind is the Unbinder
 * the fragment keeps and calls in onDestroyView.
 */
package com.o2o.hkday.charityfragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.o2o.hkday.R;

public class NgoAboutFragment_ViewBinding implements Unbinder {
  private NgoAboutFragment target;

  @UiThread
  public NgoAboutFragment_ViewBinding(NgoAboutFragment target, View source) {
    this.target = target;

    // The string names the field in the error message raised when this id is missing or its view
    // is not a TextView.
    target.mShopWebsite = Utils.findRequiredViewAsType(source, R.id.shop_website, "field 'mShopWebsite'", TextView.class);
    target.mShopDetail = Utils.findRequiredViewAsType(source, R.id.shop_detail, "field 'mShopDetail'", TextView.class);
    target.mShopAddress = Utils.findRequiredViewAsType(source, R.id.shop_address, "field 'mShopAddress'", TextView.class);
    target.mShopTel = Utils.findRequiredViewAsType(source, R.id.shop_tel, "field 'mShopTel'", TextView.class);
    target.mShopEmail = Utils.findRequiredViewAsType(source, R.id.shop_email, "field 'mShopEmail'", TextView.class);
    target.mTextDonation = Utils.findRequiredViewAsType(source, R.id.text_donation, "field 'mTextDonation'", TextView.class);
    target.mBtnDonation = Utils.findRequiredViewAsType(source, R.id.btn_donation, "field 'mBtnDonation'", Button.class);
    target.mDonationLayout = Utils.findRequiredViewAsType(source, R.id.donation_layout, "field 'mDonationLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NgoAboutFragment target = this.target;
    // A null target means unbind has already run, so a second call fails loudly instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so this binding no longer holds on
    // to the fragment.
    this.target = null;

    // Every bound field is set to null, so the fragment keeps no views after its view is
    // destroyed.
    target.mShopWebsite = null;
    target.mShopDetail = null;
    target.mShopAddress = null;
    target.mShopTel = null;
    target.mShopEmail = null;
    target.mTextDonation = null;
    target.mBtnDonation = null;
    target.mDonationLayout = null;
  }
}
