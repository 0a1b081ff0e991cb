/*
 * A GLES 2.0 surface view for the camera preview. Once a preview size is set, it measures itself
 * to cover the space it is given at the preview's aspect ratio. It passes surface creation and
 * destruction to one optional listener before the base view handles them.
 */
package util.record;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import util.utils.Logger;

public class CameraGLSurfaceView extends GLSurfaceView {
	
	private SurfaceCallback callback;
	/**
	 * -1 means no preview size has been set yet, and onMeasure then falls back to the default
	 * measuring.
	 */
	private int previewWidth = -1;
	private int previewHeight = -1;
	
	public CameraGLSurfaceView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
	}

	public CameraGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEGLContextClientVersion(2);
	}

	public void setCallback(SurfaceCallback callback) {
		this.callback = callback;
	}
	
	public void setPreviewSize(int width, int height) {
		Logger.log("CameraGLSurfaceView setPreviewSize w:" + width + " h:" + height);
		this.previewWidth = width;
		this.previewHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (previewWidth <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			int vw = MeasureSpec.getSize(widthMeasureSpec);
			int vh = MeasureSpec.getSize(heightMeasureSpec);
			
			// fill the available area while keeping the preview aspect ratio
			int ww = vw;
			// Example: a 640x480 preview in a 1080x1920 space gives wh = 810, which is too short,
			// so wh becomes 1920 and ww = 2560; the view overflows the width rather than leaving
			// empty bands.
			int wh = previewHeight  * ww / previewWidth;
			if (wh < vh) {
				wh = vh;
				ww = previewWidth * wh / previewHeight;
			}
			Logger.log("CameraGLSurfaceView onMeasure w:" + ww + " h:" + wh);
			setMeasuredDimension(ww, wh);
		}
	}



	public static interface SurfaceCallback {
		public void onSurfaceCreated(SurfaceHolder holder);
		public void onSurfaceDestroyed(SurfaceHolder holder);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (callback != null) {
			callback.onSurfaceCreated(holder);
		}
		super.surfaceCreated(holder);
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (callback != null) {
			callback.onSurfaceDestroyed(holder);
		}
		super.surfaceDestroyed(holder);
	}
}
