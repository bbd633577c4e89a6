/*
 * Connects a FilterListAdapter.ViewHolder to a row: the constructor finds the text_name and
 * select_name views in the source row and assigns them to the holder, and unbind clears both
 * fields so the holder stops referencing the row.
 */
package com.o2o.hkday.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.o2o.hkday.R;

public class FilterListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FilterListAdapter.ViewHolder target;

  @UiThread
  public FilterListAdapter$ViewHolder_ViewBinding(FilterListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.filter_name = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'filter_name'", TextView.class);
    target.select_name = Utils.findRequiredViewAsType(source, R.id.select_name, "field 'select_name'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FilterListAdapter.ViewHolder target = this.target;
    // unbind may run only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.filter_name = null;
    target.select_name = null;
  }
}
