package de.alnevia.mobilecaredemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.alnevia.mobilecaredemo.asynctaskmanager.AsyncTaskManager;
import de.alnevia.mobilecaredemo.asynctaskmanager.ChartRTFTask;
import de.alnevia.mobilecaredemo.asynctaskmanager.OnTaskCompleteListener;
import de.alnevia.mobilecaredemo.asynctaskmanager.TaskBase;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Shows the charts for a patient/user and makes it also possible to save the charts as RTF file.
 */
public class ChartActivity extends Activity implements OnTaskCompleteListener {

	/**
	 * Bundle keys for the state kept across configuration changes.
	 */
	private static final String	CURRENT_SELECTION	= "CurrentSelection";
	private static final String	ISSENDING			= "IsSending";
	private static final String	FILENAME			= "Filename";
	private static final int	DEFAULT_VALUE		= 0;

	/*
	 * These represent the available errors
	 */
	public static final int		ERROR_NONE			= 0;
	public static final int		ERROR_SAVING		= 1;

	/*
	 * These represent the available chart types
	 */
	private static final int	TIME_CHART			= 0;
	private static final int	BOOL_PIE_CHART		= 1;
	private static final int	PIE_CHART			= 2;
	private static final int	LINE_CHART			= 3;
	private static final int	BAR_CHART			= 4;

	/**
	 * The first entry is also the series colour for the time, line and bar charts.
	 */
	private static final int[]	PIE_COLORS;

	static {
		/* Init PIE_COLORS */
		PIE_COLORS = new int[] {
		Color.rgb(0x00, 0x99, 0xCC),
		Color.rgb(0xFF, 0x88, 0x00),
		Color.rgb(0x66, 0x99, 0x00),
		Color.rgb(0x99, 0x33, 0xCC),
		Color.rgb(0xCC, 0x00, 0x00),
		Color.CYAN,
		Color.YELLOW,
		Color.BLUE,
		Color.GREEN,
		Color.MAGENTA,
		Color.RED
		};
	}

	/**
	 * fListRef selects the rows of ObjectData, and fDataRef selects the saved chart entry. A zero
	 * fTimeStamp means no time limit.
	 */
	private long				fListRef			= 0;
	private long				fDataRef			= 0;
	private long				fTimeStamp			= 0;
	private boolean				fHasSaveIcon		= true;
	private boolean				fIsSending			= false;
	private String				fFilename;

	private ArrayList<Integer>	fTypeList;
	private ArrayList<String>	fDescriptionList;
	private ArrayList<String>	fDBColumnList;
	private ArrayList<Integer>	fNumStars;

	private int					fCurrentSelection;

	private DatabaseHelper		fDbHelper;

