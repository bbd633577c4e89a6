/*
 * Wraps a single child in a FrameLayout and lays a full-size overlay view on top of it to show
 * touch feedback. Adding the first child creates the overlay. On Lollipop and later its background
 * is a grey RippleDrawable masked by a custom drawable, a rectangle or nothing. On earlier
 * versions it is a state-list drawable that tints on press or focus. Mask settings come from XML
 * attributes or setters, and the setters rebuild the overlay background once it exists.
 */
package com.o2o.hkday.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.o2o.hkday.R;

public class Touchable extends FrameLayout {

    private final static String TAG = Touchable.class.getSimpleName();

    /**
     * Set after the first child and its overlay are added; later children are rejected.
     */
    private boolean alreadyHasChild = false;
    private View overlap;

    private boolean enableMask = true;


    private Drawable customMaskDrawable;

    public Touchable(Context context) {
        super(context);
        initAttr(null);
    }

    public Touchable(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(attrs);
    }

    public Touchable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(attrs);
    }

    private void initAttr(@Nullable AttributeSet attrs) {
        if (attrs == null)
            return;

        // Index 0 enables the mask, defaulting to true; index 1 is an optional custom mask
        // drawable.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.Touchable);
        enableMask = typedArray.getBoolean(0, true);
        customMaskDrawable = typedArray.getDrawable(1);

        typedArray.recycle();
    }

    // full-size view drawn over the child to show touch feedback
    private void initOverlap() {
        overlap = new View(getContext());

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        overlap.setLayoutParams(lp);
        // Goes through super.addView because the overridden addView, with alreadyHasChild still
        // false, would add the view and call initOverlap again without end.
        super.addView(overlap, -1, lp);
        updateOverlapDrawable();
    }

    private void updateOverlapDrawable() {
        Drawable rippleDrawable = rippleDrawable();
        if (rippleDrawable != null) {
            overlap.setBackground(rippleDrawable);
        } else {
            Log.i(TAG, "unable to obtain native feedback");
            overlap.setBackground(opacityFeedbackDrawable());
        }
    }

    private Drawable opacityFeedbackDrawable() {
        StateListDrawable drawable = new StateListDrawable();

        Drawable staticDrawable = new ColorDrawable(Color.argb(50, 97, 97, 97));
        // The empty state set matches any state, so it is added last and the earlier entries win
        // when pressed or focused. The tint is grey at alpha 50 of 255.
        drawable.addState(new int[] { android.R.attr.state_pressed }, staticDrawable);
        drawable.addState(new int[] { android.R.attr.state_focused }, staticDrawable);
        drawable.addState(new int[] { }, new ColorDrawable(Color.argb(0, 0, 0, 0)));

        drawable.setEnterFadeDuration(200);
        drawable.setExitFadeDuration(400);

        return drawable;
    }

    @Nullable
    private Drawable rippleDrawable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList rippleColor =
                    ColorStateList.valueOf(Color.argb(255, 97, 97, 97));

            RippleDrawable rippleDrawable =
                    new RippleDrawable(rippleColor, null, getRippleMask());

            return rippleDrawable;
        }

        return null;
    }

    @Nullable
    private Drawable getRippleMask() {
        // With neither mask nor content the RippleDrawable is unbounded, so the ripple can spread
        // past this view.
        if (!enableMask) {
            return null;
        }

        if (customMaskDrawable != null) {
            // The multiply filter tints the custom mask; the mask's shape, not its colour, bounds
            // the ripple.
            customMaskDrawable.setColorFilter(Color.argb(255, 97, 97, 97), PorterDuff.Mode.MULTIPLY);
            return customMaskDrawable;
        }

        // The default rectangle limits the ripple to the overlay's bounds.
        Shape mask = new RectShape();
        ShapeDrawable shapeDrawable = new ShapeDrawable(mask);

        shapeDrawable.getPaint().setColor(Color.argb(255, 97, 97, 97));

        return shapeDrawable;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Each addView overload of ViewGroup, including inflation from XML, ends up in this
        // method, so only the first child is kept.
        if (alreadyHasChild) {
            Log.e(TAG, TAG + " can only has one immediate child");
        } else {
            super.addView(child, index, params);

            initOverlap();

            alreadyHasChild = true;
        }

    }

    // Setter & getter

    public boolean isEnableMask() {
        return enableMask;
    }

    public void setEnableMask(boolean enableMask) {
        this.enableMask = enableMask;
        // Before a child is added there is no overlay; the stored value is then used when
        // initOverlap runs.
        if (overlap != null)
            updateOverlapDrawable();
    }

    public Drawable getCustomMaskDrawable() {
        return customMaskDrawable;
    }

    public void setCustomMaskDrawable(Drawable customMaskDrawable) {
        this.customMaskDrawable = customMaskDrawable;
        if (overlap != null)
            updateOverlapDrawable();
    }
}
