package com.o2o.hkday.Tools.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * A view laid over the camera picture that draws a set of graphics, one per tracked object.
 * Graphics are added and removed from the detector's thread, so the set is guarded by a lock and
 * every change asks for a redraw.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
	private final Object mLock = new Object();
	private final Set<T> mGraphics = new HashSet<>();

	/**
	 * One drawn item of the overlay.
	 */
	public static abstract class Graphic {
		private GraphicOverlay<?> mOverlay;

		public Graphic(GraphicOverlay<?> overlay) {
			mOverlay = overlay;
		}

		/** Draws this graphic on the overlay's canvas, in view coordinates. */
		public abstract void draw(Canvas canvas);

		/** Asks the overlay to redraw, from any thread. */
		public void postInvalidate() {
			mOverlay.postInvalidate();
		}
	}

	public GraphicOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void add(T graphic) {
		synchronized (mLock) {
			mGraphics.add(graphic);
		}
		postInvalidate();
	}

	public void remove(T graphic) {
		synchronized (mLock) {
			mGraphics.remove(graphic);
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		synchronized (mLock) {
			for (T graphic : mGraphics) {
				graphic.draw(canvas);
			}
		}
	}
}
