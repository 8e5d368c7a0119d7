/*
 * Small replacement written for this project because the charting library org.achartengine is not
 * available. It holds only what ChartActivity and GraphicalView use.
 */
package org.achartengine.model;

import java.util.ArrayList;

/**
 * A named list of categories with one value each, as shown by a pie chart.
 */
public class CategorySeries {

	private final String			fTitle;
	private final ArrayList<String>	fCategories	= new ArrayList<String>();
	private final ArrayList<Double>	fValues		= new ArrayList<Double>();


	public CategorySeries(String title) {
		fTitle = title;
	}


	public String getTitle() {
		return fTitle;
	}


	public void add(String category, double value) {
		fCategories.add(category);
		fValues.add(value);
	}


	public int getItemCount() {
		return fCategories.size();
	}


	public String getCategory(int index) {
		return fCategories.get(index);
	}


	public double getValue(int index) {
		return fValues.get(index);
	}
}
