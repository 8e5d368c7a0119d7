/*
 * Drives the app's start screen under Robolectric through the patient workflows: creating a
 * patient with a scanned number, the demo's one-patient limit, form validation, barcode lookup,
 * the long-click menu (view, edit, archive), restoring from the archive, and the about dialog. The
 * static helpers stand in for the outside world. They register a fake scanner app with the package
 * manager and answer its intent. They follow each started intent into the child activity with
 * next(). They hand the child's result back to the start screen with receiveResult. They read
 * ObjectPatient directly to check what was stored.
 */
package de.alnevia.mobilecaredemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * New patient, barcode, long-click menu, archive, about; all from the start screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientsTest {

	/**
	 * Action of the scan request; scan() asserts the app's started intent carries it, and
	 * installScanner() registers a handler for it.
	 */
	private static final String SCAN = "com.google.zxing.client.android.SCAN";

	// a scanner app that answers the zxing SCAN intent
	private static void installScanner() {
		// Without this entry the shadow package manager has no activity for the SCAN intent, so a
		// lookup for a scanner would find nothing.
		final ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.google.zxing.client.android";
		info.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		// The registration is keyed on this intent, action plus the default category.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(SCAN).addCategory(Intent.CATEGORY_DEFAULT), info);
	}

	// the scanner reads the code and answers the intent that asked for it
	private static void scan(Activity activity, String code) {
		// Consumes the next started intent from the shadow's queue, so any other start still
		// pending would fail the action check here.
		final Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(SCAN, request.getAction());
		// Delivers RESULT_OK to the activity's onActivityResult for the request that started the
		// scan, with the decoded text under SCAN_RESULT.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
	}

	/**
	 * Asserts that the next started intent targets cls, then builds that activity from the same
	 * intent so its extras reach it; setup() takes it through create, start and resume.
	 */
	private static <T extends Activity> T next(Activity activity, Class<T> cls) {
		final Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Depth-first, in child order, so the tests can rely on index 0 being the number field, 1 the
	 * name and 2 the first name.
	 */
	private static List<EditText> fields(View view, List<EditText> out) {
		if (view instanceof EditText) {
			out.add((EditText) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				fields(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	private static List<EditText> fields(Activity form) {
		// The form's fields are searched from TableLayout01 down.
		return fields(form.findViewById(R.id.TableLayout01), new ArrayList<EditText>());
	}

	// saves the form and hands its result back to the start screen
	private static void save(Activity main, Activity form) {
		// Clicking save only finishes the form when validation passes, which the isFinishing check
		// confirms.
		form.findViewById(R.id.bt_save).performClick();
		assertTrue(form.isFinishing());
		// The form's own intent identifies the request, so the start screen receives the form's
		// result code as if returning from it.
		shadowOf(main).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), null);
	}

	private static void longClickItem(Activity main, int item) {
		final ListView list = main.findViewById(android.R.id.list);
		// Measures and lays out the list so its row views exist; before that getChildAt(0) would
		// have no view.
		Start.rows(main);
		// Always targets the first row, calling the listener directly instead of simulating a
		// press.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		// Item indices used below: 0 opens the HTML view, 1 archives and 2 opens the edit form.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/**
	 * One line per patient as NUMMER|NAME|VORNAME|HIDDEN, read through a fresh helper; an empty
	 * table gives the empty string.
	 */
	private static String patientRow() {
		final Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("SELECT NUMMER, NAME, VORNAME, HIDDEN FROM ObjectPatient", null);
		String rows = "";
		while (c.moveToNext()) {
			rows += c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getInt(3) + "\n";
		}
		c.close();
		return rows;
	}

	@Test
	public void newPatientScannedNumberAndDemoLimit() throws Exception {
		installScanner();
		final MobileDCA main = (MobileDCA) Start.launch();
		main.onNewEntryClick(null);
		final AutoFormActivity form = next(main, AutoFormActivity.class);
		// the number field's scan button fills it from the scanner's answer
		((ViewGroup) fields(form).get(0).getParent()).findViewById(1001).performClick();
		scan(form, "4711");
		assertEquals("4711", fields(form).get(0).getText().toString());
		fields(form).get(1).setText("Muster");
		fields(form).get(2).setText("Erika");
		save(main, form);

		// Stored with HIDDEN 0, the same state the restored patient ends with in
		// archiveAndRestorePatient.
		assertEquals("4711|Muster|Erika|0\n", patientRow());
		// Each TextView of a row contributes its text plus a space, which produces the double
		// spacing around the comma.
		assertEquals("Muster , Erika Patientennummer 4711 Wunden: 0 \n", Start.rows(main));

		// demo: a second patient is refused
		main.onNewEntryClick(null);
		// The refusal shows a toast and starts no activity.
		assertEquals(main.getString(R.string.toast_demo_text), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void newPatientWithoutNameIsRefused() throws Exception {
		final MobileDCA main = (MobileDCA) Start.launch();
		main.onNewEntryClick(null);
		final AutoFormActivity form = next(main, AutoFormActivity.class);
		fields(form).get(0).setText("4711");
		form.findViewById(R.id.bt_save).performClick();

		// The form stays open and the alert names each missing field on its own line after the
		// alert_save text; nothing is written.
		assertFalse(form.isFinishing());
		assertEquals(main.getString(R.string.alert_save) + "\nName",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("", patientRow());
	}

	@Test
	public void barcodeOpensWoundListOrShowsError() throws Exception {
		installScanner();
		// Fixtures.patient returns the row id, which the wound list intent must carry.
		final long id = Fixtures.patient("4711", "Muster", "Erika");
		// The controller is kept so the activity can be recreated later.
		final ActivityController<MobileDCA> controller = Robolectric.buildActivity(MobileDCA.class).setup();
		final MobileDCA main = controller.get();
		main.onBarcodeClick(null);
		scan(main, "4711");
		final Intent wounds = shadowOf(main).getNextStartedActivity();
		assertEquals(WoundListActivity.class.getName(), wounds.getComponent().getClassName());
		assertEquals(id, wounds.getLongExtra("PatientID", -1));
		assertEquals("Muster, Erika", wounds.getStringExtra("PatientName"));
		assertEquals("4711", wounds.getStringExtra("ListPatientNumber"));

		// unknown code: the error dialog, shown again after the activity is recreated
		main.onBarcodeClick(null);
		scan(main, "0815");
		final AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals(main.getString(R.string.error_wrong_barcode_heading), shadowOf(error).getTitle().toString());
		assertNull(shadowOf(main).getNextStartedActivity());
		// Recreation destroys and rebuilds the activity; the dialog must come back as a new,
		// showing instance with the same message.
		controller.recreate();
		final AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(error, again);
		assertTrue(again.isShowing());
		assertEquals(main.getString(R.string.error_wrong_barcode), shadowOf(again).getMessage().toString());
	}

	@Test
	public void longClickViewShowsPatientAsHtml() throws Exception {
		// The wound gets one image, one assessment and one chart so the test can show their counts
		// stay off the patient's page.
		final long wound = Fixtures.wound(Fixtures.patient("4711", "Muster", "Erika"), "Ferse", 100, 200);
		Fixtures.insert("ObjectImages", "FILENAME", "w1.jpg", "LISTREF", wound);
		Fixtures.insert("ObjectData", "LISTREF", wound, "HIDDEN", 0);
		Fixtures.insert("ObjectCharts", "LISTREF", wound, "FILENAME", "c1.rtf");
		final Activity main = Start.launch();
		longClickItem(main, 0);
		final AutoHTMLActivity html = next(main, AutoHTMLActivity.class);

		// The page is the data last passed to loadDataWithBaseURL.
		final String page = shadowOf((WebView) html.findViewById(R.id.autoWebView)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("4711") && page.contains("Muster") && page.contains("Erika"));
		// the wound's counts belong to its own overview, not to the patient's page
		assertFalse(page, page.contains("Bilder") || page.contains("Statistiken"));
		assertTrue(page, page.endsWith("</body></html>"));
	}

	@Test
	public void longClickEditChangesFirstName() throws Exception {
		Fixtures.patient("4711", "Muster", "Erika");
		final Activity main = Start.launch();
		// Item 2 is edit; the number field arrives filled but disabled, so only name fields
		// change.
		longClickItem(main, 2);
		final AutoFormActivity form = next(main, AutoFormActivity.class);
		final List<EditText> fields = fields(form);
		assertEquals("4711", fields.get(0).getText().toString());
		assertFalse(fields.get(0).isEnabled());
		assertEquals("Erika", fields.get(2).getText().toString());
		fields.get(2).setText("Erika Maria");
		save(main, form);

		assertEquals("Muster , Erika Maria Patientennummer 4711 Wunden: 0 \n", Start.rows(main));
	}

	@Test
	public void archiveAndRestorePatient() throws Exception {
		Fixtures.patient("4711", "Muster", "Erika");
		final Activity main = Start.launch();
		// Item 1 archives the patient, after which the start list is empty.
		longClickItem(main, 1);
		assertEquals("", Start.rows(main));

		// Menu.FIRST opens the archive screen.
		shadowOf(main).clickMenuItem(Menu.FIRST);
		final PatientArchiveActivity archive = next(main, PatientArchiveActivity.class);
		// Archive rows carry no wound-count text, so the row ends in two spaces.
		assertEquals("Muster , Erika Patientennummer 4711  \n", Start.rows(archive));
		final ListView list = archive.findViewById(android.R.id.list);
		// A plain click on an archive row opens a menu whose first item is restore.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		final AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(archive.getString(R.string.archive_restore), shadowOf(menu).getItems()[0]);
		shadowOf(menu).clickOnItem(0);
		assertEquals("", Start.rows(archive));

		archive.onBackClick(null);
		// The start screen is handed RESULT_CANCELED and still has to show the restored patient
		// again.
		shadowOf(main).receiveResult(archive.getIntent(), Activity.RESULT_CANCELED, null);
		assertEquals("Muster , Erika Patientennummer 4711 Wunden: 0 \n", Start.rows(main));
		assertEquals("4711|Muster|Erika|0\n", patientRow());
	}

	@Test
	public void logoShowsAboutDialog() throws Exception {
		final MobileDCA main = (MobileDCA) Start.launch();
		main.onLogoClick(main.findViewById(android.R.id.list));

		final AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.about_title), shadowOf(about).getTitle().toString());
		final TextView message = about.findViewById(android.R.id.message);
		assertEquals(main.getString(R.string.about_demo_text), message.getText().toString());
		// The about text must hold at least two clickable links, and the link movement method
		// makes them respond to taps.
		assertTrue(((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class).length >= 2);
		assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
		assertEquals(main.getString(R.string.about_button), about.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the looper lets the button's dismissal run before isShowing is checked.
		ShadowLooper.idleMainLooper();
		assertFalse(about.isShowing());
	}
}
