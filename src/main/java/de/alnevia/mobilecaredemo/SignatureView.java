/*
 * Collects a hand-drawn signature. Touch events build the current stroke in a Path, and onDraw
 * paints the off-screen bitmap and then that stroke in black. When the finger lifts, the stroke is
 * drawn into the bitmap through fCanvas and the path is reset. The bitmap is first created in
 * onSizeChanged, so getBitmap returns null and clear does nothing until the view has been sized.
 * One Paint is shared, so each user sets its colour first: white for filling, black for strokes.
 */
package de.alnevia.mobilecaredemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SignatureView extends View {
    private Bitmap fBitmap;
    private Canvas fCanvas;
    private Path fPath;
    private Paint fPaint;
    private float fOldX;
    private float fOldY;
    /**
     * Becomes true on every touch-down and false only in clear, so a single tap already counts as
     * a signature.
     */
    private boolean fHasSignature = false;
    
    /**
     * Minimum movement in pixels along x or y before a move extends the path; smaller moves only
     * trigger a redraw.
     */
    private static final float TOUCH_TOLERANCE = 4;

    public SignatureView(Context context) {
	super(context);
	setPaint();
    }

    public SignatureView(Context context, AttributeSet attr) {
	super(context, attr);
	setPaint();	
    }

    public SignatureView(Context context, AttributeSet attr, int defStyle) {
	super(context, attr, defStyle);
	setPaint();
    }
    
    private void setPaint() {
	fPaint = new Paint();
	fPaint.setColor(0xffffff);
	fPaint.setAntiAlias(true);
	fPaint.setDither(true);
	fPaint.setStyle(Paint.Style.STROKE);
	fPaint.setStrokeJoin(Paint.Join.ROUND);
	fPaint.setStrokeCap(Paint.Cap.ROUND);
	fPaint.setStrokeWidth(5);
	fPath = new Path();	
    }
    
    public void clear() {
	if(fCanvas != null) {
	    // Alpha 255 makes the fill opaque, so drawPaint wipes every stroke from the bitmap.
	    fPaint.setARGB(255, 255, 255, 255);
	    fCanvas.drawPaint(fPaint);
	    invalidate();
	    
	    fHasSignature = false;
	}
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	int curW = fBitmap != null ? fBitmap.getWidth() : 0;
	int curH = fBitmap != null ? fBitmap.getHeight() : 0;
	
	// Runs only when the view exceeds the current bitmap in some dimension; the first call always
	// does, because the size starts at 0. The larger bitmap is filled white and keeps what was
	// drawn so far.
	if(curW < w || curH < h) {
	    if(curW < w) curW = w;
	    if(curH < h) curH = h;
	    
	    Bitmap old = fBitmap;
	    fBitmap = Bitmap.createBitmap(curW, curH, Bitmap.Config.RGB_565);
	    fCanvas = new Canvas();
	    fCanvas.setBitmap(fBitmap);
	    fPaint.setARGB(255, 255, 255, 255);
	    fCanvas.drawPaint(fPaint);
	    if(old != null) {
		fCanvas.drawBitmap(old, 0, 0, null);
	    }
	}
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
	if(fBitmap != null)
	    canvas.drawBitmap(fBitmap, 0, 0, null);
	fPaint.setARGB(255, 0, 0, 0);
        canvas.drawPath(fPath, fPaint);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
	int action = event.getAction();
	if(action == MotionEvent.ACTION_DOWN) {
	    touchStart(event.getX(), event.getY());
	} else if(action == MotionEvent.ACTION_MOVE) {
	    touchMove(event.getX(), event.getY());
	} else if(action == MotionEvent.ACTION_UP ||
		  action == MotionEvent.ACTION_CANCEL) {
	    touchUp();
	}
	
	// Returning true consumes the touch-down, which keeps the following move and up events coming
	// to this view.
	return true;
    }
    
    private void touchStart(float x, float y) {
	fHasSignature = true;
	
	fPath.reset();
	fPath.moveTo(x, y);
	fOldX = x;
	fOldY = y;
	invalidate();
    }
    
    private void touchMove(float x, float y) {
	float dx = Math.abs(x - fOldX);
	float dy = Math.abs(y - fOldY);
	if(dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
	    // Smooths the stroke: the last accepted point is the control point and the midpoint is the
	    // new end. From (10,10) to (16,10), dx is 6, so the curve ends at (13,10); a move from
	    // (10,10) to (12,11) is dropped.
	    fPath.quadTo(fOldX, fOldY, (fOldX + x)/2, (fOldY + y)/2);
	    fOldX = x;
	    fOldY = y;
	}
	invalidate();
    }
    
    private void touchUp() {
	// Extends the path to the last accepted point, which the quadratic step only reached halfway.
	fPath.lineTo(fOldX, fOldY);
	// copy and delete
	if(fBitmap != null && fCanvas != null) {
	    fPaint.setARGB(255, 0, 0, 0);
	    fCanvas.drawPath(fPath, fPaint);
	    invalidate();
	}
	fPath.reset();
	invalidate();
    }
    
    public Bitmap getBitmap() {
	return fBitmap;
    }
    
    public boolean hasSignature() {
	return fHasSignature;
    }
}
