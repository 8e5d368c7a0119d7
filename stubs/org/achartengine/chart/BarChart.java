/*
 * Small replacement written for this project because the charting library org.achartengine is not
 * available. It holds only what ChartActivity uses.
 */
package org.achartengine.chart;

/**
 * Bar chart settings. The bars themselves are drawn by GraphicalView.
 */
public class BarChart {

	/**
	 * The way the bars are drawn. Only the plain side by side kind exists.
	 */
	public enum Type {
		DEFAULT
	}
}
