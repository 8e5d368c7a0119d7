/*
 * Small replacement written for this project because the charting library org.achartengine is not
 * available. It holds only what ChartActivity uses.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * A view that draws one chart from its data and renderer. Everything is drawn in onDraw from the
 * view's current size, so the chart can also be drawn into a drawing cache of a view that was only
 * laid out and never attached to a window.
 */
public class GraphicalView extends View {

	/*
	 * The chart kinds
	 */
	static final int								TIME		= 0;
	static final int								BAR			= 1;
	static final int								PIE			= 2;

	/**
	 * The approximate number of y labels.
	 */
	private static final int						Y_LABELS	= 5;

	private final int								fKind;
	private final XYMultipleSeriesDataset			fDataset;
	private final CategorySeries					fCategories;
	private final XYMultipleSeriesRenderer			fRenderer;
	private final Paint								fPaint		= new Paint(Paint.ANTI_ALIAS_FLAG);


	GraphicalView(Context context, int kind, XYMultipleSeriesDataset dataset, CategorySeries categories, XYMultipleSeriesRenderer renderer) {
		super(context);
		fKind = kind;
		fDataset = dataset;
		fCategories = categories;
		fRenderer = renderer;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int[] margins = fRenderer.getMargins();
		canvas.drawColor(fRenderer.getMarginsColor());

		/* The title goes centred into the top */
		float top = margins[0];
		String title = fRenderer.getChartTitle();
		if (title != null) {
			top += fRenderer.getChartTitleTextSize();
			text(canvas, title, width / 2f, top, fRenderer.getChartTitleTextSize(), Paint.Align.CENTER);
			top += fRenderer.getChartTitleTextSize() / 2;
		}

		if (fKind == PIE) {
			drawPie(canvas, margins[1], top, width - margins[3], height - margins[2]);
		}
		else {
			drawXY(canvas, top, width, height, margins);
		}
	}


	/**
	 * Draws the axes, the labels, the grid and the series as lines with points or as bars.
	 */
	private void drawXY(Canvas canvas, float top, int width, int height, int[] margins) {
		float labelsSize = fRenderer.getLabelsTextSize();

		/* The data limits */
		double minX = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		for (int s = 0; s < fDataset.getSeriesCount(); s++) {
			XYSeries series = fDataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				minX = Math.min(minX, series.getX(i));
				maxX = Math.max(maxX, series.getX(i));
				minY = Math.min(minY, series.getY(i));
				maxY = Math.max(maxY, series.getY(i));
			}
		}
		/* Bars start at zero */
		if (fKind == BAR) {
			minY = Math.min(minY, 0);
			maxY = Math.max(maxY, 0);
		}

		/* An unset upper y limit is raised to the next label step above the data */
		double[] x = range(fRenderer.getXAxisMin(), fRenderer.getXAxisMax(), minX, maxX);
		double[] y = range(fRenderer.getYAxisMin(), fRenderer.getYAxisMax(), minY, maxY);
		double yStep = step(y[1] - y[0], Y_LABELS);
		if (Double.isNaN(fRenderer.getYAxisMax())) {
			y[1] = (Math.floor(y[1] / yStep) + 1) * yStep;
		}
		ArrayList<Double> yLabels = labels(y[0], y[1], yStep);

		/* The plot area leaves room for the labels and the x title */
		fPaint.setTextSize(labelsSize);
		float labelWidth = 0;
		for (double value : yLabels) {
			labelWidth = Math.max(labelWidth, fPaint.measureText(format(value)));
		}
		float left = margins[1] + labelWidth + labelsSize / 2;
		float right = width - margins[3];
		float bottom = height - margins[2] - labelsSize * 1.5f;
		String xTitle = fRenderer.getXTitle();
		if (xTitle != null) {
			bottom -= fRenderer.getAxisTitleTextSize() * 1.5f;
		}
		top += labelsSize / 2;
		float xScale = (float) ((right - left) / (x[1] - x[0]));
		float yScale = (float) ((bottom - top) / (y[1] - y[0]));

