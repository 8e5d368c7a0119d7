/*
 * Drives the wound chart screen end to end under Robolectric: each test seeds a wound and, in most
 * tests, three assessments, then follows the intent the dashboard's chart button starts into
 * ChartActivity. drawn() renders every chart view onto an offscreen canvas and turns the recorded
 * canvas calls into one text line per chart, which the assertions compare whole. Saving and
 * sending write an RTF report into the shared reports folder, so setUp empties the home folder
 * before each test. The history screen, opened from the same dashboard, is used to reopen a saved
 * report.
 */
package de.alnevia.mobilecaredemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * LEGACY graphics mode is what lets drawn() read the text and shape history that ShadowCanvas
 * records; the save test switches to NATIVE so the charts are rendered into real image data for
 * the RTF.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ChartsTest {

	/**
	 * Milliseconds in a day, 24 × 60 × 60 × 1000; assessments are placed whole days before now.
	 */
	private static final long DAY = 86400000L;

	/**
	 * Row id of the wound created in setUp, passed as the ListRef extra and written as LISTREF on
	 * every assessment.
	 */
	private long fWound;
	private DashboardActivity fDashboard;

	@Before
	public void setUp() throws Exception {
		/* The reports folder is fixed when FilesystemUtils loads, so it is shared by the tests */
		if (new File(FilesystemUtils.DCA_HOME_DIR).exists()) {
			FilesystemUtils.deleteDir(new File(FilesystemUtils.DCA_HOME_DIR));
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Runs AsyncTask work inline on the calling thread, so a save started by a click has
		// finished once the click and the looper idle return.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		fWound = Fixtures.wound(Fixtures.patient("4711", "Muster", "Erika"), "Ferse", 10, 20);
		final Intent intent = new Intent().putExtra("ListRef", fWound).putExtra("ListEntryName", "Ferse");
		// setup() takes the dashboard through create, start and resume; the tests then use its
		// click handlers as entry points.
		fDashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
	}

	/** Three assessments, 3 to 1 days ago. */
	private void assessments() {
		final long now = System.currentTimeMillis();
		// Areas 12, 10 and 7 give the y labels 8 to 12 in chartsPerField; infection 1, 1, 0
		// becomes Ja (2) and Nein (1), and the exudate values become viel (2) and wenig (1).
		assess(now - 3 * DAY, 12, 1, "wenig", 3);
		assess(now - 2 * DAY, 10, 1, "viel", 4);
		assess(now - DAY, 7, 0, "viel", 4);
	}

	private void assess(long time, double area, int infection, String exudate, int stars) {
		// Writes one ObjectData row for the setUp wound; every value goes in as its String.valueOf
		// text.
		Fixtures.insert("ObjectData", "LISTREF", fWound, "TIMESTAMP", time, "DATUM", "-", "FLAECHE", area, "INFEKTION", infection, "EXSUDAT",
				exudate, "HEILUNG", stars, "HIDDEN", 0);
	}

	private ChartActivity start(Intent intent) {
		final ChartActivity charts = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
		// Idling the main looper runs whatever the activity posted during setup, so the charts or
		// the empty view are in place before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return charts;
	}

	private Intent chartIntent() {
		fDashboard.onChartClick(null);
		// getNextStartedActivity takes the intent off the shadow's queue, so a second call needs a
		// second click.
		return shadowOf(fDashboard).getNextStartedActivity();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What each chart draws: its texts, then counts of paths, circles, arcs and rects. */
	private static String drawn(ChartActivity charts) {
		final LinearLayout layout = charts.findViewById(R.id.chart_layout);
		final StringBuilder out = new StringBuilder();
		for (int i = 0; i < layout.getChildCount(); i++) {
			// Every child of chart_layout is cast to GraphicalView, so the layout is expected to
			// hold nothing else.
			final GraphicalView view = (GraphicalView) layout.getChildAt(i);
			final Canvas canvas = new Canvas(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
			// Laying out at 640 x 480 gives the chart a size before draw, and a fresh bitmap per
			// chart keeps each canvas history to one chart.
			view.layout(0, 0, 640, 480);
			view.draw(canvas);
			final ShadowCanvas shadow = shadowOf(canvas);
			for (int t = 0; t < shadow.getTextHistoryCount(); t++) {
				out.append(shadow.getDrawnTextEvent(t).text).append('|');
			}
			// The shape counts tell the chart kinds apart: a line with points, pie slices as arcs,
			// or bars as rects.
			out.append(" paths ").append(shadow.getPathPaintHistoryCount()).append(" circles ").append(shadow.getCirclePaintHistoryCount())
				.append(" arcs ").append(shadow.getArcPaintHistoryCount()).append(" rects ").append(shadow.getRectPaintHistoryCount()).append('\n');
		}
		return out.toString();
	}

	private static String date(long time) {
		// SHORT date style of the default locale, the form the expected date labels and the report
		// title use.
		return DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(time));
	}

	@Test
	public void chartsPerField() {
		assessments();
		final ChartActivity charts = start(chartIntent());

		assertEquals(View.GONE, charts.findViewById(R.id.empty_view).getVisibility());
		final long now = System.currentTimeMillis();
		// Expected lines, top to bottom: the area chart with one path and a circle per assessment,
		// two pies with an arc per distinct value, and the star chart whose count axis runs 0 to
		// 2.5 and star axis 0 to 5, drawn with six rects.
		assertEquals("Fläche (mm²)|8|10|12|" + date(now - 3 * DAY) + "|" + date(now - 2 * DAY) + "|" + date(now - DAY)
				+ "| paths 1 circles 3 arcs 0 rects 0\n"
				+ "Infektion|Ja (2)|Nein (1)| paths 0 circles 0 arcs 2 rects 0\n"
				+ "Exsudat|viel (2)|wenig (1)| paths 0 circles 0 arcs 2 rects 0\n"
				+ "Heilungsverlauf|0|0.5|1|1.5|2|2.5|0|1|2|3|4|5|Sterne| paths 0 circles 0 arcs 0 rects 6\n", drawn(charts));
	}

	@Test
	public void woundWithoutAssessmentsShowsEmptyView() {
		final ChartActivity charts = start(chartIntent());

		// With no assessments inserted only the empty view shows, and the save button is hidden as
		// well.
		assertEquals(View.VISIBLE, charts.findViewById(R.id.empty_view).getVisibility());
		assertEquals(View.GONE, charts.findViewById(R.id.chart_layout).getVisibility());
		assertEquals(View.GONE, charts.findViewById(R.id.chart_save).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void saveWritesRtfAndHistoryListsIt() throws Exception {
		assessments();
		final ChartActivity charts = start(chartIntent());
		click(charts, R.id.chart_save);

		// The file name carries the wound name and today's date in dd-MM-yyyy form.
		final File file = new File(FilesystemUtils.DCA_REPORTS_DIR, "Stat_Ferse_" + new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + ".rtf");
		final String rtf = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(rtf.startsWith("{\\rtf1") && rtf.trim().endsWith("}"));
		assertTrue(rtf.contains("Statistik Ferse " + date(System.currentTimeMillis()) + "\\par"));
		// Splitting on the picture header and subtracting one counts its occurrences: four 640 x
		// 480 pictures, one per chart.
		assertEquals(4, rtf.split("\\\\pngblip\\\\picw640\\\\pich480\\\\picwgoal8640\\\\pichgoal6480 89504e47").length - 1);
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Die Statistik wurde gespeichert.", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(charts.isFinishing());

		// Three assessments plus the saved report make four rows; the report is newest, and its
		// count of 3 equals the assessments that precede it.
		final String[] rows = Start.rows(history()).split("\n");
		assertEquals(4, rows.length);
		assertTrue(rows[0].contains("Berichte: 3"));
	}

	/** The wound's history screen, opened from the dashboard. */
	private Activity history() {
		fDashboard.onHistoryClick(null);
		// Builds the history screen from the intent the dashboard started, with no looper idle
		// afterwards.
		return Robolectric.buildActivity(HistoryActivity.class, shadowOf(fDashboard).getNextStartedActivity()).setup().get();
	}

	@Test
	public void sendSavesThenOffersMail() {
		assessments();
		final ChartActivity charts = start(chartIntent());
		click(charts, R.id.chart_send);

		// The started activity is a chooser, and the SEND intent it offers sits in EXTRA_INTENT.
		final Intent send = shadowOf(charts).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Wundstatistik", send.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
		assertEquals("Im Anhang finden Sie die Statistik der Wunde.", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		// A non-empty attachment file shows that sending saved the report first.
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
		assertTrue(charts.isFinishing());
	}

	@Test
	public void historyReopensSavedChart() {
		assessments();
		click(start(chartIntent()), R.id.chart_save);
		// An assessment one day in the future sorts above the report, which puts the report at
		// list position 1, and shows whether later data enter the reopened chart.
		assess(System.currentTimeMillis() + DAY, 5, 0, "kein", 5);

		final Activity history = history();
		final ListView list = history.findViewById(android.R.id.list);
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		final Intent intent = shadowOf(history).getNextStartedActivity();
		final ChartActivity charts = start(intent);
		assertEquals(View.GONE, charts.findViewById(R.id.chart_save).getVisibility());
		// The reopened report hides its save button and still draws three points, so the
		// assessment added after saving is not part of it.
		assertTrue(drawn(charts).contains("| paths 1 circles 3 arcs 0 rects 0\n"));
		click(charts, R.id.chart_send);
		// With the file present, send goes straight to the chooser.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(charts).getNextStartedActivity().getAction());

		/* File gone: the dialog offers to save it again */
		final File file = new File(FilesystemUtils.DCA_REPORTS_DIR).listFiles()[0];
		assertTrue(file.delete());
		start(intent);
		// The negative button of the dialog shown on reopening writes the file again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(file.exists());
	}
}
