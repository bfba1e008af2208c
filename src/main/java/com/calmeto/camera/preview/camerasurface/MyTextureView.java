/*
 * A TextureView form of the camera preview. It hands its SurfaceTexture to a CameraController and
 * sends touch and measurement to a PreviewOverlay. The overlay fills a reused two-element array
 * whose values become the measure specs for the standard measurement. The transform method passes
 * the matrix straight to TextureView, which applies it to the displayed image.
 */
package com.calmeto.camera.preview.camerasurface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.calmeto.camera.cameracontroller.CameraControllerException;

import unnamed.CameraController;
import unnamed.CameraPreview;
import unnamed.PreviewOverlay;

public class MyTextureView extends TextureView implements CameraPreview {
	private PreviewOverlay previewOverlay;
	
	private int[] measuredSize;

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void setPreviewDisplay(CameraController cameraController) {
		try {
			// getSurfaceTexture returns null until the view is attached and its texture is ready,
			// so this call only works after that. Controller errors are printed, not propagated.
			cameraController.setPreviewTexture(this.getSurfaceTexture());
		} catch (CameraControllerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setVideoRecorder(MediaRecorder videoRecorder) {
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		return previewOverlay.onTouch(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		previewOverlay.measure(measuredSize, widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(measuredSize[0], measuredSize[1]);
	}
	
	@Override
    public void setTransform(Matrix transform) {
        super.setTransform(transform);
    }

	protected MyTextureView(Context context, PreviewOverlay previewOverlay) {
		super(context);
		this.previewOverlay = previewOverlay;
		this.measuredSize = new int[2];
	}

}
