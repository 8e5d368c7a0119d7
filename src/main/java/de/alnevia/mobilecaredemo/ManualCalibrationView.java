/*
 * Draws a two-point gauge over a WebView and turns the gap between its two tick marks into a
 * pixels-per-centimetre value. Points A and B are the ends of a dashed line. onDraw derives an
 * offset (cx, cy), one circle radius long and parallel to the line, and uses it to place a handle
 * circle beyond each end and a tick inside each end. onTouchEvent hit-tests the handles with the
 * cx and cy stored by the last draw. Touches outside the handles scroll the WebView and show zoom
 * buttons, and the zoom listener tracks the zoom level.
 */
package de.alnevia.mobilecaredemo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

public class ManualCalibrationView extends View {
	/**
	 * Display density read at field initialisation; the sizes below multiply by it to get pixels.
	 */
	private float density = getContext().getResources().getDisplayMetrics().density;

	private float fAx = 100;
	private float fAy = 100;
	private float fBx = 200 * density;
	private float fBy = 100;
	private final float CIRCLE_RADIUS = 40 * density;
	/**
	 * Drags keep A and B at least this far apart, and a point that gets too close is snapped back
	 * to MIN_DISTANCE + 1.
	 */
	private final float MIN_DISTANCE = 80 * density;
	private Paint fCirclePaint;
	private Paint fInnerCircle;
	private Paint fLinePaint;
	private Paint fLineShadow;
	private Paint fTextPaint;
	private float cx, cy; // get cx, and cy by cos and sin. Got the cosine by the
					 // sides of a triangle...
	private float orthoAx, orthoAy; // to connect it with the target point with
							  // the normal vector
	private float orthoBx, orthoBy;
	private WebView fWebView;
	private Path path;

	private float len;

	/**
	 * Touch modes: ACTION_DOWN picks one, ACTION_MOVE acts on it and ACTION_UP resets it to NONE.
	 */
	private static final int NONE = 0;
	private static final int FIRSTCIRCLE = 1;
	private static final int SECONDCIRCLE = 2;
	private static final int PAN = 3;

	private int mode = NONE;
	private float fOldx;
	private float fOldy;

	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDist = 1;
	float bmpx = 0;
	float bmpy = 0;
	boolean rescale = false;

	private ZoomButtonsController fZoom;

	private static final int MAXZOOMLEVEL = 5;
	/**
	 * Zoom steps taken, kept between 0 and MAXZOOMLEVEL by the listener below.
	 */
	private int fZoomLevel = 0;

	public ManualCalibrationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		fCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fCirclePaint.setColor(0x99F0F0F0);
		fCirclePaint.setStyle(Paint.Style.STROKE);
		fCirclePaint.setStrokeWidth(5);

		fInnerCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
		fInnerCircle.setColor(0x99000000);
		fInnerCircle.setStyle(Paint.Style.STROKE);
		fInnerCircle.setStrokeWidth(2);

		fLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fLinePaint.setColor(0xfff0f0f0);
		fLinePaint.setPathEffect(new DashPathEffect(
				new float[] { 10, 5, 10, 5 }, 0));

		fLineShadow = new Paint(Paint.ANTI_ALIAS_FLAG);
		fLineShadow.set(fLinePaint);
		fLineShadow.setColor(0x99000000);

		fTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fTextPaint.setColor(0xfff0f0f0);
		fTextPaint.setTextSize(16);
		fTextPaint.setShadowLayer(1, 1, 1, Color.BLACK);

		// Width of the label, used in onDraw to place it near the middle of the line.
		len = fLinePaint.measureText("1cm");

		path = new Path();

		// The cast needs the view's context to be an Activity; the result may be null, and
		// setWebView can replace it.
		fWebView = (WebView) ((Activity) getContext())
				.findViewById(R.id.manualcalibrationwebview);

