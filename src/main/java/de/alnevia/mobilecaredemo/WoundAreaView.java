/*
 * Draws a red 1.5-pixel outline rectangle inset from the view edges; a 480×800 view gets the
 * rectangle from (80,20) to (400,650).
 */
package de.alnevia.mobilecaredemo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WoundAreaView extends View {
    public WoundAreaView(Context context, AttributeSet attrs) {
	super(context, attrs);
	setFocusable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
	canvas.drawColor(0x00000000);
	Paint p = new Paint();
	p.setAntiAlias(true);
	p.setColor(0xFFFF0000);
	p.setStyle(Paint.Style.STROKE);
	p.setStrokeWidth(1.5f);

	int w = getWidth();
	int h = getHeight();

	canvas.drawRect(80, 20, w - 80, h - 150, p);

    }

}
