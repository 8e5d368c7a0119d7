/*
 * Small replacement written for this project because the charting library org.achartengine is not
 * available. It holds only what ChartActivity and GraphicalView use.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * How a whole chart is drawn: title, text sizes, colours, margins, axis ranges, labels and one
 * XYSeriesRenderer per series (or per slice of a pie chart). An axis limit left at NaN is taken
 * from the data.
 */
public class XYMultipleSeriesRenderer {

	private String								fChartTitle;
	private float								fChartTitleTextSize	= 15;
	private float								fLabelsTextSize		= 10;
	private int									fLabelsColor		= Color.LTGRAY;
	private float								fAxisTitleTextSize	= 12;
	private String								fXTitle;
	private int									fMarginsColor		= Color.WHITE;
	/** top, left, bottom, right in pixels */
	private int[]								fMargins			= new int[] { 20, 30, 10, 20 };
	private boolean								fShowGrid			= false;
	private float								fPointSize			= 3;
	private int									fXLabels			= 5;
	private Paint.Align							fYLabelsAlign		= Paint.Align.RIGHT;
	private double								fXAxisMin			= Double.NaN;
	private double								fXAxisMax			= Double.NaN;
	private double								fYAxisMin			= Double.NaN;
	private double								fYAxisMax			= Double.NaN;
	private double								fBarSpacing			= 0;
	private final TreeMap<Double, String>		fXTextLabels		= new TreeMap<Double, String>();
	private final ArrayList<XYSeriesRenderer>	fRenderers			= new ArrayList<XYSeriesRenderer>();


	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		fRenderers.add(renderer);
	}


	public int getSeriesRendererCount() {
		return fRenderers.size();
	}


	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return fRenderers.get(index);
	}


	public String getChartTitle() {
		return fChartTitle;
	}


	public void setChartTitle(String title) {
		fChartTitle = title;
	}


	public float getChartTitleTextSize() {
		return fChartTitleTextSize;
	}


	public void setChartTitleTextSize(float size) {
		fChartTitleTextSize = size;
	}


	public float getLabelsTextSize() {
		return fLabelsTextSize;
	}


	public void setLabelsTextSize(float size) {
		fLabelsTextSize = size;
	}


	public int getLabelsColor() {
		return fLabelsColor;
	}


	public void setLabelsColor(int color) {
		fLabelsColor = color;
	}


	public float getAxisTitleTextSize() {
		return fAxisTitleTextSize;
	}


	public void setAxisTitleTextSize(float size) {
		fAxisTitleTextSize = size;
	}


	public String getXTitle() {
		return fXTitle;
	}


	public void setXTitle(String title) {
		fXTitle = title;
	}


	/**
	 * The colour of the whole view background.
	 */
	public int getMarginsColor() {
		return fMarginsColor;
	}


	public void setMarginsColor(int color) {
		fMarginsColor = color;
	}


	public int[] getMargins() {
		return fMargins;
	}


	/**
	 * @param margins
	 *            top, left, bottom and right space in pixels, kept in addition to the room the title
	 *            and the labels take
	 */
	public void setMargins(int[] margins) {
		fMargins = margins;
	}


	public boolean isShowGrid() {
		return fShowGrid;
	}


	public void setShowGrid(boolean showGrid) {
		fShowGrid = showGrid;
	}


	/**
	 * The diameter of the point markers in pixels.
	 */
	public float getPointSize() {
		return fPointSize;
	}


	public void setPointSize(float size) {
		fPointSize = size;
	}


	/**
	 * The approximate number of numeric x labels; 0 leaves only the text labels.
	 */
	public int getXLabels() {
		return fXLabels;
	}


	public void setXLabels(int xLabels) {
		fXLabels = xLabels;
	}


	public Paint.Align getYLabelsAlign() {
		return fYLabelsAlign;
	}


	public void setYLabelsAlign(Paint.Align align) {
		fYLabelsAlign = align;
	}


	public double getXAxisMin() {
		return fXAxisMin;
	}


	public void setXAxisMin(double min) {
		fXAxisMin = min;
	}


	public double getXAxisMax() {
		return fXAxisMax;
	}


	public void setXAxisMax(double max) {
		fXAxisMax = max;
	}


	public double getYAxisMin() {
		return fYAxisMin;
	}


	public void setYAxisMin(double min) {
		fYAxisMin = min;
	}


	public double getYAxisMax() {
		return fYAxisMax;
	}


	public void setYAxisMax(double max) {
		fYAxisMax = max;
	}


	/**
	 * The gap between two bars as a part of the bar width.
	 */
	public double getBarSpacing() {
		return fBarSpacing;
	}


	public void setBarSpacing(double spacing) {
		fBarSpacing = spacing;
	}


	public TreeMap<Double, String> getXTextLabels() {
		return fXTextLabels;
	}


	public void addXTextLabel(double x, String text) {
		fXTextLabels.put(x, text);
	}


	/*
	 * The charts are drawn once with a white background and no legend, and do not react to
	 * touches, so the settings below are accepted and not used.
	 */

	public void setApplyBackgroundColor(boolean apply) {
	}


	public void setLegendTextSize(float size) {
	}


	public void setShowLegend(boolean showLegend) {
	}


	public void setZoomButtonsVisible(boolean visible) {
	}


	public void setInScroll(boolean inScroll) {
	}


	public void setPanEnabled(boolean enabledX, boolean enabledY) {
	}


	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
	}
}