		fZoom = new ZoomButtonsController(ManualCalibrationView.this);
		// Zoom out starts disabled because fZoomLevel starts at 0.
		fZoom.setZoomOutEnabled(false);
		fZoom.setOnZoomListener(new ZoomButtonsController.OnZoomListener() {

			@Override
			public void onZoom(boolean zoomIn) {
				// The buttons are toggled only at the bounds, e.g. zooming in from level 4 reaches
				// 5 and disables zoom in, and the next zoom out back to 4 enables it again.
				if (fWebView != null && zoomIn) {
					if (fZoomLevel < MAXZOOMLEVEL) {
						fWebView.zoomIn();
						fZoomLevel++;
						if (fZoomLevel == MAXZOOMLEVEL) {
							fZoom.setZoomInEnabled(false);
						}
						if (fZoomLevel == 1) {
							fZoom.setZoomOutEnabled(true);
						}
					}
				}
				if (fWebView != null && !zoomIn) {
					if (fZoomLevel > 0) {
						fWebView.zoomOut();
						fZoomLevel--;
						if (fZoomLevel == (MAXZOOMLEVEL - 1)) {
							fZoom.setZoomInEnabled(true);
						}
						if (fZoomLevel == 0) {
							fZoom.setZoomOutEnabled(false);
						}
					}
				}
			}

			@Override
			public void onVisibilityChanged(boolean visible) {

			}
		});

	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Get the angle of the line
		float tangens = fAx > fBx ? -9999 : 9999;
		// When A and B share a y value, +-9999 stands in for the slope to avoid dividing by zero.
		// This gives (cx, cy) close to (R, 0) before the flip, or (-R, 0) when A lies right of B.
		if (fAy != fBy) {
			tangens = (fAx - fBx) / (fAy - fBy);
		}
		// Example: A=(100,100), B=(100,300) gives tangens 0, so cy=R and cx=0, and the flip below
		// makes it (0,-R), putting A's circle at (100,100-R), above A.
		cy = CIRCLE_RADIUS / FloatMath.sqrt(tangens * tangens + 1f);
		cx = cy * tangens;
		// After this flip, (cx, cy) points from B toward A.
		if (fAy <= fBy) {
			cx = cx * -1;
			cy = cy * -1;
		}

		// Circles
		canvas.drawCircle(fAx + cx, fAy + cy, CIRCLE_RADIUS, fCirclePaint);
		canvas.drawCircle(fAx + cx, fAy + cy, CIRCLE_RADIUS, fInnerCircle);
		canvas.drawCircle(fBx - cx, fBy - cy, CIRCLE_RADIUS, fCirclePaint);
		canvas.drawCircle(fBx - cx, fBy - cy, CIRCLE_RADIUS, fInnerCircle);

		// Line
		canvas.drawLine(fAx + 1, fAy + 1, fBx + 1, fBy + 1, fLineShadow);
		canvas.drawLine(fAx, fAy, fBx, fBy, fLinePaint);

		// Each tick is centred 1.5 radii in from its end toward the other end and spans R on
		// either side along the perpendicular (-cy, cx).
		orthoAx = (float) (fAx - cx * 1.5);
		orthoAy = (float) (fAy - cy * 1.5);
		orthoBx = (float) (fBx + cx * 1.5);
		orthoBy = (float) (fBy + cy * 1.5);
		canvas.drawLine(orthoAx - cy + 1, orthoAy + cx + 1, orthoAx + cy + 1,
				orthoAy - cx + 1, fLineShadow);
		canvas.drawLine(orthoBx - cy + 1, orthoBy + cx + 1, orthoBx + cy + 1,
				orthoBy - cx + 1, fLineShadow);
		canvas.drawLine(orthoAx - cy, orthoAy + cx, orthoAx + cy, orthoAy - cx,
				fLinePaint);
		canvas.drawLine(orthoBx - cy, orthoBy + cx, orthoBx + cy, orthoBy - cx,
				fLinePaint);
		// Text "1cm"
		path.reset();
		path.moveTo(fAx, fAy);
		path.lineTo(fBx, fBy);
		// Half the line length minus half the label width; the -3 vertical offset lifts the text
		// above the line.
		float dx = FloatMath.sqrt((fAx - fBx) * (fAx - fBx)
				+ (fAy - fBy) * (fAy - fBy)) / 2 - len / 2;
		canvas.drawTextOnPath("1cm", path, dx, -3, fTextPaint);

		if (Debug.isVerbose()) {
			float pixelpercm = FloatMath.sqrt((orthoAx - orthoBx)
					* (orthoAx - orthoBx) + (orthoAy - orthoBy)
					* (orthoAy - orthoBy));

			float zoom = fWebView.getScale();
			// The tick gap in screen pixels is divided by the WebView scale and then multiplied by
			// fRatio.
			pixelpercm = (pixelpercm / zoom) * fRatio;

			canvas.drawText("1cm in px=" + pixelpercm, 20, 20, fTextPaint);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Hides the zoom controls once the view leaves the window.
		fZoom.setVisible(false);
	}

	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// Square hit box around each circle centre; A is tested first, so it wins where the
			// boxes overlap.
			if (Math.abs(x - fAx - cx) <= CIRCLE_RADIUS
					&& Math.abs(y - fAy - cy) <= CIRCLE_RADIUS) {
				mode = FIRSTCIRCLE;
			} else if (Math.abs(x - fBx + cx) <= CIRCLE_RADIUS
					&& Math.abs(y - fBy + cy) <= CIRCLE_RADIUS) {
				mode = SECONDCIRCLE;
			} else {
				// Normal panning mode
				mode = PAN;
				fOldx = x;
				fOldy = y;
				// Zoom controls appear only when a pan starts.
				fZoom.setVisible(true);
			}
			break;

