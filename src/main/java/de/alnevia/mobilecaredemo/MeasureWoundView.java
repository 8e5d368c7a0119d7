/*
 * A WebView subclass used as a drawing surface. Each finger stroke becomes a PathContainer outline
 * in the current colour, and lifting the finger closes it back to its start. Tapping an outline's
 * circular delete button removes it, and tapping the top-left panel button starts
 * MeasureWoundToolsActivity with the outlines, per-colour counts, colour and pixel scale.
 * onTouchEvent passes down, move and up events to touch_start, touch_move and touch_up. These
 * share fWasButtonPressed, fDeletePressed, fCurrentContainer and fTouch to track which gesture is
 * running: panel press, delete press or drawing. onDraw paints outlines translucently, then delete
 * buttons, mm labels on blue outlines and the panel button; setDrawToScreen(false) hides both
 * kinds of button.
 */
package de.alnevia.mobilecaredemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.util.ArrayList;

public class MeasureWoundView extends WebView{
	public static final int ACTIVITY_CREATE = 1111;
	/**
	 * fDeletePressed holds an outline index while the finger is on that delete button,
	 * DELETE_BUT_MOVED once it slides off, and NO_DELETE otherwise.
	 */
	private static final int DELETE_BUT_MOVED = -1;
	private static final int NO_DELETE = -2;

	private Path fTextPath;

	private ArrayList<PathContainer> fPaths;
	private Paint fButtonPaint, fButtonPressedPaint, fTextPaint;
	private Bitmap fButtonBitmap;
	private RectF fButtonRect;

	private float fX, fY, startX, startY;
	private boolean fTouch = false;
	private float fPixelPerCm = 0;
	/**
	 * Incremented when an outline is closed and decremented when one is deleted; sent to the tools
	 * activity as "Blue", "Green" and "Orange".
	 */
	private int nBlue=0, nGreen=0, nOrange=0;
    /**
     * Index in fPaths of the outline being drawn, or -1 when there is none.
     */
    private int fCurrentContainer;
    private boolean fIsButtonPressed = false;
    /**
     * fWasButtonPressed marks a gesture that began on the panel; fIsButtonPressed says whether the
     * finger is still inside it.
     */
    private boolean fWasButtonPressed = false;
    private int fCurrentColor;
    private boolean fDrawToScreen = true;
    private int fDeletePressed = NO_DELETE;

    /**
     * Field initialisers run after the WebView constructor, so the context is available. At
     * density 2 the radius is 40 px and the offset 20 px.
     */
    private final float density = this.getContext().getResources().getDisplayMetrics().density;
    private final float TOUCH_TOLERANCE = 1.0f * density;
    private final float CIRCLE_RADIUS = 20.0f * density;
    private final float LINE_OFFSET = 10.0f * density;

	public MeasureWoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		fCurrentContainer = -1;
		fPaths = new ArrayList<PathContainer>();

		float buttonSize = 53 * context.getResources().getDisplayMetrics().density;
		fButtonRect = new RectF(4,4, 4+buttonSize,4+buttonSize);
		fButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fButtonPaint.setColor(0x80AAAAAA);
		fButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fButtonPaint.setColor(0xA0AAAAAA);
		fButtonPressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fButtonPressedPaint.setColor(0xA0FF9900);
		fTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fTextPaint.setColor(0xfff0f0f0);
		// Raw pixels, not scaled by density.
		fTextPaint.setTextSize(16);
		fTextPaint.setShadowLayer(1, 1, 1, Color.BLACK);
		fCurrentColor = PathContainer.BLUE;
		fTextPath = new Path();

		fButtonBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.control_panel);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		for(int i=0; i < fPaths.size(); i++){
			// Single-point outlines (a touch that has not moved yet) are not drawn.
			if(fPaths.get(i).size() <= 1)
				continue;
			Path path = fPaths.get(i).getPath();
			Paint transPaint = fPaths.get(i).getTransparentPaint();
			canvas.drawPath(path, transPaint);
			// The outline currently being traced shows no delete button.
			if(i != fCurrentContainer || !fTouch) {
				Point button = fPaths.get(i).getDeleteButton();
				Paint buttonPaint = fDeletePressed == i ? fPaths.get(i).getSolidDarkPaint() : fPaths.get(i).getSolidLightPaint();
				Paint blackPaint = fPaths.get(i).getBlack();
				if(fDrawToScreen) {
					canvas.drawCircle(button.x, button.y, CIRCLE_RADIUS, buttonPaint);
					canvas.drawCircle(button.x, button.y, CIRCLE_RADIUS, blackPaint);
					// Two diagonals between corners inset by LINE_OFFSET draw an X; with radius 40
					// and offset 20, one runs from (x-20, y-20) to (x+20, y+20).
					canvas.drawLine(button.x - CIRCLE_RADIUS + LINE_OFFSET, button.y  - CIRCLE_RADIUS + LINE_OFFSET,
							button.x + CIRCLE_RADIUS - LINE_OFFSET, button.y + CIRCLE_RADIUS - LINE_OFFSET, blackPaint);
					canvas.drawLine(button.x + CIRCLE_RADIUS - LINE_OFFSET, button.y - CIRCLE_RADIUS + LINE_OFFSET,
							button.x - CIRCLE_RADIUS + LINE_OFFSET, button.y + CIRCLE_RADIUS - LINE_OFFSET, blackPaint);
				}
			}

			// Only BLUE outlines get calcBoundingBox in touch_up; labels are drawn only when
			// the width is non-zero.
			if(fPaths.get(i).getWidth() == 0)
				continue;
			PointF[] boundingBox = fPaths.get(i).getBoundingBox();
			// Edges 1→2 and 2→3 of the box are drawn and labelled.
			if(boundingBox.length == 4) {
				canvas.drawLine(boundingBox[1].x, boundingBox[1].y, boundingBox[2].x, boundingBox[2].y, fTextPaint);
				canvas.drawLine(boundingBox[2].x, boundingBox[2].y, boundingBox[3].x, boundingBox[3].y, fTextPaint);

				// Pixels × 10 / px-per-cm gives mm: 150 px at 50 px/cm → 30 mm.
				int w = (int)(fPaths.get(i).getWidth() * 10/fPixelPerCm );
				int h = (int)(fPaths.get(i).getHeigth() * 10/fPixelPerCm );

				fTextPath.reset();
				fTextPath.moveTo(boundingBox[1].x, boundingBox[1].y);
				fTextPath.lineTo(boundingBox[2].x, boundingBox[2].y);
				// Half of each edge length is used to centre the text: start offset = half the
				// edge minus half the text width.
				float dis1 = (float)Math.sqrt( (boundingBox[1].x-boundingBox[2].x) * (boundingBox[1].x-boundingBox[2].x) + (boundingBox[1].y-boundingBox[2].y) * (boundingBox[1].y-boundingBox[2].y) );
				dis1 = dis1/2 ;
				float dis2 = (float)Math.sqrt( (boundingBox[2].x-boundingBox[3].x) * (boundingBox[2].x-boundingBox[3].x) + (boundingBox[2].y-boundingBox[3].y) * (boundingBox[2].y-boundingBox[3].y) );
				dis2 = dis2/2 ;

				String text;
				// The shorter edge gets the width label and the longer one the height; on a tie
				// edge 1→2 shows height.
				if (dis1 < dis2)
					text = w+"mm";
				else
					text = h+"mm";
				float widthText = fTextPaint.measureText(text) / 2f;
				// A vertical offset of -3 lifts the text just off the edge line.
				canvas.drawTextOnPath(text, fTextPath, dis1-widthText, -3f, fTextPaint);


				fTextPath.reset();
				fTextPath.moveTo(boundingBox[2].x, boundingBox[2].y);
				fTextPath.lineTo(boundingBox[3].x, boundingBox[3].y);

				if (dis1 < dis2)
					text = h+"mm";
				else
					text = w+"mm";
				widthText = fTextPaint.measureText(text) / 2f;

				canvas.drawTextOnPath(text, fTextPath, dis2-widthText, -3f, fTextPaint);
			}
		}

		if(fDrawToScreen) {
			if(!fIsButtonPressed) {
				canvas.drawRoundRect(fButtonRect, 5, 5, fButtonPaint);
				canvas.drawBitmap(fButtonBitmap, null, fButtonRect, fButtonPaint);
			}
			else if(fIsButtonPressed) {
				canvas.drawRoundRect(fButtonRect, 5, 5, fButtonPressedPaint);
				canvas.drawBitmap(fButtonBitmap, null, fButtonRect, fButtonPressedPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				break;
		}
		// Every event is consumed and super is not called, so the WebView's own touch handling
		// never runs.
		return true;
	}

	private void touch_start(float x, float y) {
		// Checked first, so the panel takes precedence over delete buttons and drawing.
		if(fButtonRect.contains(x,y)) {
			fIsButtonPressed = true;
			fWasButtonPressed = true;
		}
		else {
            // Searches from the newest outline, so the newest wins where delete buttons overlap;
            // the hit area is a square of side 2 × CIRCLE_RADIUS.
            for(int i=fPaths.size()-1; i>=0; i--) {
            	Point button = fPaths.get(i).getDeleteButton();
                float dx = Math.abs(button.x - x);
                float dy = Math.abs(button.y - y);
                if (dx <= CIRCLE_RADIUS && dy <= CIRCLE_RADIUS) {
                	fDeletePressed = i;
                	return;
                }
            }
			startX = x;
			startY = y;
			fX = x;
			fY = y;
			// The container is added at touch-down with one point; it grows only once moves pass
			// TOUCH_TOLERANCE.
			PathContainer pc = new PathContainer();
			pc.setColor(fCurrentColor);
			fPaths.add(pc);
			pc.add(x, y);
			fCurrentContainer = fPaths.size() - 1;
			pc.getPath().moveTo(x, y);
			fTouch = true;
		}
	}

	private void touch_move(float x, float y) {
		// Leaving the panel cancels the press, and moving back in does not restore it.
		if(fWasButtonPressed) {
			if(fIsButtonPressed && !fButtonRect.contains(x,y))
				fIsButtonPressed = false;
		}
		else if(fDeletePressed > NO_DELETE) {
			if(fDeletePressed != DELETE_BUT_MOVED) {
				Point button = fPaths.get(fDeletePressed).getDeleteButton();
				if(x<(button.x-CIRCLE_RADIUS) || x>(button.x+CIRCLE_RADIUS) || y<(button.y-CIRCLE_RADIUS) || y>(button.y+CIRCLE_RADIUS))
					fDeletePressed = DELETE_BUT_MOVED;
			}
		}
		else {
			float dx = x - fX;
			float dy = y - fY;

			// Tolerance is measured from the last stored point, so a slow trace still adds points.
			if (Math.abs(dx) >= TOUCH_TOLERANCE || Math.abs(dy) >= TOUCH_TOLERANCE) {
				PathContainer pc = fPaths.get(fCurrentContainer);
				pc.getPath().lineTo(x, y);
				pc.add(x, y);
				fX = x;
				fY = y;
			}
		}
	}

	private void touch_up() {
		if(fWasButtonPressed) {
			fWasButtonPressed = false;
			// The tools activity opens only if the finger lifted inside the panel; getContext()
			// must be an Activity for the cast.
			if(fIsButtonPressed == true) {
				fIsButtonPressed = false;
				// weiter zum Menü
				Intent i = new Intent().setClass(getContext(), MeasureWoundToolsActivity.class);
				i.putExtra("Blue", nBlue);
				i.putExtra("Green", nGreen);
				i.putExtra("Orange", nOrange);
				i.putExtra("Color", fCurrentColor);
				i.putExtra("PixelPerCm", fPixelPerCm);
                i.putExtra("Scale", getScale());
				i.putParcelableArrayListExtra("PathContainer", fPaths);
				((Activity)this.getContext()).startActivityForResult(i, ACTIVITY_CREATE);
			}
		}
		else {
			fTouch = false;
			// Only a real index, meaning the finger was lifted without sliding off the button.
			if(fDeletePressed > -1) {
				// Any colour other than BLUE or GREEN is counted as orange.
				int color = fPaths.get(fDeletePressed).getColor();
				if(color == PathContainer.BLUE)
					nBlue--;
				else if(color == PathContainer.GREEN)
					nGreen--;
				else
					nOrange--;

				// Later outlines shift down one index.
				fPaths.remove(fDeletePressed);
				if(fDeletePressed == fCurrentContainer)
					fCurrentContainer = -1;

				invalidate();
				fDeletePressed = NO_DELETE;
				Debug.e("nBlue:"+nBlue, getClass());
			}
			else {
				fDeletePressed = NO_DELETE;
				if(fCurrentContainer >= 0 && fCurrentContainer < fPaths.size()) {
					PathContainer pc = fPaths.get(fCurrentContainer);
					// A tap with no movement leaves one point and is discarded without being
					// counted.
					if(pc.size() == 1)
						fPaths.remove(fCurrentContainer);
					else {
						// Joining back to the start point closes the outline.
						pc.getPath().lineTo(startX, startY);
						if(pc.getColor() == PathContainer.BLUE) {
							nBlue++;
		                	// Only BLUE gets a bounding box, so only it shows dimensions and
		                	// supplies Width and Height on save.
		                	pc.calcBoundingBox();
						}
						else if(pc.getColor() == PathContainer.GREEN)
							nGreen++;
						else
							nOrange++;
					}
				}
				// The outline is finished, so a later lift (such as one after a delete press that
				// slid off its button) neither closes nor counts it again, and deleting other
				// outlines cannot shift this index.
				fCurrentContainer = -1;
				Debug.e("nBlue:"+nBlue, getClass());
			}
		}
	}

	/**
	 * Applies to the next outline started, not to existing ones.
	 */
	public void setColor(int color) {
		fCurrentColor = color;
	}

	/**
	 * onDraw uses it for mm labels, and it is passed on to the tools activity.
	 */
	public void setPixelPerCm(float pixelPerCm) {
		this.fPixelPerCm = pixelPerCm;
	}

	public void setDrawToScreen(boolean drawToScreen) {
		fDrawToScreen = drawToScreen;
	}

	/**
	 * Returns the live list that the view draws and edits.
	 */
	public ArrayList<PathContainer> getPaths() {
		return fPaths;
	}

	/**
	 * nBlue, nGreen and nOrange are not recalculated from the new list.
	 */
	public void setPaths(ArrayList<PathContainer> fPaths) {
		this.fPaths = fPaths;
	}
}
