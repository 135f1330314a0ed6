/*
 * The setters store the depth and drawable and invalidate, so the next onDraw bounds the drawable
 * to the view's size less the depth on each side and draws it.
 */
package com.fenrovex.misc.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Draws a border drawable over its whole area, inset by the shadow depth.
 */
public class BorderView extends View {

	protected int shadowDepth_;
	protected Drawable borderDrawable_;

	public BorderView(Context context) {
		super(context);
	}

	public void setShadowDepth(int shadowDepth) {
		shadowDepth_ = shadowDepth;
		invalidate();
	}

	public void setBorderDrawable(Drawable borderDrawable) {
		borderDrawable_ = borderDrawable;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (borderDrawable_ != null) {
			// Recomputed on each draw, so the bounds follow size changes: depth 4 on a 100x50 view
			// gives 4,4 to 96,46.
			borderDrawable_.setBounds(shadowDepth_, shadowDepth_, getWidth() - shadowDepth_, getHeight() - shadowDepth_);
			borderDrawable_.draw(canvas);
		}
	}
}
