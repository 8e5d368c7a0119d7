/*
 * Exercises the wound assessment form and the screens it calls. Each test creates a patient and a
 * wound, opens the dashboard, follows its data button to AutoFormActivity, and fills fields found
 * by walking the view tree in layout order. Scale and signature screens are opened by button text
 * and driven, and their result is handed back to the form through the shadow activity; saving then
 * writes one ObjectData row, which is read back with raw SQL. Other tests cover refused saves,
 * image picking, and the history list with its HTML report. Robolectric gives each test a fresh
 * database, so the first wound and the first report both get id 1.
 */
package de.alnevia.mobilecaredemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormsTest {

	private static <T extends Activity> T run(Class<T> cls, Intent intent) {
		// Checks that the intent targets the expected class before building the activity, then
		// idles so that work posted during setup has run.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		final T activity = Robolectric.buildActivity(cls, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** The dashboard of a new wound "Unterarm rechts". */
	private static DashboardActivity dashboard() {
		final long patient = Fixtures.patient("4711", "Muster", "Erika");
		final long wound = Fixtures.wound(patient, "Unterarm rechts", 100, 200);
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class)
				.putExtra("ListRef", wound).putExtra("ListEntryName", "Unterarm rechts")
				.putExtra("ListPatientNumber", "4711").putExtra("PatientID", patient);
		return run(DashboardActivity.class, intent);
	}

	private static AutoFormActivity form() {
		final DashboardActivity dashboard = dashboard();
		// onDataClick starts the form, and its intent is taken off the queue here and passed to
		// run.
		dashboard.onDataClick(null);
		return run(AutoFormActivity.class, shadowOf(dashboard).getNextStartedActivity());
	}

	/**
	 * Walks depth-first with each parent before its children, so the list follows layout order;
	 * the saved row shows the text field order: 0 area, 1 length, 2 width, 3 Braden, 4 pain.
	 */
	private static <T extends View> List<T> all(View view, Class<T> cls) {
		final List<T> out = new ArrayList<>();
		if (cls.isInstance(view)) {
			out.add(cls.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(all(((ViewGroup) view).getChildAt(i), cls));
			}
		}
		return out;
	}

	/** Clicks the form button with this text and starts the activity it asks for. */
	private static <T extends Activity> T open(AutoFormActivity form, String text, Class<T> cls) {
		// Every button with the matching text is clicked, not only the first one.
		for (Button b : all(form.findViewById(R.id.TableLayout01), Button.class)) {
			if (b.getText().toString().equals(text)) {
				b.performClick();
			}
		}
		// peekNextStartedActivity leaves the intent queued, so answer() can later take the same
		// intent as the request its result replies to.
		return run(cls, shadowOf(form).peekNextStartedActivity());
	}

	/** Hands the result of the finished activity back to the form. */
	private static void answer(AutoFormActivity form, Activity child) {
		// The child must have finished itself, or there is no result to hand on.
		assertTrue(child.isFinishing());
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static Cursor query(String sql) {
		// Opens a new helper for each query; the cursor is returned open for the caller to read.
		return new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null);
	}

	private static void touch(View view, int action, float x, float y) {
		final long t = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private static BradenScaleActivity braden(AutoFormActivity form, int... positions) {
		final BradenScaleActivity braden = open(form, "Braden-Skala", BradenScaleActivity.class);
		// Spinner ids in the order the positions are given; if fewer positions are passed, the
		// remaining spinners keep their default.
		final int[] ids = {R.id.sp_sensoryPerception, R.id.sp_moisture, R.id.sp_activity, R.id.sp_mobility, R.id.sp_nutrition, R.id.sp_friction};
		for (int i = 0; i < positions.length; i++) {
			((Spinner) braden.findViewById(ids[i])).setSelection(positions[i]);
			// Idling after each selection lets the listener update the result title before the
			// next spinner changes.
			ShadowLooper.idleMainLooper();
		}
		return braden;
	}

	@Test
	public void assessmentIsSavedWithScalesSignatureAndValues() {
		final AutoFormActivity form = form();
		final View table = form.findViewById(R.id.TableLayout01);
		final List<EditText> numbers = all(table, EditText.class);
		numbers.get(0).setText("12");
		numbers.get(1).setText("5");
		numbers.get(2).setText("3");

		// Sensory perception "3 - leicht eingeschränkt", friction "1 - Problem": 23 - 1 - 2.
		final BradenScaleActivity braden = braden(form, 1, 0, 0, 0, 0, 2);
		assertEquals("Braden-Skala Ergebnis: 20", ((TextView) braden.findViewById(R.id.dash_title_list_name)).getText().toString());
		braden.findViewById(R.id.bt_braden_save).performClick();
		answer(form, braden);
		// The Braden result lands in the fourth text field.
		assertEquals("20", numbers.get(3).getText().toString());

		final PainScaleActivity pain = open(form, "Schmerzskala", PainScaleActivity.class);
		// The value this button sets is shown as 6, and answer() carries it to the fifth field.
		pain.onBtn4(null);
		assertEquals("6", ((TextView) pain.findViewById(R.id.pain_value)).getText().toString());
		pain.onSaveClick(null);
		answer(form, pain);
		assertEquals("6", numbers.get(4).getText().toString());

		// The checkbox, the second spinner entry and three stars become INFEKTION 1, EXSUDAT wenig
		// and HEILUNG 3 in the saved row.
		all(table, CheckBox.class).get(0).setChecked(true);
		all(table, Spinner.class).get(0).setSelection(1);
		all(table, RatingBar.class).get(0).setRating(3);
		// The first button in the table opens a date picker and the second a time picker, and each
		// is confirmed with its positive button.
		all(table, Button.class).get(0).performClick();
		final DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from zero, so 0 is the first month.
		date.updateDate(2026, 0, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		all(table, Button.class).get(1).performClick();
		final TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		final SignatureActivity signature = open(form, "Unterschrift", SignatureActivity.class);
		assertEquals("Unterschrift", ((TextView) signature.findViewById(R.id.dash_title_list_name)).getText().toString());
		final View pad = signature.findViewById(R.id.sigView1);
		// Down, move and up draw one stroke, so the pad is not empty when saved.
		touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
		touch(pad, MotionEvent.ACTION_MOVE, 60, 40);
		touch(pad, MotionEvent.ACTION_UP, 60, 40);
		signature.onSaveClick(null);
		answer(form, signature);
		// The form shows the returned signature in an ImageView tagged with the cache file name.
		assertNotNull(((ImageView) table.findViewWithTag("SIG_UNTERSCHRIFT_Unterschrift.png")).getDrawable());

		form.findViewById(R.id.bt_save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// Only one row may exist, so the save produced exactly one assessment.
		final Cursor row = query("SELECT LISTREF, TIMESTAMP, FLAECHE, LAENGE, BREITE, BRADEN, SCHMERZSKALA, INFEKTION, EXSUDAT, HEILUNG, DATUM, UHRZEIT, UNTERSCHRIFT FROM ObjectData");
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertTrue(row.getLong(1) > 0);
		// LISTREF reads 1 because the wound is the first ObjectList row; DATUM uses the default
		// date style rather than SHORT, and the time has two-digit hours.
		assertEquals("1 12 5 3 20 6 1 wenig 3 " + DateFormat.getDateInstance().format(new GregorianCalendar(2026, 0, 15).getTime()) + " 09:30",
				row.getString(0) + " " + row.getString(2) + " " + row.getString(3) + " " + row.getString(4) + " " + row.getString(5) + " " + row.getString(6)
				+ " " + row.getString(7) + " " + row.getString(8) + " " + row.getString(9) + " " + row.getString(10) + " " + row.getString(11));
		// Only the first four bytes of the UNTERSCHRIFT blob are compared, enough to show that
		// encoded image data was stored.
		assertEquals("[-119, 80, 78, 71]", Arrays.toString(Arrays.copyOf(row.getBlob(12), 4)));
	}

	@Test
	public void signatureKeptWhenThePadGrows() {
		final SignatureActivity signature = open(form(), "Unterschrift", SignatureActivity.class);
		final View pad = signature.findViewById(R.id.sigView1);
		touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
		touch(pad, MotionEvent.ACTION_MOVE, 60, 40);
		touch(pad, MotionEvent.ACTION_UP, 60, 40);
		// The pad grows after the stroke is drawn, and the saved image must follow the new width
		// and still hold the stroke.
		pad.layout(0, 0, pad.getWidth() + 100, pad.getHeight() + 100);

		signature.onSaveClick(null);

		final Bitmap png = BitmapFactory.decodeFile(new File(signature.getCacheDir(), "SIG_UNTERSCHRIFT_Unterschrift.png").getPath());
		assertEquals(pad.getWidth(), png.getWidth());
		// (35, 25) is the midpoint of the stroke from (10, 10) to (60, 40).
		assertEquals(Color.BLACK, png.getPixel(35, 25));
	}

	@Test
	public void bradenScaleSumsTheLowestChoices() {
		// The last entry on five spinners and position 2 on friction: 23 − 5 × 3 − 2 = 6.
		final BradenScaleActivity braden = braden(form(), 3, 3, 3, 3, 3, 2);
		assertEquals("Braden-Skala Ergebnis: 6", ((TextView) braden.findViewById(R.id.dash_title_list_name)).getText().toString());
		braden.findViewById(R.id.bt_braden_save).performClick();
		// The save button returns the sum as the BradenScale int extra.
		assertEquals(6, shadowOf(braden).getResultIntent().getIntExtra("BradenScale", 0));
	}

	@Test
	public void emptySignaturePadIsRefused() {
		final AutoFormActivity form = form();
		final SignatureActivity signature = open(form, "Unterschrift", SignatureActivity.class);
		// Saving with nothing drawn keeps the screen open and only shows a toast.
		signature.onSaveClick(null);
		assertFalse(signature.isFinishing());
		assertEquals("Bitte unterschreiben Sie zuerst.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void missingRequiredFieldIsNamedAndNothingSaved() {
		final AutoFormActivity form = form();
		// Saving an untouched form stops at the first required field, the area, and writes no row.
		form.findViewById(R.id.bt_save).performClick();
		final AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bitte füllen Sie das folgende Pflichtfeld aus:\nFläche (mm²)", shadowOf(alert).getMessage().toString());
		assertFalse(form.isFinishing());
		assertEquals(0, query("SELECT _id FROM ObjectData").getCount());
	}

	@Test
	public void pickedImagesAreLinkedAndTheLargestSizesTaken() {
		final AutoFormActivity form = form();
		// The images must belong to the form's wound, which is id 1 in a fresh database.
		final long wound = 1;
		final int small = (int) Fixtures.insert("ObjectImages", "LISTREF", wound, "SIZE1", 12, "HEIGHT", 5, "WIDTH", 3, "THUMBNAIL", "x");
		final int large = (int) Fixtures.insert("ObjectImages", "LISTREF", wound, "SIZE1", 30, "HEIGHT", 8, "WIDTH", 6, "THUMBNAIL", "x");
		final Gallery gallery = form.findViewById(R.id.form_gallery);
		// Position 0 of the form gallery opens the picker, and CalledFromForm tells
		// GalleryActivity to return a selection.
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		final Intent pick = shadowOf(form).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), pick.getComponent().getClassName());
		assertTrue(pick.getBooleanExtra("CalledFromForm", false));
		assertEquals(wound, pick.getLongExtra("ListRef", 0));

		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("SelectedImages", new ArrayList<>(Arrays.asList(small, large))));
		// The adapter then holds 3 entries: the two picked images and the entry at position 0.
		assertEquals(3, gallery.getAdapter().getCount());
		final List<EditText> numbers = all(form.findViewById(R.id.TableLayout01), EditText.class);
		// The form copies SIZE1, HEIGHT and WIDTH from the image with the larger SIZE1, 30 over
		// 12.
		assertEquals("30 8 6", numbers.get(0).getText() + " " + numbers.get(1).getText() + " " + numbers.get(2).getText());

		form.findViewById(R.id.bt_save).performClick();
		final Cursor links = query("SELECT TABLENAME, REPORTID, IMAGEID FROM ObjectLinkImages ORDER BY IMAGEID");
		assertEquals(2, links.getCount());
		links.moveToLast();
		// Ordered by IMAGEID, the last link is the larger image, which was inserted second;
		// REPORTID 1 is the new ObjectData row.
		assertEquals("ObjectData 1 " + large, links.getString(0) + " " + links.getLong(1) + " " + links.getInt(2));
	}

	private static String when(long timestamp) {
		final Date date = new Date(timestamp);
		// SHORT date plus SHORT time in the default locale, the format of the history rows and the
		// report title.
		return DateFormat.getDateInstance(DateFormat.SHORT).format(date) + " " + DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
	}

	@Test
	public void historyListsNewestFirstAndOpensAnAssessment() {
		final DashboardActivity dashboard = dashboard();
		// newer is 3,600,000 ms (one hour) after older, and the chart row at older plus 60,000 ms
		// falls between them.
		final long wound = 1, older = 1700000000000L, newer = 1700003600000L;
		Fixtures.insert("ObjectData", "LISTREF", wound, "TIMESTAMP", older, "FLAECHE", 30, "DATUM", "1.1.2026", "INFEKTION", 0, "HEILUNG", 1);
		final long id = Fixtures.insert("ObjectData", "LISTREF", wound, "TIMESTAMP", newer, "FLAECHE", 12, "DATUM", "2.1.2026", "INFEKTION", 1,
				"HEILUNG", 3, "UNTERSCHRIFT", "signature bytes");
		// Links one image to the newer assessment, giving it the image count of 1.
		Fixtures.insert("ObjectLinkImages", "TABLENAME", "ObjectData", "REPORTID", id, "IMAGEID", 1);
		Fixtures.insert("ObjectCharts", "LISTREF", wound, "TIMESTAMP", older + 60000, "FILENAME", "chart.rtf");

		dashboard.onHistoryClick(null);
		final HistoryActivity history = run(HistoryActivity.class, shadowOf(dashboard).getNextStartedActivity());
		// Rows run newest first: the newer assessment with its one linked image, the chart with
		// its count of 1, then the older assessment with none.
		assertEquals(when(newer) + " Bilder: 1 \n" + when(older + 60000) + " Berichte: 1 \n" + when(older) + " Bilder: 0 \n", Start.rows(history));

		final ListView list = history.findViewById(android.R.id.list);
		// Row 0, the newer assessment, opens the HTML report.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		final AutoHTMLActivity html = run(AutoHTMLActivity.class, shadowOf(history).getNextStartedActivity());
		assertEquals("Bericht " + when(newer), ((TextView) html.findViewById(R.id.dash_title_report_name)).getText().toString());
		final String page = shadowOf((WebView) html.findViewById(R.id.autoWebView)).getLastLoadDataWithBaseURL().data;
		// The page shows only the newer row's values: its date text, area 12, infection 1 shown as
		// Ja, and its rating markup, with the older date absent.
		assertTrue(page, page.contains("2.1.2026") && page.contains(">12<") && page.contains(">Ja<") && page.contains("&#x2605;&#x2606;&#x2606;</div>") && !page.contains("1.1.2026"));
		// The UNTERSCHRIFT column is written to the cache folder, and the page embeds it through a
		// file URL.
		assertTrue(page, page.contains("<img src=\"file://" + html.getCacheDir().getPath() + "/SIG_UNTERSCHRIFT_Unterschrift.png\" /><br>Unterschrift"));
	}

	@Test
	public void assessmentWithoutCheckboxOrRatingOpens() {
		final DashboardActivity dashboard = dashboard();
		// The row has no INFEKTION or HEILUNG value.
		Fixtures.insert("ObjectData", "LISTREF", 1, "TIMESTAMP", 1700000000000L, "FLAECHE", 30, "DATUM", "1.1.2026");
		dashboard.onHistoryClick(null);
		final HistoryActivity history = run(HistoryActivity.class, shadowOf(dashboard).getNextStartedActivity());
		// The returned text is unused here; the call comes before the list's first child is read,
		// as in the test above.
		Start.rows(history);
		final ListView list = history.findViewById(android.R.id.list);

		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));

		final AutoHTMLActivity html = run(AutoHTMLActivity.class, shadowOf(history).getNextStartedActivity());
		final String page = shadowOf((WebView) html.findViewById(R.id.autoWebView)).getLastLoadDataWithBaseURL().data;
		// The missing checkbox value renders as an empty infection cell, and the missing rating
		// renders as no star markup.
		assertTrue(page, page.contains("Infektion</td>\n<td width = auto><div align=\"right\"></div>") && !page.contains("&#x2606;"));
	}
}
