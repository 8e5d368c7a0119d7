/*
 * Small replacement written for this project because the charting library org.achartengine is not
 * available. It holds only what ChartActivity uses.
 */
package org.achartengine.chart;

/**
 * The shape drawn at each point of a line. Only circles exist.
 */
public enum PointStyle {
	CIRCLE
}
