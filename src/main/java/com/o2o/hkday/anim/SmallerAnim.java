package com.o2o.hkday.anim;

import android.view.View;

/**
 * Shrinks a view's height from startHeight to targetHeight: LargerAnim's height animation, given a smaller target.
 */
public class SmallerAnim extends LargerAnim {

	public SmallerAnim(View view, int targetHeight, int startHeight) {
		super(view, targetHeight, startHeight);
	}
}
