/*
 * Tests the PDF report of one wound, opened from its dashboard and triggered by the report
 * screen's save or send button. setUp runs AsyncTasks inline, marks external storage mounted,
 * creates one patient with one wound and empties the reports directory. That way reportFile()
 * finds exactly the file the test produced. Tests then read the PDF with PdfReader and look for
 * drawn strings, the page count and a drawing coordinate. Others check the error dialogs for a
 * missing image file and for unavailable storage, and that sending hands the written file to a
 * send intent.
 */
package de.alnevia.mobilecaredemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	/**
	 * Row ids of the fixture patient and wound, and the directory the report is written to.
	 */
	private long fPatient;
	private long fWound;
	private File fReports;

	@Before
	public void setUp() {
		// Runs AsyncTask work on the calling thread, so the report is written during the button
		// click instead of on a background thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Mounted storage lets the report be written; storageUnavailableShowsError overrides this.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		fPatient = Fixtures.patient("4711", "Muster", "Erika");
		fWound = Fixtures.wound(fPatient, "Unterarm rechts", 27, 180);
		fReports = new File(FilesystemUtils.DCA_REPORTS_DIR);
		// A missing directory yields an empty array, so the loop simply does nothing.
		for (File f : fReports.exists() ? fReports.listFiles() : new File[0]) {
			f.delete();
		}
	}

	/** Opens the report screen from the wound's dashboard and presses one of its buttons. */
	private Activity report(int button) {
		// The extras the dashboard receives: wound id and name, patient number and patient id.
		Intent dash = new Intent().putExtra("ListRef", fWound).putExtra("ListEntryName", "Unterarm rechts")
				.putExtra("ListPatientNumber", "4711").putExtra("PatientID", fPatient);
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, dash).setup().get();
		dashboard.onReportClick(null);
		// The report screen is built from the very intent the dashboard started.
		Activity report = Robolectric.buildActivity(ReportActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
		report.findViewById(button).performClick();
		// Idling runs work posted to the main looper, such as showing the result dialog.
		ShadowLooper.idleMainLooper();
		return report;
	}

	private void image(String name, String date, String comment, int marked) throws Exception {
		// Images live in a folder named after the wound id and patient number, e.g. "5_4711" for
		// wound 5.
		File dir = new File(FilesystemUtils.DCA_IMAGES_DIR, fWound + "_4711");
		dir.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		// Unmarked images become red JPEGs and marked ones blue PNGs.
		bitmap.eraseColor(marked == 0 ? Color.RED : Color.BLUE);
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		bitmap.compress(marked == 0 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
		out.close();
		Fixtures.insert("ObjectImages", "FILENAME", name, "LISTREF", fWound, "LISTENTRYNAME", "4711",
				"COMMENT", comment, "DATE", date, "ISMARKED", marked);
	}

	/** The strings the PDF draws, from its pages and from the flattened fields, each followed by a bar. */
	private static String text(PdfReader pdf) throws Exception {
		StringBuilder s = new StringBuilder();
		// Object number 0 heads the PDF free list, so the scan starts at 1 and decodes every
		// stream object.
		for (int i = 1; i < pdf.getXrefSize(); i++) {
			if (pdf.getPdfObject(i) instanceof PRStream) {
				String stream = new String(PdfReader.getStreamBytes((PRStream) pdf.getPdfObject(i)), "Cp1252");
				// Captures PDF literal strings, allowing escaped characters; the replace removes
				// the backslashes, so the stream text "(a\)b)" yields "a)b|".
				Matcher m = Pattern.compile("\\(((?:\\\\.|[^\\\\)])*)\\)").matcher(stream);
				while (m.find()) {
					s.append(m.group(1).replaceAll("\\\\(.)", "$1")).append('|');
				}
			}
		}
		return s.toString();
	}

	/** The one report written, named after patient, wound and date. */
	private File reportFile() {
		File[] files = fReports.listFiles();
		// Exactly one file must exist, which relies on setUp having emptied the directory.
		assertEquals(1, files.length);
		// Example of a matching name: Bericht_Muster_Unterarm_rechts_16-12-2026.pdf.
		assertTrue(files[0].getName(), files[0].getName().matches("Bericht_Muster_Unterarm_rechts_\\d\\d-\\d\\d-\\d{4}\\.pdf"));
		return files[0];
	}

	@Test
	public void saveWritesReport() throws Exception {
		// A second wound of the same patient, which must appear in the report as "Kopf".
		Fixtures.wound(fPatient, "Kopf", 86, 30);
		image("4711_10-15-30_16-12-2026.jpg", "10-15-30_16-12-2026", "Foto vorher", 0);
		image("4711_mark_11-20-00_16-12-2026.png", "11-20-00_16-12-2026", "Vermessen", 1);
		// an assessment of the wound with a signature
		ContentValues cv = new ContentValues();
		cv.put("LISTREF", fWound);
		cv.put("TIMESTAMP", 1000L);
		cv.put("DATUM", "16.12.2026");
		cv.put("FLAECHE", 350);
		ByteArrayOutputStream sig = new ByteArrayOutputStream();
		Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, sig);
		cv.put("UNTERSCHRIFT", sig.toByteArray());
		// The assessment row is inserted directly, carrying date, area 350 and the PNG signature
		// bytes.
		new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("ObjectData", null, cv);

		Activity activity = report(R.id.bt_save_report);

		File file = reportFile();
		PdfReader pdf = new PdfReader(file.getPath());
		assertEquals(4, pdf.getNumberOfPages());
		String text = text(pdf);
		for (String s : new String[] { "4711", "Muster", "Erika", "Unterarm rechts", "Kopf", "16.12.2026", "350",
				DateFormat.getDateTimeInstance().format(new Date(1000L)),
				"Foto vorher (" + StringUtils.getTime("10-15-30_16-12-2026") + ", " + StringUtils.getDate("10-15-30_16-12-2026") + ")",
				"Vermessen (" + StringUtils.getTime("11-20-00_16-12-2026") + ", " + StringUtils.getDate("11-20-00_16-12-2026") + ")" }) {
			// The bars around each string require a whole drawn literal, not a substring of a
			// longer one.
			assertTrue(s, text.contains("|" + s + "|"));
		}
		// the dot at (71 + 27/1.7, 397 - 180/1.7) = (86, 291) with radius 5 starts at its right edge
		assertTrue(new String(pdf.getPageContent(1)).contains("91 291 m"));
		assertEquals(activity.getString(R.string.saving_finished_title),
				shadowOf(ShadowDialog.getLatestDialog()).getTitle());
	}

	@Test
	public void saveAndSendMailsReport() throws Exception {
		Activity activity = report(R.id.bt_send_report);

		// The started intent carries the actual send intent in EXTRA_INTENT.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(activity.getString(R.string.email_subject), send.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
		assertEquals(activity.getString(R.string.email_body), send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		File file = reportFile();
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(file.length() > 0);
		// The report screen finishes once it has handed the file to the send intent.
		assertTrue(activity.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void undecodableImageShowsError() {
		// The image row names a file that was never written, so the report fails and shows the
		// write error.
		Fixtures.insert("ObjectImages", "FILENAME", "missing.jpg", "LISTREF", fWound, "LISTENTRYNAME", "4711",
				"COMMENT", "Foto", "DATE", "10-15-30_16-12-2026", "ISMARKED", 0);

		Activity activity = report(R.id.bt_save_report);

		assertEquals(activity.getString(R.string.error_write_sd_card_heading), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
	}

	@Test
	public void storageUnavailableShowsError() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

		Activity activity = report(R.id.bt_save_report);

		assertEquals(activity.getString(R.string.error_storage_heading), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		// The directory must be absent or empty, since nothing may be written.
		assertFalse(fReports.exists() && fReports.list().length > 0);
	}

	@Test
	public void moreThanSixWoundsFillSecondWoundPage() throws Exception {
		// Seven more wounds make eight in all, and the last three must still be drawn while the
		// page count stays at four.
		for (int i = 2; i <= 8; i++) {
			Fixtures.wound(fPatient, "Wunde " + i, 10, 10);
		}

		report(R.id.bt_save_report);

		PdfReader pdf = new PdfReader(reportFile().getPath());
		assertEquals(4, pdf.getNumberOfPages());
		String text = text(pdf);
		assertTrue(text.contains("|Wunde 6|") && text.contains("|Wunde 7|") && text.contains("|Wunde 8|"));
	}
}
