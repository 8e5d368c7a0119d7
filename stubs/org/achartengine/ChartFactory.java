/*
 * Small replacement written for this project because the charting library org.achartengine is not
 * available. It holds only what ChartActivity uses.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Creates the chart views.
 */
public class ChartFactory {

	/**
	 * A line chart with point markers. Numeric x labels, if any, are x values taken as milliseconds
	 * and shown in the short date format; the format argument is not used.
	 */
	public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			String format) {
		return new GraphicalView(context, GraphicalView.TIME, dataset, null, renderer);
	}


	/**
	 * A pie chart with one slice per category, coloured by the series renderer of the same index.
	 */
	public static GraphicalView getPieChartView(Context context, CategorySeries series, XYMultipleSeriesRenderer renderer) {
		return new GraphicalView(context, GraphicalView.PIE, null, series, renderer);
	}


	/**
	 * A bar chart with one bar per point. Only the default type exists.
	 */
	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			BarChart.Type type) {
		return new GraphicalView(context, GraphicalView.BAR, dataset, null, renderer);
	}
}