		case MotionEvent.ACTION_UP:
			mode = NONE;
			invalidate();
			break;

		case MotionEvent.ACTION_MOVE:
			if (mode == FIRSTCIRCLE) {
				// The distance is measured before the move, so one step may bring A closer than
				// MIN_DISTANCE, and the next move then snaps it back.
				float distance = FloatMath.sqrt((fAx - fBx) * (fAx - fBx)
						+ (fAy - fBy) * (fAy - fBy));
				if (distance > MIN_DISTANCE) {
					// Subtracting the offset keeps the circle centre, not the line end, under the
					// finger.
					fAx = x - cx;
					fAy = y - cy;
				} else {
					// When A is too close, it is placed MIN_DISTANCE + 1 from B along the current
					// direction, on the side the touch y falls. The extra pixel lets the next move
					// pass the distance check. On a level line +-9999 stands in for the slope, with
					// the sign that keeps A on its side.
					float tangens = (fAy != fBy) ? (fAx - fBx) / (fAy - fBy) : ((y <= fBy) == (fAx < fBx) ? 9999 : -9999);
					fAy = (MIN_DISTANCE + 1) / FloatMath.sqrt(tangens * tangens + 1f);
					fAx = fAy * tangens;
					// Example with density 1: B=(100,300) and A=(100,250) give tangens 0, fAy=81
					// and fAx=0, and a touch with y at most 300 puts A at (100,219).
					if (y <= fBy) {
						fAx = fBx - fAx;
						fAy = fBy - fAy;
					} else {
						fAx += fBx;
						fAy += fBy;
					}
				}
			} else if (mode == SECONDCIRCLE) {
				float distance = FloatMath.sqrt((fAx - fBx) * (fAx - fBx)
						+ (fAy - fBy) * (fAy - fBy));
				if (distance > MIN_DISTANCE) {
					fBx = x + cx;
					fBy = y + cy;
				} else {
					// Same snap as for A, with A fixed and B moved.
					float tangens = (fBy != fAy) ? (fBx - fAx) / (fBy - fAy) : ((y <= fAy) == (fBx < fAx) ? 9999 : -9999);
					fBy = (MIN_DISTANCE + 1) / FloatMath.sqrt(tangens * tangens + 1f);
					fBx = fBy * tangens;
					if (y <= fAy) {
						fBx = fAx - fBx;
						fBy = fAy - fBy;
					} else {
						fBx += fAx;
						fBy += fAy;
					}
				}
			} else if (mode == PAN) { // Normal panning mode
				if (fWebView != null) {
					float webViewHeight = fWebView.getHeight();
					float webViewWidth = fWebView.getWidth();
					// Scrolls only while the touch is inside the WebView bounds; the last point is
					// updated only then, so movement outside is added to the next scroll.
					if (x >= 0 && y >= 0 && x <= webViewWidth && y <= webViewHeight) {
						fWebView.scrollBy((int) (fOldx - x),
								(int) (fOldy - y));
						fOldx = x;
						fOldy = y;
					}
				}
			}

			invalidate();
			break;
		}

		// Consuming every event keeps the later move and up events coming to this view.
		return true;

	}

	public float getFirstX() {
		return fAx;
	}

	public float getFirstY() {
		return fAy;
	}

	public float getSecondX() {
		return fBx;
	}

	public float getSecondY() {
		return fBy;
	}

	/**
	 * Nothing is redrawn here; the new positions show at the next draw.
	 */
	public void setCircles(float ax, float ay, float bx, float by) {
		fAx = ax;
		fAy = ay;
		fBx = bx;
		fBy = by;
	}

	public void setWebView(WebView view) {
		fWebView = view;
	}
	
	public float getPixelPerCm() {
		// Uses the tick positions stored by the last onDraw, so before the first draw they are all
		// 0 and the method returns 0.
		float pixelpercm = FloatMath.sqrt((orthoAx - orthoBx)
				* (orthoAx - orthoBx) + (orthoAy - orthoBy)
				* (orthoAy - orthoBy));

		float zoom = fWebView.getScale();

		pixelpercm = (pixelpercm / zoom) * fRatio;
		return pixelpercm;
	}

	/**
	 * Default of 1 leaves the computed value unscaled.
	 */
	float fRatio = 1;

	public void setRatio(float ratio) {
		this.fRatio = ratio;
	}

}
