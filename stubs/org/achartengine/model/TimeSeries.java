/*
 * Small replacement written for this project because the charting library org.achartengine is not
 * available. It holds only what ChartActivity uses.
 */
package org.achartengine.model;

import java.util.Date;

/**
 * A series whose x values are dates, kept as milliseconds since the epoch.
 */
public class TimeSeries extends XYSeries {

	public TimeSeries(String title) {
		super(title);
	}


	public void add(Date x, double y) {
		add(x.getTime(), y);
	}
}
