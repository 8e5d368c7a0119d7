/*
 * Small replacement written for this project because the charting library org.achartengine is not
 * available. It holds only what ChartActivity and GraphicalView use.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/**
 * How one series (or, in a pie chart, one slice) is drawn.
 */
public class XYSeriesRenderer {

	private int			fColor		= Color.BLUE;
	private PointStyle	fPointStyle;
	private boolean		fFillPoints	= false;


	public int getColor() {
		return fColor;
	}


	public void setColor(int color) {
		fColor = color;
	}


	/**
	 * Without a point style only the line is drawn.
	 */
	public PointStyle getPointStyle() {
		return fPointStyle;
	}


	public void setPointStyle(PointStyle style) {
		fPointStyle = style;
	}


	public boolean isFillPoints() {
		return fFillPoints;
	}


	public void setFillPoints(boolean fill) {
		fFillPoints = fill;
	}


	/**
	 * Values are never written onto the chart, so the spacing is not used.
	 */
	public void setChartValuesSpacing(float spacing) {
	}
}
