/*
 * Contract for a layer drawn over a preview: it draws on a canvas, reports its size and handles
 * touches.
 */
package unnamed;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * 预览之上的叠加层：绘制、测量（把测量结果写入 measuredSize 的两项）与触摸处理
 */
public interface PreviewOverlay {
	void draw(Canvas canvas);

	void measure(int[] measuredSize, int widthMeasureSpec, int heightMeasureSpec);

	boolean onTouch(MotionEvent event);
}
