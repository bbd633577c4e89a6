package com.o2o.hkday.ui;

/**
 * Listener for page change in {@link Pager}
 */
public interface OnPageChangeListener {
    /**
     * Called when the pager moves to another page.
     */
    void onPageChange(Pager pager);
    /**
     * Called when the pager's page count changes.
     */
    void onPageCountChange(Pager pager);
}
