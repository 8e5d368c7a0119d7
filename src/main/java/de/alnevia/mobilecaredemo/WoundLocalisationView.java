/*
 * Draws a body image with a tappable marker and turns each tap into a body-region name. On
 * touch-up the tap is stored as view pixels (fx, fy) and also scaled into a fixed 375 x 410
 * reference frame (nx, ny). That reference point is looked up in a table of rectangles, and the
 * matching region's string goes into the attached EditText. onDraw paints a circle at the pixel
 * position, and onSizeChanged rebuilds the pixel position from the reference one, so the marker
 * keeps its body spot when the size changes.
 */
package de.alnevia.mobilecaredemo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;

public class WoundLocalisationView extends ImageView {
	
	// Grösse des Referenzbildes
	private static final int BODY_IMAGE_WIDTH = 375;
	/**
	 * Reference-frame size; every ImageMap rectangle and every normalized coordinate is expressed
	 * in this frame.
	 */
	private static final int BODY_IMAGE_HEIGHT = 410;
	
	// Länge des Vektors zum Kreismittelpunkt.
	private static final int CIRCLE_RADIUS = 10;
	
	private EditText fEditText;
	
	// Positionsvektoren
	private float fx = -100;
	/**
	 * -100 marks "no position yet". fx/fy are view pixels; nx/ny hold the same position
	 * normalized, from the last tap or setNormalizedX/Y.
	 */
	private float fy = -100;
	private float nx = -100;
	private float ny = -100;
	
	// Imagemap
	private final ImageMap[] fMap = {
		new ImageMap(R.string.re_hand_palmar, 0, 204, 34, 250),
		new ImageMap(R.string.re_hand_dorsal, 342, 204, 375, 250),
		new ImageMap(R.string.li_hand_palmar, 138, 204, 174, 250),
		new ImageMap(R.string.li_hand_dorsal, 202, 204, 238, 250),
		new ImageMap(R.string.re_unterarm_anterior, 8, 158, 46, 203),
		new ImageMap(R.string.re_unterarm_posterior, 326, 158, 366, 203),
		new ImageMap(R.string.li_unterarm_anterior, 125, 158, 164, 203),
		new ImageMap(R.string.li_unterarm_posterior, 212, 158, 252, 203),
		new ImageMap(R.string.re_oberarm_anterior, 14, 72, 46, 157),
		new ImageMap(R.string.re_oberarm_posterior, 330, 72, 362, 157),
		new ImageMap(R.string.li_oberarm_anterior, 126, 72, 156, 157),
		new ImageMap(R.string.li_oberarm_posterior, 220, 72, 250, 157),
		new ImageMap(R.string.kopf_rostal, 60, 0, 112, 60),
		new ImageMap(R.string.kopf_okzipital, 264, 0, 314, 60),
		new ImageMap(R.string.rumpf_ventral, 47, 61, 125, 218),
		new ImageMap(R.string.rumpf_dorsal, 251, 61, 329, 218),
		new ImageMap(R.string.re_oberschenkel_ventral, 48, 219, 85, 286),
		new ImageMap(R.string.re_oberschenkel_dorsal, 290, 219, 328, 286),
		new ImageMap(R.string.li_oberschenkel_ventral, 86, 219, 124, 286),
		new ImageMap(R.string.li_oberschenkel_dorsal, 252, 219, 289, 286),
		new ImageMap(R.string.re_unterschenkel_ventral, 54, 287, 82, 388),
		new ImageMap(R.string.re_unterschenkel_dorsal, 292, 287, 320, 388),
		new ImageMap(R.string.li_unterschenkel_ventral, 89, 287, 118, 388),
		new ImageMap(R.string.li_unterschenkel_dorsal, 258, 287, 287, 388),
		new ImageMap(R.string.re_fuss_distal, 58, 389, 84, 410),
		new ImageMap(R.string.re_fuss_proximal, 290, 389, 314, 410),
		new ImageMap(R.string.li_fuss_distal, 88, 389, 116, 410),
		new ImageMap(R.string.li_fuss_proximal, 264, 389, 288, 410)
	};
	
	
	// Zeichenwerkzeuge
	private Paint fCirclePaint;
	
	public WoundLocalisationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        fCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fCirclePaint.setColor(0x99F07777);
        fCirclePaint.setStyle(Paint.Style.FILL);
        fCirclePaint.setStrokeWidth(5);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
    
