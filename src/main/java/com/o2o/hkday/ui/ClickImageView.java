/*
 * An ImageView that darkens while pressed and, on release, can pass a click to itself, its parent
 * or its grandparent. Three flags choose these targets, and all default to off. The flags are set
 * through the setters and are read only in onTouchEvent.
 */
package com.o2o.hkday.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.o2o.hkday.Tools.PicUtil;

public class ClickImageView extends ImageView {
	private boolean hasclick = false;
	private boolean imageClickEnable = false;
	private boolean parentClickEnable = false;
	private boolean pparentClickEnable = false;
	
	
	
	public ClickImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isParentClickEnable() {
		return parentClickEnable;
	}

	public void setParentClickEnable(boolean parentClickEnable) {
		this.parentClickEnable = parentClickEnable;
	}

	public boolean isPparentClickEnable() {
		return pparentClickEnable;
	}

	public void setPparentClickEnable(boolean pparentClickEnable) {
		this.pparentClickEnable = pparentClickEnable;
	}

	public boolean isImageClickEnable() {
		return imageClickEnable;
	}

	public void setImageClickEnable(boolean imageClickEnable) {
		this.imageClickEnable = imageClickEnable;
	}



	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// hasclick keeps a repeated DOWN from darkening the image again before UP or CANCEL
			// restores it with 0.
			if (!hasclick) {
				PicUtil.changeLight(this, -50);
				hasclick = true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			hasclick = false;
			PicUtil.changeLight(this, 0);
			break;
		case MotionEvent.ACTION_UP:
			hasclick = false;
			PicUtil.changeLight(this, 0);
			// Each enabled flag fires on its own, so with all three set, three views get a click.
			if(imageClickEnable){
				this.performClick();
			}
			if(parentClickEnable){
				((View)this.getParent()).performClick();
			}
			// The grandparent must be a View, or the cast throws.
			if(pparentClickEnable){
				((View)this.getParent().getParent()).performClick();
			}
			// UP returns false while DOWN, MOVE and any other action return true; returning true
			// on DOWN keeps the following events coming to this view.
			return false;
		}
		return true;
	}


}
