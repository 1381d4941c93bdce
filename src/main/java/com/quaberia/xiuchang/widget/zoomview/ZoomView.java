/*
 * An ImageView that hands its zoom, scale type and long-click handling to a PhotoZoomAttacher,
 * while the view itself always draws in MATRIX mode. The image setters notify the attacher after
 * each drawable change. Window attach and detach bind and release the attacher.
 */
package com.quaberia.xiuchang.widget.zoomview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ZoomView extends ImageView {

	private final PhotoZoomAttacher attacher;
	/**
	 * The ImageView constructor can call setScaleType before attacher is assigned, so the value is
	 * kept here and applied once attacher exists. Because the field has no initializer, a value
	 * stored during super() survives.
	 */
	private ScaleType pendingScaleType;

	public ZoomView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ZoomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// super.setScaleType bypasses the override, so the view draws by matrix while the attacher
		// holds the visible scale type.
		super.setScaleType(ScaleType.MATRIX);
		attacher = new PhotoZoomAttacher(this);

		if (null != pendingScaleType) {
			setScaleType(pendingScaleType);
			pendingScaleType = null;
		}
	}

	@Override
	public ScaleType getScaleType() {
		return attacher.getScaleType();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A view attached again after a detach gets its zoom and gestures back.
		attacher.attach(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		attacher.cleanup();
		super.onDetachedFromWindow();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);

		// update attacher's Drawable
		if (null != attacher) {
			attacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);

		// update attacher's Drawable
		if (null != attacher) {
			attacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);

		// update attacher's Drawable
		if (null != attacher) {
			attacher.update();
		}
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		// The listener goes to the attacher, not to the view itself.
		attacher.setOnLongClickListener(l);
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		if (null != attacher) {
			attacher.setScaleType(scaleType);
		} else {
			pendingScaleType = scaleType;
		}
	}
}
