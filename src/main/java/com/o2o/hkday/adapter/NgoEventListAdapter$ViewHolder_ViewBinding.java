/*
 * Connects the five view fields of NgoEventListAdapter.ViewHolder to a row view and releases them
 * later. The constructor looks up each id in source with a required-type lookup, so a missing view
 * or a view of another type fails at once. unbind nulls the same fields.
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

public class NgoEventListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NgoEventListAdapter.ViewHolder target;

  @UiThread
  public NgoEventListAdapter$ViewHolder_ViewBinding(NgoEventListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mEventImg = Utils.findRequiredViewAsType(source, R.id.event_img, "field 'mEventImg'", ImageView.class);
    target.mEventName = Utils.findRequiredViewAsType(source, R.id.event_name, "field 'mEventName'", TextView.class);
    target.mEventDate = Utils.findRequiredViewAsType(source, R.id.event_date, "field 'mEventDate'", TextView.class);
    target.mEventAddress = Utils.findRequiredViewAsType(source, R.id.event_address, "field 'mEventAddress'", TextView.class);
    target.mDetail = Utils.findRequiredViewAsType(source, R.id.detail, "field 'mDetail'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NgoEventListAdapter.ViewHolder target = this.target;
    // The first unbind drops target, so a second call finds null and throws; each binding can be
    // cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEventImg = null;
    target.mEventName = null;
    target.mEventDate = null;
    target.mEventAddress = null;
    target.mDetail = null;
  }
}
