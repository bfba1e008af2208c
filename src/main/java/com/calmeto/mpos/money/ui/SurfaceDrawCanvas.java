/*
 * Signature pad drawn on a SurfaceView: touches draw lines into an off-screen bitmap, and a
 * background thread copies that bitmap to the surface about every 15 ms while the surface exists.
 * The owner constructs it with a size and callback, must call initCanvas before any touch or
 * frame, and later calls captureDrawing to get the signature with a text view stamped over it at
 * half size. DrawCallback reports initialisation, the end of each stroke and resets.
 */
package com.calmeto.mpos.money.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import unnamed.Logger2;

/**
 * 画布面板：使用SurfaceView进行绘制
 */
public class SurfaceDrawCanvas extends SurfaceView implements SurfaceHolder.Callback{
	
	public static String drawCanvasPath = Environment.getDataDirectory().getPath()+"/data/com.calmeto.mpos/DrawCanvas.bmp";
	public static String topTextPath = Environment.getDataDirectory().getPath()+"/data/com.calmeto.mpos/top.txt";
	int strokeScale;
	
	private int lastX;
	private int lastY;
	
	private Bitmap bitmap;
	private Canvas canvas;
	private Paint paint;
	/**
	 * Written on the UI thread and read by the draw thread, hence volatile; clearing it ends the
	 * draw loop.
	 */
	volatile boolean running = false;
	private DrawThread drawThread;
	private int canvasWidth;
	private int canvasHeight;
	/**
	 * Set by any touch and cleared by resetCanvas; captureDrawing returns null while it is false.
	 */
	private boolean hasStrokes = false;
	
	
	SurfaceHolder holder;
	
	// 记录画布事件回调
	private DrawCallback callback;

	public interface DrawCallback{
		void onInit();
		void onStrokeEnd();
		void onReset();
	}