	private AsyncTaskManager	fAsyncTaskManager;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chart_activity);

		/* Get the activity instance state. */
		if (savedInstanceState != null) {
			fCurrentSelection = savedInstanceState.getInt(CURRENT_SELECTION);
			fIsSending = savedInstanceState.getBoolean(ISSENDING);
			fFilename = savedInstanceState.getString(FILENAME);
		}
		else {
			fCurrentSelection = DEFAULT_VALUE;
		}

		/* Get intent values */
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			fListRef = b.getLong("ListRef");
			fDataRef = b.getLong("DataRef");
			fTimeStamp = b.getLong("TimeStamp", 0);
			fHasSaveIcon = b.getBoolean("Saved", true);
		}
		else {
			Debug.e("This should not happen!", getClass());
			/* Fail safe */
			finish();
		}

		fDbHelper = new DatabaseHelper(this);

		final LinearLayout emptyView = (LinearLayout) findViewById(R.id.empty_view);
		final LinearLayout statsView = (LinearLayout) findViewById(R.id.chart_layout);
		final LinearLayout controlView = (LinearLayout) findViewById(R.id.control_view);
		final ImageButton controlButtonSave = (ImageButton) findViewById(R.id.chart_save);

		if (fTimeStamp != 0) {
			/* We got a timestamp so we add it to the title */
			Date date = new Date(fTimeStamp);
			String dateString = DateFormat.getDateInstance(DateFormat.SHORT).format(date);
			String timeString = DateFormat.getTimeInstance(DateFormat.SHORT).format(date);

			TextView textView = (TextView) findViewById(R.id.dash_title_list_name);
			textView.setText(textView.getText() + " " + dateString + " " + timeString);
		}

		readRecords();

		/* Hide chart or show when there's data about the chart or not */
		if (DatabaseUtils.getNumDataEntries(fDbHelper, fListRef) == 0) {
			emptyView.setVisibility(View.VISIBLE);
			statsView.setVisibility(View.GONE);
			controlView.setVisibility(View.GONE);
			controlButtonSave.setVisibility(View.GONE);
		}
		else {
			emptyView.setVisibility(View.GONE);
			statsView.setVisibility(View.VISIBLE);
			controlView.setVisibility(View.VISIBLE);
			if (fHasSaveIcon) {
				controlButtonSave.setVisibility(View.VISIBLE);
			}
			else {
				controlButtonSave.setVisibility(View.GONE);
			}
		}

		/* If we have any data then specify it */
		if (!fTypeList.isEmpty()) {
			initChart();
			initSaveButton();
			initSendButton();
		}

		/* Handle a task retained across configuration changes */
		fAsyncTaskManager = new AsyncTaskManager(this, this);
		// The manager must exist before the retained task is handed over, and
		// onRetainNonConfigurationInstance later returns whatever task it holds.
		fAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		/* if we have no saved icon then the report was saved already */
		if (!fHasSaveIcon) {

			/* Query for a filename with a reference to our table entry */
			fFilename = DatabaseUtils.getFilenameForChartTableEntry(fDbHelper, getResources(), fDataRef);

			File f = new File(FilesystemUtils.DCA_REPORTS_DIR, fFilename);
			if (f.exists() == false && FilesystemUtils.externalStorageState() != FilesystemUtils.MEDIA_SHARED) {
				trySavingAgainAlert();
			}
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(CURRENT_SELECTION, fCurrentSelection);
		outState.putBoolean(ISSENDING, fIsSending);
		outState.putString(FILENAME, fFilename);
	}


	@Override
	public Object onRetainNonConfigurationInstance() {
		return fAsyncTaskManager.retainTask();
	}


	@Override
	public boolean onSearchRequested() {
		/* Disable searching on this view */
		return false;
	}


	/**
	 * Handles the back icon click in the application and goes one page back in the pages stack
	 * 
	 * @param view
	 *            View in which the icon is located
	 */
	public void onBackClick(View view) {
		finish();
	}


	@Override
	public void onDestroy() {
		if (fDbHelper != null) {
			fDbHelper.close();
		}
		super.onDestroy();
	}


	/**
	 * Reads all data contents (the rows) and saves them to specified member lists
	 */
	private void readRecords() {
		DatabaseXmlParser p = new DatabaseXmlParser(this.getResources(), R.xml.object_data);
		// The four lists are parallel: index i in each one describes the same chart. Entries are
		// added only for the four types below, so all lists keep the same length.
		fTypeList = new ArrayList<Integer>();
		fDescriptionList = new ArrayList<String>();
		fDBColumnList = new ArrayList<String>();
		fNumStars = new ArrayList<Integer>();

		for (int i = 0; i < p.countRecords(); i++) {
			DatabaseRecord rec = p.getRecord(i);
			int type = rec.getType();
			if (rec.hasChart()) {
				if (type == DatabaseRecord.CHECKBOX || type == DatabaseRecord.EDITTEXTNUM ||
					type == DatabaseRecord.SPINNER || type == DatabaseRecord.RATINGBAR) {
					fDescriptionList.add(rec.getDescription());
					fDBColumnList.add(rec.getDbColumnName());
					switch (type) {
					/* Star rating */
					case DatabaseRecord.RATINGBAR:
						fTypeList.add(BAR_CHART);
						break;
					/* Text */
					case DatabaseRecord.SPINNER:
						fTypeList.add(PIE_CHART);
						break;
					/* Number */
					case DatabaseRecord.EDITTEXTNUM:
						fTypeList.add(LINE_CHART);
						break;
					/* Boolean */
					case DatabaseRecord.CHECKBOX:
						fTypeList.add(BOOL_PIE_CHART);
						break;
					}
					// Added for every charted record, not only star ratings, so that fNumStars
					// stays aligned with the other lists.
					fNumStars.add(rec.getNumberOfStars());
				}
			}
		}
	}


	/**
	 * Initializes chart by calling the specified class methods and sets up definitions and views
	 */
	private void initChart() {
		for (int i = 0; i < fTypeList.size(); i++) {
			GraphicalView view = null;
			switch (fTypeList.get(i).intValue()) {
				case TIME_CHART:
					TimeSeries timeSeries = getTimeSeries(i);
					XYMultipleSeriesRenderer timeRenderer = initTimeRenderer(i);
					timeRenderer.setChartTitle(fDescriptionList.get(i));
					// Only on-screen charts turn in-scroll on. The bitmap copies in
					// getAllChartBitmaps keep the renderer's value of false.
					timeRenderer.setInScroll(true);
					XYMultipleSeriesDataset xyDataset = new XYMultipleSeriesDataset();
					xyDataset.addSeries(timeSeries);
					view = ChartFactory.getTimeChartView(this, xyDataset, timeRenderer, null);
					LinearLayout layout = (LinearLayout) findViewById(R.id.chart_layout);
					layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 400));
					break;
				case BOOL_PIE_CHART:
					CategorySeries boolSeries = getBoolCategorySeries(i);
					XYMultipleSeriesRenderer pieRenderer = initPieRenderer(boolSeries, i);
					pieRenderer.setChartTitle(fDescriptionList.get(i));
					pieRenderer.setInScroll(true);
					view = ChartFactory.getPieChartView(this, boolSeries, pieRenderer);
					LinearLayout layout2 = (LinearLayout) findViewById(R.id.chart_layout);
					layout2.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 400));
					break;
				case PIE_CHART:
					CategorySeries pieSeries = getCategorySeries(i);
					XYMultipleSeriesRenderer pieRenderer2 = initPieRenderer(pieSeries, i);
					pieRenderer2.setChartTitle(fDescriptionList.get(i));
					pieRenderer2.setInScroll(true);
					view = ChartFactory.getPieChartView(this, pieSeries, pieRenderer2);
					LinearLayout layout3 = (LinearLayout) findViewById(R.id.chart_layout);
					layout3.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 400));
					break;
				case LINE_CHART:
					XYMultipleSeriesRenderer lineRenderer = initTimeRenderer(i);
					lineRenderer.setChartTitle(fDescriptionList.get(i));
					lineRenderer.setInScroll(true);
					XYMultipleSeriesDataset xyDataset2 = new XYMultipleSeriesDataset();
					XYSeries lineSeries = getLineSeries(i, lineRenderer);
					xyDataset2.addSeries(lineSeries);
					view = ChartFactory.getTimeChartView(this, xyDataset2, lineRenderer, null);
					LinearLayout layout4 = (LinearLayout) findViewById(R.id.chart_layout);
					layout4.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 400));
					break;
				case BAR_CHART:
					XYSeries barSeries = getBarSeries(i);
					XYMultipleSeriesRenderer barRenderer = initBarRenderer(i);
					barRenderer.setChartTitle(fDescriptionList.get(i));
					barRenderer.setInScroll(true);
					XYMultipleSeriesDataset xyDataset3 = new XYMultipleSeriesDataset();
					xyDataset3.addSeries(barSeries);
					view = ChartFactory.getBarChartView(this, xyDataset3, barRenderer, BarChart.Type.DEFAULT);
					LinearLayout layout5 = (LinearLayout) findViewById(R.id.chart_layout);
					layout5.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 400));
					break;
			}
		}
	}


	/**
	 * Creates the data for a time chart
	 * 
	 * @param pos
	 *            position at which to retrieve the right column data
	 * 
	 * @return the data as TimeSeries
	 */
	private TimeSeries getTimeSeries(int pos) {
		TimeSeries series = new TimeSeries(fDescriptionList.get(pos));

		SQLiteDatabase sql = fDbHelper.getReadableDatabase();
		String where = "";

		/* if timestamp is given we only want the data till that timestamp */
		if (fTimeStamp > 0) {
			where += " AND TIMESTAMP<" + fTimeStamp;
		}

		Cursor cursor = sql.query("ObjectData", new String[] { "TIMESTAMP", fDBColumnList.get(pos) }, "LISTREF"
				+ " = " + fListRef + where, null, null, null, null);

		while (cursor.moveToNext()) {
			long timestamp = cursor.getLong(0);
			long value = cursor.getLong(1);

			// The stored TIMESTAMP is taken as milliseconds since the epoch.
			series.add(new Date(timestamp), value);
		}
		/* Close the cursor */
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return series;
	}


	/**
	 * Creates the data for a line chart
	 * 
	 * @param pos
	 *            position at which to retrieve the right column data
	 * @param renderer
	 *            specific renderer for a chart which sets number of labels on the x axis etc.
	 * 
	 * @return the data as XYSeries
	 */
	private XYSeries getLineSeries(int pos, XYMultipleSeriesRenderer renderer) {
		XYSeries series = new XYSeries(fDescriptionList.get(pos));

		final SQLiteDatabase sql = fDbHelper.getReadableDatabase();
		String where = "";

		/* if timestamp is given we only want the data till that timestamp */
		if (fTimeStamp > 0) {
			where += " AND TIMESTAMP<" + fTimeStamp;
		}

		final Cursor cursor = sql.query("ObjectData",
			new String[] { fDBColumnList.get(pos), "TIMESTAMP" },
			"LISTREF" + " = " + fListRef + where, null, null, null, null);

		int count = 0;

		final int max = cursor.getCount();
		// The axes are padded so the end points are not drawn on the border. With 10 rows,
		// xtolerance = ceil(10/5)*0.25 = 0.5, so the x axis runs from 0.5 to 10.5.
		final double xtolerance = Math.ceil((double) max / 5) * 0.25;
		double ymax = -Double.MAX_VALUE;
		double ymin = Double.MAX_VALUE;
		// The date labels go on four rows spread over the series. With 10 rows, cyclestep = 2.5
		// and cycle holds ceil(1), ceil(3.5), ceil(6), ceil(8.5), which is rows 1, 4, 6 and 9.
		// With fewer than four rows, several entries fall on the same row, and that row gets a
		// single label.
		final double cyclestep = max / 4d;
		double[] cycle = new double[4];
		for (int i = 0; i < 4; i++) {
			cycle[i] = Math.ceil(1 + i * cyclestep);
		}
		while (cursor.moveToNext()) {

			double value = cursor.getDouble(0);
			if (value > ymax) {
				ymax = value;
			}
			if (value < ymin) {
				ymin = value;
			}

			count++;
			// The x value is the 1-based row number, not the timestamp. Points are therefore
			// evenly spaced whatever the gaps in time, and dates appear only as text labels.
			series.add(count, value);

			/* get Date from timestamp */
			Date date = new Date(cursor.getLong(1));
			String dateString = DateFormat.getDateInstance(DateFormat.SHORT).format(date);
			/*
			 * only draw labels on four points
			 */
			for (int i = 0; i < 4; i++) {
				if (count == (int) cycle[i]) {
					renderer.addXTextLabel(count, dateString);
					break;
				}
			}

		}

		/* Close the cursor */
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		// The y padding is a quarter of a fifth of the value range, rounded up first. With a range
		// of 12, ceil(2.4) = 3, so the axis extends 0.75 above and below.
		final double ytolerance = Math.ceil((ymax - ymin) / 5) * 0.25;
		renderer.setXAxisMax(count + xtolerance);
		renderer.setXAxisMin(1 - xtolerance);
		renderer.setYAxisMax(ymax + ytolerance);
		renderer.setYAxisMin(ymin - ytolerance);

		return series;
	}


	/**
	 * Creates the data for a bar chart
	 * 
	 * @param pos
	 *            position at which to retrieve the right column data
	 * 
	 * @return the data as XYSeries
	 */
	private XYSeries getBarSeries(int pos) {
		XYSeries series = new XYSeries(fDescriptionList.get(pos));

		// Ratings are counted in buckets 0..numStars, so with 5 stars the array has 6 slots. A
		// stored rating is used directly as the index.
		int[] count = new int[fNumStars.get(pos).intValue() + 1];
		String where = "";

		/* if timestamp is given we only want the data till that timestamp */
		if (fTimeStamp > 0) {
			where += " AND TIMESTAMP<" + fTimeStamp;
		}

		SQLiteDatabase sql = fDbHelper.getReadableDatabase();

		/* Return data in the order of latest to oldest */
		Cursor cursor = sql.query("ObjectData", new String[] { fDBColumnList.get(pos) }, "LISTREF" + " = " + fListRef + where, null,
				null, null, "_id" + " DESC");

		while (cursor.moveToNext()) {
			int item = cursor.getInt(0);
			count[item]++;
		}

		/* Close the cursor */
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		for (int i = 0; i < count.length; i++) {
			series.add(i, count[i]);
		}

		return series;
	}


	/**
	 * Creates the data for a pie chart for a boolean (will only handle true or false)
	 * 
	 * @param pos
	 *            position at which to retrieve the right column data
	 * 
	 * @return the data as CategorySeries
	 */
	private CategorySeries getBoolCategorySeries(int pos) {
		CategorySeries cat = new CategorySeries(fDescriptionList.get(pos));

		/* Reset string */
		String where = "";

		/* if timestamp is given we only want the data till that timestamp */
		if (fTimeStamp > 0) {
			where += " AND TIMESTAMP<" + fTimeStamp;
		}

		int yes = 0;
		int no = 0;

		SQLiteDatabase sql = fDbHelper.getReadableDatabase();

		/* Return data in the order of latest to oldest */
		Cursor cursor = sql.query("ObjectData", new String[] { fDBColumnList.get(pos) }, "LISTREF" + " = " + fListRef + where, null,
				null, null, "_id" + " DESC");

		while (cursor.moveToNext()) {
			/* Count the true's and false's */
			if (cursor.getInt(0) == 0) {
				no++;
			}
			else {
				yes++;
			}
		}

		/* Close the cursor */
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		// Empty categories are left out, so a column with only true values yields a single slice.
		if (yes > 0) {
			cat.add(getString(R.string.chart_true) + " (" + yes + ")", yes);
		}
		if (no > 0) {
			cat.add(getString(R.string.chart_false) + " (" + no + ")", no);
		}

		return cat;
	}


	/**
	 * Creates the data for a pie chart
	 * 
	 * @param pos
	 *            position at which to retrieve the right column data
	 * 
	 * @return the data as CategorySeries
	 */
	private CategorySeries getCategorySeries(int pos) {
		CategorySeries cat = new CategorySeries(fDescriptionList.get(pos));
		ArrayList<Integer> count = new ArrayList<Integer>();
		ArrayList<String> items = new ArrayList<String>();

		/* Reset string */
		String where = "";

		/* if timestamp is given we only want the data till that timestamp */
		if (fTimeStamp > 0) {
			where += " AND TIMESTAMP<" + fTimeStamp;
		}

		SQLiteDatabase sql = fDbHelper.getReadableDatabase();

		/* Return data in the order of latest to oldest */
		Cursor cursor = sql.query("ObjectData", new String[] { fDBColumnList.get(pos) }, "LISTREF" + " = " + fListRef + where, null,
				null, null, "_id" + " DESC");

		while (cursor.moveToNext()) {
			String item = cursor.getString(0);

			// Equal strings share one slice. Slices keep the order of first occurrence, and
			// because the query is sorted by _id descending, that is newest first.
			int i = items.indexOf(item);
			if (i == -1) {
				/* first occurrence */
				count.add(Integer.valueOf(1));
				items.add(item);
			}
			else {
				/* repeated occurrence */
				count.set(i, count.get(i).intValue() + 1);
			}
		}

		/* Close the cursor */
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		for (int i = 0; i < count.size(); i++) {
			if (count.get(i).intValue() > 0) {
				cat.add(items.get(i) + " (" + count.get(i) + ")", count.get(i).intValue());
			}
		}

		return cat;
	}


	/**
	 * Sets the correct renderer variables for a time chart
	 * 
	 * @param pos
	 *            position of the chart (currently unused)
	 * 
	 * @return the renderer
	 */
	private XYMultipleSeriesRenderer initTimeRenderer(int pos) {
		// The pos parameter is not read. The same renderer setup serves both time and line charts.
		XYMultipleSeriesRenderer timeRenderer = new XYMultipleSeriesRenderer();
		timeRenderer.setApplyBackgroundColor(true);
		timeRenderer.setAxisTitleTextSize(16);
		timeRenderer.setChartTitleTextSize(20);
		timeRenderer.setLabelsTextSize(20);
		timeRenderer.setLegendTextSize(20);
		timeRenderer.setZoomButtonsVisible(false);
		timeRenderer.setInScroll(false);
		timeRenderer.setPanEnabled(false, false);
		timeRenderer.setZoomEnabled(false, false);

		timeRenderer.setYLabelsAlign(Paint.Align.RIGHT);

		XYSeriesRenderer renderer;
		renderer = new XYSeriesRenderer();
		timeRenderer.setPointSize(10f);
		timeRenderer.addSeriesRenderer(renderer);
		renderer.setPointStyle(PointStyle.CIRCLE);
		renderer.setFillPoints(true);
		renderer.setColor(PIE_COLORS[0]);

		timeRenderer.setShowGrid(true);
		timeRenderer.setMarginsColor(Color.WHITE);
		timeRenderer.setLabelsColor(Color.DKGRAY);
		// This overrides the title size of 20 set earlier, so titles are drawn at 24.
		timeRenderer.setChartTitleTextSize(24);
		// Zero numeric x labels leaves only the text labels added by getLineSeries, which are
		// dates on four rows.
		timeRenderer.setXLabels(0);

		return timeRenderer;
	}


	/**
	 * Sets the correct renderer variables for a pie chart
	 * 
	 * @param catSeries
	 *            the category series
	 * @param pos
	 *            position at which the chart type is specified
	 * 
	 * @return the renderer
	 */
	private XYMultipleSeriesRenderer initPieRenderer(CategorySeries catSeries, int pos) {

		XYMultipleSeriesRenderer pieRenderer = new XYMultipleSeriesRenderer();
		pieRenderer.setMarginsColor(Color.WHITE);
		pieRenderer.setZoomButtonsVisible(false);
		pieRenderer.setPanEnabled(false, false);
		pieRenderer.setZoomEnabled(false, false);
		pieRenderer.setLabelsColor(Color.DKGRAY);
		pieRenderer.setLabelsTextSize(20);
		pieRenderer.setLegendTextSize(20);
		pieRenderer.setChartTitleTextSize(24);

		for (int i = 0; i < catSeries.getItemCount(); i++) {
			XYSeriesRenderer renderer = new XYSeriesRenderer();
			pieRenderer.addSeriesRenderer(renderer);
			// Colours wrap around the 11-entry table, so a 12th category reuses the first colour.
			renderer.setColor(PIE_COLORS[i % PIE_COLORS.length]);
			/* If we have a booleanChart */
			if (fTypeList.get(pos) == BOOL_PIE_CHART) {
				/* If we have only false's get the description and check if it is false then set different color */
				if (catSeries.getItemCount() == 1) {
					String catDesc = catSeries.getCategory(i);
					if (catDesc.contains(getString(R.string.chart_false))) {
						renderer.setColor(PIE_COLORS[1]);
					}
				}
			}

		}

		return pieRenderer;
	}


	/**
	 * Sets the correct renderer variables for a bar chart
	 * 
	 * @param pos
	 *            position at which the number of stars is specified
	 * 
	 * @return the renderer
	 */
	private XYMultipleSeriesRenderer initBarRenderer(int pos) {
		XYMultipleSeriesRenderer barRenderer = new XYMultipleSeriesRenderer();
		barRenderer.setMarginsColor(Color.WHITE);
		barRenderer.setZoomButtonsVisible(false);
		barRenderer.setPanEnabled(false, false);
		barRenderer.setZoomEnabled(false, false);
		barRenderer.setLabelsColor(Color.DKGRAY);
		barRenderer.setLabelsTextSize(20);
		barRenderer.setLegendTextSize(20);
		barRenderer.setChartTitleTextSize(24);
		barRenderer.setShowLegend(false);
		barRenderer.setXTitle(getString(R.string.chart_stars));
		barRenderer.setBarSpacing(0.5);
		barRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		barRenderer.setAxisTitleTextSize(20);
		// Margins are in pixels; the extra room keeps the axis title and the labels inside the
		// view.
		barRenderer.setMargins(new int[] { 30, 30, 20, 15 });
		// The x range is widened by 0.25 on each side so the outer bars at 0 and numStars are not
		// clipped. With 5 stars the axis is -0.25..5.25 with 6 labels, one per bucket.
		barRenderer.setXAxisMin(-0.25);
		barRenderer.setXAxisMax(fNumStars.get(pos).intValue() + 0.25f);
		barRenderer.setXLabels(fNumStars.get(pos).intValue() + 1);

		XYSeriesRenderer renderer;
		renderer = new XYSeriesRenderer();
		barRenderer.addSeriesRenderer(renderer);
		renderer.setColor(PIE_COLORS[0]);
		renderer.setChartValuesSpacing(50f);

		return barRenderer;
	}


	/**
	 * Sets up the save button for this view. On pressing the button the report will be saved
	 */
	private void initSaveButton() {
		/* Get the save button */
		ImageButton saveButton = (ImageButton) findViewById(R.id.chart_save);
		/* Set button click listener */
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Storage state 1 is reported as unavailable media, and 2 or above as a file
				// system error. Only the remaining states save.
				if (FilesystemUtils.externalStorageState() == FilesystemUtils.MEDIA_SHARED) {
					ErrorHandler.externalStorageUnavailable(ChartActivity.this, ErrorHandler.KEEP_ACTIVITY);
				}
				else if (FilesystemUtils.externalStorageState() >= FilesystemUtils.MEDIA_READ_ONLY) {
					ErrorHandler.initFileSystemError(ChartActivity.this);
				}
				else {
					// A new save is stamped with the current time, and that time also goes into
					// the report heading. It only confirms, even after an earlier send that failed.
					long timestamp = System.currentTimeMillis();
					fIsSending = false;
					saveReport(timestamp);
				}
			}
		});
	}


	/**
	 * Sets up the send button for this view. On pressing the button the report will be sent via email etc
	 */
	private void initSendButton() {
		/* Get the send button */
		ImageButton sendButton = (ImageButton) findViewById(R.id.chart_send);
		/* Set button click listener */
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The flag is set before the storage checks so that onTaskComplete sends the
				// report, rather than only confirming it, once a save started below finishes.
				fIsSending = true;
				/* If media state is not available show error */
				if (FilesystemUtils.externalStorageState() == FilesystemUtils.MEDIA_SHARED) {
					ErrorHandler.externalStorageUnavailable(ChartActivity.this, ErrorHandler.KEEP_ACTIVITY);
				}
				/* If filesystem error Error */
				else if (FilesystemUtils.externalStorageState() >= FilesystemUtils.MEDIA_READ_ONLY) {
					/* Init checks failed show dialog */
					ErrorHandler.initFileSystemError(ChartActivity.this);
				}
				else {
					/* If the report was saved already then we only send it */
					if (!fHasSaveIcon) {
						File f = new File(FilesystemUtils.DCA_REPORTS_DIR, fFilename);
						if (!f.exists()) {
							trySavingAgainAlert();
						}
						else {
							sendReport();
						}
					}
					/* else we first have to save then send */
					else {
						long timestamp = System.currentTimeMillis();
						saveReport(timestamp);
					}
				}
			}
		});
	}


	/**
	 * Saves the report and prepares it for sending. It saves the report as RTF by first creating an empty file and updating the database with its name. After
	 * that it creates the bitmaps and writes them to the file in a background task.
	 * 
	 * @param timeStamp
	 *            The timestamp that has to be stored
	 * 
	 */
	private void saveReport(long timeStamp) {

		/* Get all headings for bitmaps */
		String heading = getHeading(timeStamp);

		// The file is created and its name recorded in the database before any bitmap is rendered.
		// If the database write fails, no background task is started.
		File f = FilesystemUtils.createChartReportFile(fDbHelper, getResources(), fListRef, timeStamp);
		fFilename = f.getName();

		/* Save to database */
		if (!DatabaseUtils.saveChart(fDbHelper, fListRef, timeStamp, fFilename)) {
			Debug.e("Saving to database failed!", getClass());
			ErrorHandler.initFileSystemError(this);
		}
		else {
			/* Get all chart bitmaps */
			ArrayList<Bitmap> chartBitmaps = getAllChartBitmaps();

			// The argument order (progress text, bitmaps, file, heading) is the order ChartRTFTask
			// receives them in.
			fAsyncTaskManager.setupTask(new ChartRTFTask(this.getResources(), new Object[] { getString(R.string.chart_progress_text), chartBitmaps, f, heading }));
		}
	}


	/**
	 * Gets the title (heading) that will be added to the bitmap.
	 * 
	 * @param timeStamp
	 *            The timestamp that has to be added to the title
	 * 
	 * @return The fully constructed title as String
	 */
	private String getHeading(long timeStamp) {

		/* Variables */
		String name = "";
		String columnName;

		/* Get date from timestamp */
		Date date = new Date(timeStamp);
		String dateString = DateFormat.getDateInstance(DateFormat.SHORT).format(date);

		/* Get database */
		SQLiteDatabase sql = fDbHelper.getReadableDatabase();

		/* Get column name from database */
		columnName = XMLParserUtils.getFirstColumnNameFromListTable(getResources());
		// The first column of the ObjectList table supplies the name in the heading. If no row
		// matches fListRef, the name stays empty.
		Cursor cursor = sql.query("ObjectList", new String[] { columnName }, "_id" + " = " + fListRef, null, null, null, null);
		if (cursor.moveToFirst()) {
			name = cursor.getString(0);
		}

		/* Close the cursor */
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		/* Get complete string from strings.xml */
		String heading = this.getString(R.string.actionbar_chart) + " " + name + " " + dateString;

		/* Return heading, it will be converted later on */
		return AutoRTF.convert(heading);

	}


	/**
	 * Gets all bitmaps from all charts that will be displayed on each page
	 * 
	 * @return An ArrayList of Bitmaps that will be used to built the document
	 */
	private ArrayList<Bitmap> getAllChartBitmaps() {

		/* For all charts */
		ArrayList<Bitmap> chartBitmaps = new ArrayList<Bitmap>();

		for (int i = 0; i < fTypeList.size(); i++) {

			/* Create the view and the bitmap */
			GraphicalView view = null;

			switch (fTypeList.get(i).intValue()) {
				case TIME_CHART:
					TimeSeries timeSeries = getTimeSeries(i);
					XYMultipleSeriesRenderer timeRenderer = initTimeRenderer(i);
					timeRenderer.setChartTitle(fDescriptionList.get(i));
					XYMultipleSeriesDataset xyDataset = new XYMultipleSeriesDataset();
					xyDataset.addSeries(timeSeries);
					view = ChartFactory.getTimeChartView(this, xyDataset, timeRenderer, null);
					view.setDrawingCacheEnabled(true);
					// These views are never attached to a window, so each one is laid out at
					// 640x480 before its drawing cache is built. Without the layout call the view
					// has no size to draw into. The same step repeats in every case below.
					view.layout(0, 0, 640, 480);
					view.buildDrawingCache(true);
					chartBitmaps.add(view.getDrawingCache());
					break;
				case BOOL_PIE_CHART:
					CategorySeries boolSeries = getBoolCategorySeries(i);
					XYMultipleSeriesRenderer pieRenderer = initPieRenderer(boolSeries, i);
					pieRenderer.setChartTitle(fDescriptionList.get(i));
					view = ChartFactory.getPieChartView(this, boolSeries, pieRenderer);
					view.setDrawingCacheEnabled(true);
					view.layout(0, 0, 640, 480);
					view.buildDrawingCache(true);
					chartBitmaps.add(view.getDrawingCache());
					break;
				case PIE_CHART:
					CategorySeries pieSeries = getCategorySeries(i);
					XYMultipleSeriesRenderer pieRenderer2 = initPieRenderer(pieSeries, i);
					pieRenderer2.setChartTitle(fDescriptionList.get(i));
					view = ChartFactory.getPieChartView(this, pieSeries, pieRenderer2);
					view.setDrawingCacheEnabled(true);
					view.layout(0, 0, 640, 480);
					view.buildDrawingCache(true);
					chartBitmaps.add(view.getDrawingCache());
					break;
				case LINE_CHART:
					XYMultipleSeriesRenderer lineRenderer = initTimeRenderer(i);
					lineRenderer.setChartTitle(fDescriptionList.get(i));
					XYMultipleSeriesDataset xyDataset2 = new XYMultipleSeriesDataset();
					XYSeries lineSeries = getLineSeries(i, lineRenderer);
					xyDataset2.addSeries(lineSeries);
					view = ChartFactory.getTimeChartView(this, xyDataset2, lineRenderer, null);
					view.setDrawingCacheEnabled(true);
					view.layout(0, 0, 640, 480);
					view.buildDrawingCache(true);
					chartBitmaps.add(view.getDrawingCache());
					break;
				case BAR_CHART:
					XYSeries barSeries = getBarSeries(i);
					XYMultipleSeriesRenderer barRenderer = initBarRenderer(i);
					barRenderer.setChartTitle(fDescriptionList.get(i));
					XYMultipleSeriesDataset xyDataset3 = new XYMultipleSeriesDataset();
					xyDataset3.addSeries(barSeries);
					view = ChartFactory.getBarChartView(this, xyDataset3, barRenderer, BarChart.Type.DEFAULT);
					view.setDrawingCacheEnabled(true);
					view.layout(0, 0, 640, 480);
					view.buildDrawingCache(true);
					chartBitmaps.add(view.getDrawingCache());
					break;
			}

		}
		return chartBitmaps;
	}


	/**
	 * Show the appropriate error dialog depending on the error code
	 * 
	 * @param errorCode
	 *            The errorcode for an error
	 */
	private void showError(int errorCode) {
		switch (errorCode) {
			case ERROR_NONE:
				break;
			case ERROR_SAVING:
				ErrorHandler.writeToSDCardError(this, ErrorHandler.KEEP_ACTIVITY);
		}

	}


	/**
	 * Show message dialog that lets the user know that the saving is finished
	 * 
	 */
	private void showSaveFinished() {
		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(ChartActivity.this).create();
		alertDialog.setTitle(R.string.chart_saving_finished_title);
		alertDialog.setIcon(android.R.drawable.ic_dialog_info);
		alertDialog.setMessage(getString(R.string.chart_saving_finished_text));
		alertDialog.setButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				/* Cancel the dialog */
				dialog.cancel();
				if (fHasSaveIcon) {
					/* Finish this activity */
					finish();
				}
			}
		});

		alertDialog.show();
	}


	/**
	 * Show email screen so the user can send an email with the document
	 * 
	 */
	private void sendReport() {

		// The attachment is the file named by fFilename in the reports directory, so fFilename
		// must be set by saveReport or the lookup in onCreate first.
		Uri uri = Uri.fromFile(new File(FilesystemUtils.DCA_REPORTS_DIR, fFilename));
		final Intent intent = new Intent(Intent.ACTION_SEND);
		/* Add text and subject to email body */
		intent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.chart_email_subject));
		intent.putExtra(Intent.EXTRA_TEXT, getText(R.string.chart_email_body));
		/* Add a file attachment */
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		/* Use any email app */
		intent.setType("vnd.android.cursor.dir/email");
		/* Start email screen */
		startActivity(Intent.createChooser(intent, "Email:"));

		/* Set that the saving was successful */
		setResult(RESULT_OK);
		finish();
	}


	/**
	 * Callback to pass execution back to the UI thread. This handles the saving of all information to the RTF document and checks if we need to only handle
	 * saving or also sending
	 * 
	 */
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		// A cancelled task shows nothing to the user; it is only logged.
		if (task.isCancelled()) {
			Debug.e("Task cancelled", getClass());
		}
		else {
			// -1 stays in place when get() throws. It matches neither ERROR_NONE nor ERROR_SAVING,
			// so neither the send path nor a save dialog follows.
			int result = -1;

			try {
				result = (Integer) task.get();
			}
			catch (Exception e) {
				Debug.e("Task delivered no result", getClass());
				e.printStackTrace();
			}

			/* If there is no error */
			if (result == ERROR_NONE) {

				/* If sending was requested we send the saved report, otherwise we only confirm the saving */
				if (fIsSending && fFilename != null) {
					sendReport();
				}
				else {
					showSaveFinished();
				}
			}
			else {
				showError(result);
			}
		}

	}


	/**
	 * Helper method for showing the "save again?" dialog
	 */
	private void trySavingAgainAlert() {
		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.saving_again_title);
		alertDialog.setIcon(android.R.drawable.ic_dialog_info);
		alertDialog.setMessage(getString(R.string.saving_again_text));
		alertDialog.setButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				/* Cancel the dialog */
				dialog.cancel();
			}
		});
		alertDialog.setButton2(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				/* Cancel the dialog */
				dialog.cancel();
				/* Try saving again */
				trySavingAgain();
			}
		});
		alertDialog.show();
	}


	/**
	 * Checks the file system, in case it has changed since last run
	 */
	private void trySavingAgain() {
		if (!FilesystemUtils.initFilesystem()) {
			/* If we cannot recover, complain */
			ErrorHandler.initFileSystemError(this, ErrorHandler.KEEP_ACTIVITY);
		}
		else {
			/* If filesystem was fine then save again */
			saveReport(fTimeStamp);
		}
	}
}