		/* y labels and horizontal grid lines */
		boolean alignRight = fRenderer.getYLabelsAlign() == Paint.Align.RIGHT;
		for (double value : yLabels) {
			float py = (float) (bottom - (value - y[0]) * yScale);
			text(canvas, format(value), alignRight ? left - 4 : left + 4, py + labelsSize / 3, labelsSize, fRenderer.getYLabelsAlign());
			gridLine(canvas, left, py, right, py);
		}

		/* Numeric x labels (dates in a time chart), then the text labels, with vertical grid lines */
		if (fRenderer.getXLabels() > 0) {
			for (double value : labels(x[0], x[1], step(x[1] - x[0], fRenderer.getXLabels()))) {
				String label = fKind == TIME ? DateFormat.getDateInstance(DateFormat.SHORT).format(new Date((long) value)) : format(value);
				xLabel(canvas, label, (float) (left + (value - x[0]) * xScale), top, bottom);
			}
		}
		for (Map.Entry<Double, String> entry : fRenderer.getXTextLabels().entrySet()) {
			if (entry.getKey() >= x[0] && entry.getKey() <= x[1]) {
				xLabel(canvas, entry.getValue(), (float) (left + (entry.getKey() - x[0]) * xScale), top, bottom);
			}
		}
		if (xTitle != null) {
			text(canvas, xTitle, (left + right) / 2, bottom + labelsSize * 1.5f + fRenderer.getAxisTitleTextSize(),
				fRenderer.getAxisTitleTextSize(), Paint.Align.CENTER);
		}

		/* Axes */
		fPaint.setColor(Color.GRAY);
		fPaint.setStrokeWidth(1);
		canvas.drawLine(left, top, left, bottom, fPaint);
		canvas.drawLine(left, bottom, right, bottom, fPaint);

		/* The series */
		for (int s = 0; s < fDataset.getSeriesCount(); s++) {
			XYSeries series = fDataset.getSeriesAt(s);
			XYSeriesRenderer renderer = fRenderer.getSeriesRendererAt(s);
			fPaint.setColor(renderer.getColor());
			if (fKind == BAR) {
				/* The bars are cut at the plot area's sides */
				float halfBar = (float) (xScale / (1 + fRenderer.getBarSpacing()) / 2);
				float base = Math.min(bottom, (float) (bottom - (0 - y[0]) * yScale));
				fPaint.setStyle(Paint.Style.FILL);
				for (int i = 0; i < series.getItemCount(); i++) {
					float px = (float) (left + (series.getX(i) - x[0]) * xScale);
					float py = (float) (bottom - (series.getY(i) - y[0]) * yScale);
					canvas.drawRect(Math.max(left, px - halfBar), py, Math.min(right, px + halfBar), base, fPaint);
				}
			}
			else {
				Path path = new Path();
				for (int i = 0; i < series.getItemCount(); i++) {
					float px = (float) (left + (series.getX(i) - x[0]) * xScale);
					float py = (float) (bottom - (series.getY(i) - y[0]) * yScale);
					if (i == 0) {
						path.moveTo(px, py);
					}
					else {
						path.lineTo(px, py);
					}
				}
				fPaint.setStyle(Paint.Style.STROKE);
				fPaint.setStrokeWidth(3);
				canvas.drawPath(path, fPaint);
				if (renderer.getPointStyle() == PointStyle.CIRCLE) {
					fPaint.setStyle(renderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
					for (int i = 0; i < series.getItemCount(); i++) {
						canvas.drawCircle((float) (left + (series.getX(i) - x[0]) * xScale),
							(float) (bottom - (series.getY(i) - y[0]) * yScale), fRenderer.getPointSize() / 2, fPaint);
					}
				}
			}
		}
		fPaint.setStyle(Paint.Style.FILL);
	}


