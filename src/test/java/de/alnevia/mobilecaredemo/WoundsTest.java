/*
 * Drives the wound screens with Robolectric, starting from patients and wounds stored through
 * Fixtures. Each screen is built from the Intent that the previous screen recorded when it started
 * the next one. woundList taps the launcher row. newWound goes from the wound list to the form,
 * presses its Wundort button, taps the body picture through tapBody and saves both screens.
 * Results are handed back with receiveResult, since Robolectric does not pass them between
 * activities by itself. The tests then check database rows, dialog texts, intent extras and the
 * generated HTML page.
 */
package de.alnevia.mobilecaredemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WoundsTest {

	/** Taps row 0 of the list and returns the activity that the tap starts. */
	private static <T extends Activity> T tapRow(Activity activity, Class<T> cls) {
		Start.rows(activity);
		final ListView list = activity.findViewById(android.R.id.list);
		// performItemClick fires the list's item listener for position 0 with that row's view and
		// id, as a user tap would.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		// Robolectric records started intents instead of launching them; getNextStartedActivity
		// removes and returns the oldest one, so each started intent can be read only once.
		final Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup takes the activity through creation to resume, so its views exist and are laid out
		// before the caller reads them.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static String extras(Intent intent) {
		// The TreeSet sorts the key=value pairs, so the text does not depend on Bundle order, e.g.
		// "GalleryActivity [CalledFromForm=false, ListPatientNumber=4711, ListRef=5]".
		final TreeSet<String> out = new TreeSet<>();
		for (String key : intent.getExtras().keySet()) {
			out.add(key + "=" + intent.getExtras().get(key));
		}
		return intent.getComponent().getClassName().replace("de.alnevia.mobilecaredemo.", "") + " " + out;
	}

	/** Taps the body picture at (x, y) of the 375x410 frame; returns the picture screen. */
	private static WoundLocalisationActivity tapBody(Intent intent, float x, float y) {
		final WoundLocalisationActivity local = Robolectric.buildActivity(WoundLocalisationActivity.class, intent).setup().get();
		final View body = local.findViewById(R.id.image_view);
		// Test points are given in a 375x410 frame and scaled to the laid-out view: on a view 750
		// wide, x 27.5 becomes 27.5*750/375 = 55.
		x = x * body.getWidth() / 375;
		y = y * body.getHeight() / 410;
		// DOWN and UP share one time and position, which the view sees as a tap without movement.
		final long t = SystemClock.uptimeMillis();
		body.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		body.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		return local;
	}

	/** New wound from the wound list: form, WUNDORT button, body tap, save of both; turned before the save if asked. */
	private static String newWound(WoundListActivity list, float x, float y, boolean turned) {
		// The click handler is called directly with a null view instead of clicking a button.
		list.onNewEntryClick(null);
		final Intent formIntent = shadowOf(list).getNextStartedActivity();
		final ActivityController<AutoFormActivity> controller = Robolectric.buildActivity(AutoFormActivity.class, formIntent).setup();
		AutoFormActivity form = controller.get();
		final ViewGroup table = form.findViewById(R.id.TableLayout01);
		Button button = null;
		EditText place = null;
		// The last Button and the last EditText in the generated table are kept; the test relies
		// on the Wundort button and the location field being those.
		for (int i = 0; i < table.getChildCount(); i++) {
			if (table.getChildAt(i) instanceof Button) {
				button = (Button) table.getChildAt(i);
			} else if (table.getChildAt(i) instanceof EditText) {
				place = (EditText) table.getChildAt(i);
			}
		}
		// If the table holds no Button, button is still null and this line throws
		// NullPointerException instead of failing the assertion.
		assertEquals("Wundort", button.getText().toString());
		button.performClick();
		// This intent is used twice: to build the picture screen and to route its result back to
		// the form.
		final Intent localIntent = shadowOf(form).getNextStartedActivity();
		final WoundLocalisationActivity local = tapBody(localIntent, x, y);
		final String region = ((EditText) local.findViewById(R.id.wound_local_edittext)).getText().toString();
		local.onSaveClick(null);
		// Passes the picture screen's result code and intent into the form, as Android would on
		// return.
		shadowOf(form).receiveResult(localIntent, shadowOf(local).getResultCode(), shadowOf(local).getResultIntent());
		assertEquals(region, place.getText().toString());
		// After a pick from the picture, the location field is disabled, so the place can only
		// change through the picture.
		assertFalse(place.isEnabled());
		if (turned) {
			// recreate destroys and rebuilds the form as a rotation would, so the save below runs
			// on a new instance that must still hold the picked place.
			form = controller.recreate().get();
		}
		form.findViewById(R.id.bt_save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// Hands the form's RESULT_OK, without data, back to the list, as a real save would.
		shadowOf(list).receiveResult(formIntent, Activity.RESULT_OK, null);
		return region;
	}

	private static WoundListActivity woundList() throws Exception {
		return tapRow(Start.launch(), WoundListActivity.class);
	}

	@Test
	public void newWoundsPlacedOnTheBody() throws Exception {
		final long patient = Fixtures.patient("4711", "Muster", "Erika");
		final WoundListActivity list = woundList();
		assertEquals("Muster, Erika", ((TextView) list.findViewById(R.id.wound_list_name)).getText().toString());

		// The first wound is saved after a recreate; the second is not.
		assertEquals("Unterarm rechts, vorne", newWound(list, 27.5f, 180.5f, true));
		assertEquals("Kopf vorne", newWound(list, 86.5f, 30.5f, false));

		final Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("SELECT PATIENTID, LOCATIONX, LOCATIONY, HIDDEN FROM ObjectList ORDER BY _id", null);
		assertTrue(c.moveToFirst());
		// Read with getInt, the stored 27.5 and 180.5 come back as 27 and 180, and the first wound
		// is not hidden.
		assertEquals(patient + " 27 180 0", c.getLong(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getInt(3));
		c.close();
		// The head wound is listed first although it was added second.
		assertEquals("Kopf vorne -  Berichte 0 Bilder 0 \nUnterarm rechts, vorne -  Berichte 0 Bilder 0 \n", Start.rows(list));
	}

	@Test
	public void bodyPictureRefusesWithoutTapOrDescription() {
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), WoundLocalisationActivity.class);
		WoundLocalisationActivity local = Robolectric.buildActivity(WoundLocalisationActivity.class, intent).setup().get();
		((EditText) local.findViewById(R.id.wound_local_edittext)).setText("Ferse");
		// A description without a tap: saving shows the coordinate error and the screen stays
		// open.
		local.onSaveClick(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(local.getString(R.string.woundlocal_xy_error), shadowOf(dialog).getMessage().toString());
		assertFalse(local.isFinishing());

		// a tap outside every region leaves the description empty
		local = tapBody(intent, 370, 5);
		// A tap with an empty description: the message joins alert_save and woundlocal_description
		// with a newline.
		local.onSaveClick(null);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(local.getString(R.string.alert_save) + "\n" + local.getString(R.string.woundlocal_description),
				shadowOf(dialog).getMessage().toString());
		assertFalse(local.isFinishing());
	}

	@Test
	public void tappedPlaceKeptWhenThePictureIsResized() {
		final WoundLocalisationActivity local = tapBody(new Intent(RuntimeEnvironment.getApplication(), WoundLocalisationActivity.class), 27.5f, 180.5f);
		final View body = local.findViewById(R.id.image_view);
		// Halves the view after the tap; the saved extras must still give the frame values 27.5
		// and 180.5, so the tap is kept in frame units rather than in pixels.
		body.layout(0, 0, body.getWidth() / 2, body.getHeight() / 2);

		local.onSaveClick(null);

		final Intent result = shadowOf(local).getResultIntent();
		// The delta of 1 allows for rounding when pixels are scaled back to the frame.
		assertEquals(27.5f, result.getFloatExtra("WoundLocalX", 0), 1);
		assertEquals(180.5f, result.getFloatExtra("WoundLocalY", 0), 1);
	}

	@Test
	public void dashboardStartsEachScreen() throws Exception {
		final long patient = Fixtures.patient("4711", "Muster", "Erika");
		final long wound = Fixtures.wound(patient, "Rücken", 290, 120);
		final DashboardActivity dash = tapRow(woundList(), DashboardActivity.class);
		assertEquals("DashboardActivity [ListEntryName=Muster, Erika, ListPatientNumber=4711, ListRef=" + wound + ", PatientID=" + patient + "]",
				extras(dash.getIntent()));
		assertEquals("Muster, Erika", ((TextView) dash.findViewById(R.id.dash_title_dashboard_name)).getText().toString());

		final String ref = "ListRef=" + wound + ", ";
		// The resource ids appear as plain numbers because the intents carry them as ints.
		final String data = "TableName=ObjectData, XmlResource=" + R.xml.object_data + "]";
		final String list = "TableName=ObjectList, XmlResource=" + R.xml.object_list + "]";
		// Each handler is called directly, and its intent is taken at once, so the next check
		// reads only the next start.
		dash.onDataClick(null);
		assertEquals("AutoFormActivity [ListPatientNumber=4711, " + ref + data, extras(shadowOf(dash).getNextStartedActivity()));
		dash.onHistoryClick(null);
		assertEquals("HistoryActivity [" + ref + data, extras(shadowOf(dash).getNextStartedActivity()));
		dash.onCameraClick(null);
		assertEquals("GalleryActivity [CalledFromForm=false, ListPatientNumber=4711, ListRef=" + wound + "]",
				extras(shadowOf(dash).getNextStartedActivity()));
		dash.onCustomerClick(null);
		assertEquals("AutoHTMLActivity [" + ref + list, extras(shadowOf(dash).getNextStartedActivity()));
		dash.onChartClick(null);
		assertEquals("ChartActivity [" + ref + list, extras(shadowOf(dash).getNextStartedActivity()));
		dash.onReportClick(null);
		assertEquals("ReportActivity [" + ref + "PatientID=" + patient + ", " + list, extras(shadowOf(dash).getNextStartedActivity()));
		// Home finishes the dashboard instead of starting another screen.
		dash.onHomeClick(null);
		assertTrue(dash.isFinishing());
	}

	@Test
	public void woundOverviewAsHtml() {
		final long patient = Fixtures.patient("4711", "Muster", "Erika");
		final long wound = Fixtures.wound(patient, "Rücken", 290, 120);
		// Two linked images (one with a comment, one without), one report row and two charts make
		// up the counts 2 Bilder, 1 Berichte and 2 Statistiken checked below.
		final long image = Fixtures.insert("ObjectImages", "FILENAME", "w1.jpg", "LISTREF", wound, "LISTENTRYNAME", "Rücken",
				"COMMENT", "Rand gerötet", "DATE", "14-05-30_17-12-2026", "ISMARKED", 0);
		Fixtures.insert("ObjectLinkImages", "TABLENAME", "ObjectList", "REPORTID", wound, "IMAGEID", image);
		final long bare = Fixtures.insert("ObjectImages", "FILENAME", "w2.jpg", "LISTREF", wound, "LISTENTRYNAME", "Rücken",
				"DATE", "14-05-30_17-12-2026", "ISMARKED", 0);
		Fixtures.insert("ObjectLinkImages", "TABLENAME", "ObjectList", "REPORTID", wound, "IMAGEID", bare);
		Fixtures.insert("ObjectData", "LISTREF", wound, "DATUM", "17.12.2026", "FLAECHE", 120, "HIDDEN", 0, "TIMESTAMP", 1);
		Fixtures.insert("ObjectCharts", "LISTREF", wound, "TIMESTAMP", 1, "FILENAME", "c1.rtf");
		Fixtures.insert("ObjectCharts", "LISTREF", wound, "TIMESTAMP", 2, "FILENAME", "c2.rtf");

		// The dashboard is built from a hand-made intent that carries only ListRef and
		// ListEntryName.
		final DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class, new Intent()
				.putExtra("ListRef", wound).putExtra("ListEntryName", "Muster, Erika")).setup().get();
		dash.onCustomerClick(null);
		final AutoHTMLActivity html = Robolectric.buildActivity(AutoHTMLActivity.class, shadowOf(dash).getNextStartedActivity()).setup().get();
		// The shadow WebView keeps the data last passed to loadDataWithBaseURL, so the HTML is
		// read without being rendered.
		final String page = shadowOf((WebView) html.findViewById(R.id.autoWebView)).getLastLoadDataWithBaseURL().data;

		assertTrue(page, page.contains("Wundort</td>\n<td width = auto><div align=\"right\">Rücken</div>"));
		assertTrue(page, page.contains(StringUtils.getFullFilename("w1.jpg", (int) wound, "Rücken") + "\" /><br><center>Rand gerötet<br>"));
		// The image without a comment is followed by "(" where the other has its comment text.
		assertTrue(page, page.contains(StringUtils.getFullFilename("w2.jpg", (int) wound, "Rücken") + "\" /><br><center>("));
		assertTrue(page, page.contains("2</p>Bilder") && page.contains("1</p>Berichte") && page.contains("2</p>Statistiken"));
	}
}