		// Grösse umrechnen: dp -> px
		float faktor = 
			this.getContext().getResources().getDisplayMetrics().density;
        
		// CIRCLE_RADIUS is in dp, so scaling by density keeps the marker the same physical size;
		// for example, 10 dp at density 2 gives a 20 px radius. While fx/fy are still -100, the
		// centre lies above and left of the view.
		float radius = CIRCLE_RADIUS * faktor;
		canvas.drawCircle(fx, fy, radius, fCirclePaint);		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Bildpunkte auf dem Screen
		float x = event.getX();
		float y = event.getY();
		
		// ACTION_DOWN and ACTION_MOVE must return true, or the view would not receive the
		// ACTION_UP that places the marker.
		switch(event.getAction()) {
			case MotionEvent.ACTION_UP:
				fx = x;
				fy = y;
				invalidate();
			
				// Punkt umrechnen auf Koordinaten des Referenzbildes
				// 375 x 410 Pixel Referenzbild
				float tx = x / this.getWidth() * BODY_IMAGE_WIDTH;
				float ty = y / this.getHeight() * BODY_IMAGE_HEIGHT;
				nx = tx;
				ny = ty;
			
				// Punkt in Lokalisations-String wandeln				
				if(fEditText != null) {
					fEditText.setText(getMapping(tx, ty));
				}
				
				return true;
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				return true;
			default:
				return false;
		}
	}
	
	public float getWoundX() {
		return fx;
	}
	
	public float getWoundY() {
		return fy;
	}
	
	/**
	 * Recomputed from the pixel position and the current size instead of returning nx, so it also
	 * reflects setWoundX. With the -100 sentinel and a nonzero width the result is negative, which
	 * the activity rejects on save.
	 */
	public float getNormalizedX() {
		return fx / this.getWidth() * BODY_IMAGE_WIDTH;
	}
	
	public float getNormalizedY() {
		return fy / this.getHeight() * BODY_IMAGE_HEIGHT;
	}
	
	public void setEditText(EditText editText) {
		fEditText = editText;
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Runs once a real size is known; nx/ny stay normalized, so every new size places the
		// marker from them.
		if(w != 0 && h != 0) {
		
			// Punkt umrechnen auf unterschiedlichen Displays
			// Reales Bild: 375 x 410 Pixel
			fx = nx * this.getWidth() / BODY_IMAGE_WIDTH;
			fy = ny * this.getHeight() / BODY_IMAGE_HEIGHT;
		}
	}
	
	/**
	 * Scans the rectangles in array order and returns the first match's string. Edges are
	 * inclusive, so a point on a shared edge takes the earlier entry: (125, 180) lies in both
	 * li_unterarm_anterior and rumpf_ventral and maps to li_unterarm_anterior. A point in no
	 * rectangle yields an empty string, which clears the EditText.
	 */
	private String getMapping(float x, float y) {
		String ret = "";
		for(int i = 0; i < fMap.length; i++) {
			if(fMap[i].isInside(x, y)) {
				ret = this.getContext().getString(fMap[i].getName());
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Changes only the pixel position; nx stays as it is, so the next onSizeChanged moves the
	 * marker back to the normalized point.
	 */
	public void setWoundX(int x) {
		fx = x;
	}
	
	public void setWoundY(int y) {
		fy = y;
	}
	
	public void setNormalizedX(float x) {
		fx = this.getWidth() * x / BODY_IMAGE_WIDTH;
		nx = x;
	}
	
	public void setNormalizedY(float y) {
		fy = this.getHeight() * y / BODY_IMAGE_HEIGHT;
		ny = y;
	}
	
	
	/**
	 * Axis-aligned rectangle in reference coordinates, tied to the string resource id that getName
	 * returns.
	 */
	private class ImageMap {
		private int fName;
		private float fx1, fy1, fx2, fy2;
		
		private ImageMap(int name, float x1, float y1, float x2, float y2) {
			fName = name;
			fx1 = x1;
			fy1 = y1;
			fx2 = x2;
			fy2 = y2;
		}
		
		public boolean isInside(float x, float y) {
			return x >= fx1 && x <= fx2 && y >= fy1 && y <= fy2;
		}
		
		public int getName() {
			return fName;
		}
	}
}