	/**
	 * Draws the slices clockwise from the right, each with its category name at its middle outside.
	 */
	private void drawPie(Canvas canvas, float left, float top, float right, float bottom) {
		double total = 0;
		for (int i = 0; i < fCategories.getItemCount(); i++) {
			total += fCategories.getValue(i);
		}
		float centerX = (left + right) / 2;
		float centerY = (top + bottom) / 2;
		float radius = Math.min(right - left, bottom - top) * 0.35f;
		RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		float labelsSize = fRenderer.getLabelsTextSize();

		float angle = 0;
		for (int i = 0; i < fCategories.getItemCount(); i++) {
			float sweep = (float) (fCategories.getValue(i) / total * 360);
			fPaint.setColor(fRenderer.getSeriesRendererAt(i).getColor());
			canvas.drawArc(oval, angle, sweep, true, fPaint);

			double middle = Math.toRadians(angle + sweep / 2);
			float cos = (float) Math.cos(middle);
			float sin = (float) Math.sin(middle);
			float endX = centerX + cos * (radius + 15);
			float endY = centerY + sin * (radius + 15);
			fPaint.setColor(fRenderer.getLabelsColor());
			canvas.drawLine(centerX + cos * radius, centerY + sin * radius, endX, endY, fPaint);
			text(canvas, fCategories.getCategory(i), cos >= 0 ? endX + 4 : endX - 4, endY + labelsSize / 3, labelsSize, cos >= 0 ? Paint.Align.LEFT
					: Paint.Align.RIGHT);
			angle += sweep;
		}
	}


	/**
	 * Draws one x label under the x axis and its grid line.
	 */
	private void xLabel(Canvas canvas, String label, float px, float top, float bottom) {
		text(canvas, label, px, bottom + fRenderer.getLabelsTextSize() * 1.2f, fRenderer.getLabelsTextSize(), Paint.Align.CENTER);
		gridLine(canvas, px, top, px, bottom);
	}


	private void gridLine(Canvas canvas, float startX, float startY, float stopX, float stopY) {
		if (fRenderer.isShowGrid()) {
			fPaint.setColor(Color.LTGRAY);
			fPaint.setStrokeWidth(1);
			canvas.drawLine(startX, startY, stopX, stopY, fPaint);
		}
	}


	private void text(Canvas canvas, String text, float x, float y, float size, Paint.Align align) {
		fPaint.setColor(fRenderer.getLabelsColor());
		fPaint.setTextSize(size);
		fPaint.setTextAlign(align);
		canvas.drawText(text, x, y, fPaint);
	}


	/**
	 * Returns the axis range: the set limits, or the data limits where a limit is NaN. An empty or
	 * endless range (a single value, or no data) becomes one unit around the data, or 0 to 1.
	 */
	private static double[] range(double min, double max, double dataMin, double dataMax) {
		min = Double.isNaN(min) ? dataMin : min;
		max = Double.isNaN(max) ? dataMax : max;
		if (!(max - min > 0) || Double.isInfinite(max - min)) {
			boolean hasData = dataMin <= dataMax;
			min = hasData ? dataMin - 1 : 0;
			max = hasData ? dataMax + 1 : 1;
		}
		return new double[] { min, max };
	}


	/**
	 * Returns a step of 1, 2 or 5 times a power of ten that splits the range into at most about
	 * count parts.
	 */
	private static double step(double range, int count) {
		double raw = range / count;
		double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
		for (int factor : new int[] { 1, 2, 5 }) {
			if (factor * magnitude >= raw) {
				return factor * magnitude;
			}
		}
		return 10 * magnitude;
	}


	/**
	 * Returns the multiples of step from min to max.
	 */
	private static ArrayList<Double> labels(double min, double max, double step) {
		ArrayList<Double> values = new ArrayList<Double>();
		for (double k = Math.ceil(min / step); k * step <= max; k++) {
			values.add(k * step);
		}
		return values;
	}


	/**
	 * Formats a label value with at most two decimals, whole numbers without any.
	 */
	private static String format(double value) {
		double rounded = Math.round(value * 100) / 100d;
		return rounded == Math.rint(rounded) ? String.valueOf((long) rounded) : String.valueOf(rounded);
	}
}
