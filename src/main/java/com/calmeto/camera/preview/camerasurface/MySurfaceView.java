/*
 * A SurfaceView that acts as the camera preview. It gives its SurfaceHolder to a CameraController
 * for the camera image and its Surface to a MediaRecorder for video. Touch handling, drawing and
 * sizing are all delegated to a PreviewOverlay. Measurement goes through a reused two-element
 * array that the overlay fills before the standard measurement runs.
 */
package com.calmeto.camera.preview.camerasurface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.calmeto.camera.cameracontroller.CameraControllerException;

import unnamed.CameraController;
import unnamed.CameraPreview;
import unnamed.PreviewOverlay;

public class MySurfaceView extends SurfaceView implements CameraPreview {
	private PreviewOverlay previewOverlay;
	
	private int[] measuredSize;

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void setPreviewDisplay(CameraController cameraController) {
		try {
			// Controller failures are printed and swallowed, so the caller gets no signal that the
			// preview was not attached.
			cameraController.setPreviewDisplay(getHolder());
		} catch (CameraControllerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setVideoRecorder(MediaRecorder videoRecorder) {
		// The recorder previews into the surface of the same holder that setPreviewDisplay gives
		// the camera.
		videoRecorder.setPreviewDisplay(getHolder().getSurface());
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		// The overlay's return value decides whether this view consumes the event.
		return previewOverlay.onTouch(event);
	}

	@Override
	public void onDraw(Canvas canvas) {
		previewOverlay.draw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		previewOverlay.measure(measuredSize, widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(measuredSize[0], measuredSize[1]);
	}

	@Override
	public void setTransform(Matrix matrix) {
		throw new RuntimeException();
	}

	protected MySurfaceView(Context context, PreviewOverlay previewOverlay) {
		super(context);
		this.previewOverlay = previewOverlay;
		this.measuredSize = new int[2];
	}

}
