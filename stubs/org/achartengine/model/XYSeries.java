/*
 * Small replacement written for this project because the charting library org.achartengine is not
 * available. It holds only what ChartActivity and GraphicalView use.
 */
package org.achartengine.model;

import java.util.ArrayList;

/**
 * A named list of x/y points, kept in the order they were added.
 */
public class XYSeries {

	private final String			fTitle;
	private final ArrayList<Double>	fX	= new ArrayList<Double>();
	private final ArrayList<Double>	fY	= new ArrayList<Double>();


	public XYSeries(String title) {
		fTitle = title;
	}


	public String getTitle() {
		return fTitle;
	}


	public void add(double x, double y) {
		fX.add(x);
		fY.add(y);
	}


	public int getItemCount() {
		return fX.size();
	}


	public double getX(int index) {
		return fX.get(index);
	}


	public double getY(int index) {
		return fY.get(index);
	}
}
