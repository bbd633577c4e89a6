/*
 * Adds a fixed gap before every RecyclerView item except the adapter's first, on the left edge in
 * horizontal mode or on the top edge in vertical mode, so space appears only between items and
 * never before the first one.
 */
package com.o2o.hkday.decoration;

import android.graphics.Rect;
import android.support.annotation.IntRange;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL_LL = 1;
    public static final int VERTICAL_LL=2;

    private int mSpace;
    private int mMode;
    public SpaceItemDecoration(@IntRange(from = HORIZONTAL_LL, to = VERTICAL_LL) int mode, int space) {
        mMode=mode;
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        switch(mMode){
            case HORIZONTAL_LL:
                // Adapter position 0 gets an offset of 0. With space 8, every later item gets 8. A
                // mode other than 1 or 2 matches neither case and leaves outRect unchanged.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = 0;
                } else
                    outRect.left = mSpace;
                break;
            case VERTICAL_LL:
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = 0;
                } else
                    outRect.top = mSpace;
                break;
        }
    }
}
