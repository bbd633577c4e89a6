/*
 * Sizes a ListView to the full height of its items, so every row shows at once and the list never
 * needs to scroll. Setting an adapter, and every later data change, calls notifyMeasuring with no
 * index, which resizes the per-position height list to match the adapter. Each item view then
 * reports its own measured height through notifyMeasuring(i, height) after its first layout. Each
 * call sums the stored heights, counting unmeasured items as ITEM_PADDING, adds the divider gaps
 * and writes the total into the layout params.
 */
package com.o2o.hkday.ui.forms;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class OptionListView extends ListView {

    // Height assumed for an item that has not been measured yet
    private static final int ITEM_PADDING = 100;
    /**
     * One entry per adapter position. A null or 0 entry means the item has not been measured yet
     * and counts as ITEM_PADDING. The list is built on the first call that finds an adapter and is
     * resized to the adapter count on every call.
     */
    private List<Integer> measureHeights;

    public OptionListView(Context context) {
        super(context);
    }

    public OptionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);

        // call setup
        notifyMeasuring(-1, null);

        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                // adapter size changed
                notifyMeasuring(-1, null);
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();

            }
        });
    }

    /**
     * Pass index -1 to only resync the list size with the adapter. A non-negative index records
     * that position's height and must be below the adapter count. The view must already have
     * layout params, because they are edited in place.
     */
    public void notifyMeasuring(int index, Integer heightOfIndex) {
        ListAdapter listAdapter = getAdapter();
        if (listAdapter == null) {
            return;
        }
        if (measureHeights == null) {
            measureHeights = new ArrayList<>(listAdapter.getCount());
            for (int k = 0; k < listAdapter.getCount(); k++) {
                measureHeights.add(0);
            }
        }
        // Grows or trims the list to the adapter count so positions stay aligned after items are
        // added or removed. New slots start at 0, which counts as unmeasured.
        while (measureHeights.size() < listAdapter.getCount()) {
            measureHeights.add(0);
        }
        while (measureHeights.size() > listAdapter.getCount()) {
            measureHeights.remove(measureHeights.size() - 1);
        }
        if (index >= 0) {
            measureHeights.set(index, heightOfIndex);
        }
        int totalItemsHeight = 0;
        for (Integer height : measureHeights) {
            if (height != null && height != 0) {
                totalItemsHeight += height;
            } else {
                totalItemsHeight += ITEM_PADDING;
            }
        }
        // Example: heights [120, 0, 80] with a 2px divider give 120 + 100 + 80 = 300 for the items
        // plus 2 * 2 = 4 for the two gaps, so 304. An empty adapter gets 0 dividers, not -1.
        int totalDividersHeight = getDividerHeight() * Math.max(0, listAdapter.getCount() - 1);
        Log.i("OptionListView", "totalItemsHeight = " + totalItemsHeight);
        // Set list view height
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.height = totalItemsHeight + totalDividersHeight;

        // Reassigning the params makes the parent pick up the new height on the next layout pass.
        this.setLayoutParams(params);
        this.requestLayout();
    }

    /**
     * Wraps a one-shot layout listener: after the next global layout of tv the subscriber gets a
     * single value and then completion. The listener removes itself so it fires only once.
     */
    public static Observable<Integer> getTextViewHeight(final TextView tv) {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(final Subscriber<? super Integer> subscriber) {
                tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        subscriber.onNext(0);
                        subscriber.onCompleted();
                        tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        });
    }
}
