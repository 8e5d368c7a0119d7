/*
 * Small replacement written for this project because the charting library org.achartengine is not
 * available. It holds only what ChartActivity and GraphicalView use.
 */
package org.achartengine.model;

import java.util.ArrayList;

/**
 * The series shown together in one x/y chart.
 */
public class XYMultipleSeriesDataset {

	private final ArrayList<XYSeries>	fSeries	= new ArrayList<XYSeries>();


	public void addSeries(XYSeries series) {
		fSeries.add(series);
	}


	public int getSeriesCount() {
		return fSeries.size();
	}


	public XYSeries getSeriesAt(int index) {
		return fSeries.get(index);
	}
}