	public SurfaceDrawCanvas(Context context,int height,int width, DrawCallback callback) {

		super(context);
		
		this.callback = callback;
		holder = getHolder();
		holder.addCallback(this);
		canvasWidth = width;
		canvasHeight = height;
		
	}
	/**
	 * Creates paint, bitmap and canvas, so touches and frames before this call hit null fields.
	 */
	public void initCanvas() {
		//书写笔迹粗细，适应不同分辨率的设备
		strokeScale = canvasHeight/400;
		
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		// strokeScale is an integer quotient: height 800 gives 2 and a 24-pixel stroke; heights
		// under 400 give 0, which Paint draws as a one-pixel hairline.
		paint.setStrokeWidth(12*strokeScale);
		paint.setLinearText(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setDither(true);
		paint.setAntiAlias(true);//抗锯齿
		
		bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
		canvas = new Canvas();
		canvas.setBitmap(bitmap);
		
		//旋转90度
		Matrix matrix = new Matrix(); 
		matrix.preRotate(90);
		// Rotating by 90 degrees swaps the sides: width 600 and height 800 give an 800 by 600
		// bitmap, and the canvas is moved onto it so strokes land in the rotated bitmap.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		canvas.setBitmap(bitmap);
		
		callback.onInit();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		// Each new surface gets a new draw thread; surfaceDestroyed stops and joins it.
		running = true;
		drawThread = new DrawThread();
		drawThread.start();
        
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		running = false;
		if (drawThread != null) {
			try {
				// Waits for the loop to finish its current frame so nothing locks the surface
				// after it is gone.
				drawThread.join();
			} catch (InterruptedException e) {
				// Restores the interrupt status that catching the exception cleared.
				Thread.currentThread().interrupt();
			}
			drawThread = null;
		}
	}
	
	/**
	 * 清除画布
	 */
	public void resetCanvas() {
		hasStrokes = false;

		callback.onReset();
				
		// The width here is 30 larger than in initCanvas: 600 by 800 becomes 630 by 800, then 800
		// by 630 after rotation.
		bitmap = Bitmap.createBitmap(canvasWidth+30, canvasHeight, Config.ARGB_8888);
	    bitmap.eraseColor(Color.WHITE);
		canvas.setBitmap(bitmap);
			
		Matrix matrix = new Matrix(); 
		matrix.preRotate(90);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		canvas.setBitmap(bitmap);
	}
	
	public Bitmap captureDrawing(TextView top) {
		
		Bitmap map = null;
		// Ends the draw loop without joining the thread.
		running = false;
		if(hasStrokes){
		    Bitmap t = createViewBitmap(top);
		    Matrix m = new Matrix();
		    m.postScale(1, 1);
		    m.postRotate(90);	
		    t = Bitmap.createBitmap(t, 0, 0, t.getWidth(), t.getHeight(), m, true);
		    
		    Bitmap newb = Bitmap.createBitmap( bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig() );
		    Canvas cv = new Canvas( newb ); 
		  
		    cv.drawBitmap( bitmap, new Matrix(), null );
		    // Offsets by half the size difference, so the rotated text sits at the center of the
		    // drawing.
		    cv.drawBitmap( t, (bitmap.getWidth()-t.getWidth())/2 , (bitmap.getHeight()-t.getHeight())/2, null ); //居中叠加
		 
		    // Halves both sides: 800 by 600 becomes 400 by 300.
		    map = scaleBitmap(newb,0.5f,0.5f);
		}

		return map;
	}
	
	protected void drawFrame(Canvas canvas) {
		// Draws the member bitmap and ignores the parameter; lockCanvas returns null when the
		// surface is not ready, and that frame is skipped.
		Canvas c = holder.lockCanvas();
		if(c!=null){
			c.drawBitmap(bitmap, 0, 0, paint);
			holder.unlockCanvasAndPost(c);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{ 
		hasStrokes = true;
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) { 
		} 
		
		if (event.getAction() == MotionEvent.ACTION_MOVE) { 
			// Lines are drawn only on move, from the previous event's point; the update at the end
			// of every event makes a DOWN event only set the start.
			canvas.drawLine(lastX, lastY, event.getX(), event.getY(), paint); 
		} 
		if (event.getAction() == MotionEvent.ACTION_UP) { 
			lastX = (int) event.getX(); 
			lastY = (int) event.getY(); 

			callback.onStrokeEnd();
		} 
		
		lastX = (int) event.getX(); 
		lastY = (int) event.getY(); 
		return true; 
	}
	
	/**
	 * 将TextView控件生成bitmap
	 * @param v
	 * @return
	 */
	public static Bitmap createViewBitmap(TextView v) {
		
		// The view must already be laid out; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
		Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		v.draw(canvas);
		return bitmap;
	}

	private Bitmap scaleBitmap(Bitmap bitMap, float scaleWidth, float scaleHeight) {
		
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth,scaleHeight);
		return Bitmap.createBitmap(bitMap, 0, 0, bitMap.getWidth(), bitMap.getHeight(), matrix, true); 
	}
	
	public void recycleBitmap() {	
		
		if(bitmap != null){
			// A recycled bitmap cannot be drawn again; a frame that tries throws, and the loop's
			// catch only logs it.
			bitmap.recycle();
			System.gc();
		}
	}
	
	// 在surface存在期间以约15ms的间隔刷新画面
	class DrawThread extends Thread {
	    @Override
	    public void run() {
	      while(running){
	        
	        long start = System.currentTimeMillis();
	        try{
	        	SurfaceDrawCanvas.this.drawFrame(SurfaceDrawCanvas.this.canvas);
	        }catch(Exception e){
	        	Logger2.info("com.calmeto.mpos.money", "MyThread : "+e.toString());
	        }
	
	        long end = System.currentTimeMillis();
	        // Pads each frame to 15 ms: a frame taking 4 ms sleeps 11 ms, one taking 15 ms or more
	        // does not sleep.
	        if(end-start<15){
		        try {
					Thread.sleep(15-(end-start));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        }
	      }
	    }
	  }
}
