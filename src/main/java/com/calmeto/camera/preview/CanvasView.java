/*
 * A plain drawing view that hands both painting and sizing to a PreviewOverlay. Drawing renders
 * the overlay onto the canvas, and measuring lets the overlay fill a two-element size array.
 */
package com.calmeto.camera.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import unnamed.PreviewOverlay;

public class CanvasView extends View {
	
    private PreviewOverlay previewOverlay;
    private int[] measuredSize;


	@Override
	public void onDraw(Canvas canvas) {
		previewOverlay.draw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		previewOverlay.measure(measuredSize, widthMeasureSpec, heightMeasureSpec);
		// The values the overlay wrote are passed on as measure specs, so the overlay decides the
		// final size. The array is allocated once in the constructor and reused on every pass.
		super.onMeasure(measuredSize[0], measuredSize[1]);
	}

	protected CanvasView(Context context, PreviewOverlay previewOverlay) {
		super(context);
		this.previewOverlay = previewOverlay;
		this.measuredSize = new int[2];
	}

}
