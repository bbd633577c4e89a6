package com.o2o.hkday.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view's height from startHeight to targetHeight over the animation's duration (grows it here; SmallerAnim
 * shrinks it the same way).
 */
public class LargerAnim extends Animation {
	private final View mView;
	private final int mTargetHeight;
	private final int mStartHeight;

	public LargerAnim(View view, int targetHeight, int startHeight) {
		this.mView = view;
		this.mTargetHeight = targetHeight;
		this.mStartHeight = startHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		mView.getLayoutParams().height =
				(int) (mStartHeight + (mTargetHeight - mStartHeight) * interpolatedTime);
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
