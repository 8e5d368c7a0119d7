/*
 * Takes the wound photo path end to end. A camera shadow hands back a real 2048 x 1536 JPEG,
 * GalleryActivity starts CameraActivity, and CameraActivity stores the file, a thumbnail and an
 * ObjectImages row, which the gallery grid and ViewImageActivity then show. From the viewer,
 * ManualCalibrationActivity turns the on-screen gauge into a PixelPerCm extra,
 * MeasureWoundActivity records traced outlines, and MeasureWoundToolsActivity converts their areas
 * to mm² before the marked image is saved. Two further shadows give WebView a scale of 1 and make
 * two zoom-control calls do nothing. tools() waits for the area count to enable saving.
 */
package de.alnevia.mobilecaredemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowZoomButtonsController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Registers the three shadows below for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { ImagesTest.JpegCamera.class, ImagesTest.ScaledWebView.class, ImagesTest.QuietZoom.class })
public class ImagesTest {

	/** The host camera hands an empty JPEG; this one hands a real 2048x1536 picture. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * The Camera this shadow belongs to, handed to the JPEG callback as the camera argument.
		 */
		@RealObject
		private Camera fCamera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A new bitmap is blank, but at quality 80 it still encodes to a decodable 2048 x 1536
			// JPEG; the thumbnail and calibration numbers below depend on that size.
			Bitmap.createBitmap(2048, 1536, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
			jpeg.onPictureTaken(out.toByteArray(), fCamera);
		}
	}

	/** The host WebView answers scale 0; a device shows the page unzoomed at first. */
	@Implements(WebView.class)
	public static class ScaledWebView extends ShadowWebView {
		@Implementation
		protected float getScale() {
			// A scale of 1 means the page is unzoomed.
			return 1f;
		}
	}

	/** The host zoom controls have no buttons to enable or show. */
	@Implements(ZoomButtonsController.class)
	public static class QuietZoom extends ShadowZoomButtonsController {
		@Implementation
		protected void setZoomOutEnabled(boolean enabled) {
		}

		@Implementation
		protected void setVisible(boolean visible) {
		}
	}

	// Wound id set by gallery() or by the test itself; image paths and LISTREF values are checked
	// against it.
	private long fListRef;

	private GalleryActivity gallery() {
		fListRef = Fixtures.wound(Fixtures.patient("4711", "Muster", "Erika"), "Ferse", 10, 20);
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
				.putExtra("ListRef", fListRef).putExtra("ListPatientNumber", "4711")
				.putExtra("CalledFromForm", false);
		return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
	}

	/** Takes a picture from the gallery's camera button, comments and saves it, back to the gallery. */
	private void takePhoto(GalleryActivity gallery, String comment) {
		gallery.findViewById(R.id.bt_new_pic).performClick();
		final Intent intent = shadowOf(gallery).getNextStartedActivity();
		final CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		final CameraPreview preview = camera.findViewById(R.id.camerapreview);
		// The surface callback is called directly so the preview has a surface before the capture
		// button is pressed.
		preview.surfaceCreated(preview.getHolder());
		// Triggers JpegCamera.takePicture, which delivers the JPEG before this line returns.
		camera.findViewById(R.id.btn_cam).performClick();
		((EditText) camera.findViewById(R.id.edittext_cam_description)).setText(comment);
		// This button stores the photo and its comment; the next test reads the stored row.
		camera.findViewById(R.id.btn_calibration).performClick();
		// Handing the gallery a result, even a cancelled one with no data, makes it show the new
		// photo, as the first test checks.
		shadowOf(gallery).receiveResult(intent, Activity.RESULT_CANCELED, null);
	}

	/** A photo taken from the gallery, opened from its cell. */
	private ViewImageActivity viewPhoto() {
		final GalleryActivity gallery = gallery();
		takePhoto(gallery, "Tag 1");
		final GridView grid = laidOut(gallery);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		return Robolectric.buildActivity(ViewImageActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
	}

	private static GridView laidOut(Activity activity) {
		final GridView grid = activity.findViewById(R.id.GalleryGrid);
		// Measuring and laying out at 480 x 800 makes the grid create its cell views; before that,
		// getChildAt returns null.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 800);
		return grid;
	}

	private static Cursor images(String... columns) {
		// Rows come in _id order, so moveToFirst is the oldest image and moveToLast the newest.
		return new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.query("ObjectImages", columns, null, null, null, null, "_id");
	}

	private static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void photoIsStoredWithThumbnailAndShownInGallery() {
		final GalleryActivity gallery = gallery();
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.empty_view).getVisibility());
		assertEquals(View.GONE, gallery.findViewById(R.id.GalleryGrid).getVisibility());

		takePhoto(gallery, "Tag 1");

		final Cursor c = images("FILENAME", "LISTREF", "COMMENT", "DATE", "ISMARKED", "THUMBNAIL");
		assertTrue(c.moveToFirst());
		// Photos are filed in a folder named by the wound id and the patient number joined with an
		// underscore.
		assertTrue(new File(FilesystemUtils.DCA_IMAGES_DIR + "/" + fListRef + "_4711/" + c.getString(0)).isFile());
		assertEquals(fListRef, c.getLong(1));
		assertEquals("Tag 1", c.getString(2));
		assertEquals(0, c.getInt(4));
		final Bitmap thumbnail = BitmapFactory.decodeByteArray(c.getBlob(5), 0, c.getBlob(5).length);
		assertEquals(128, thumbnail.getWidth());
		// 2048 x 1536 scaled by 1/16 in each direction gives the 128 x 96 thumbnail.
		assertEquals(96, thumbnail.getHeight());

		assertEquals(View.GONE, gallery.findViewById(R.id.empty_view).getVisibility());
		final View cell = laidOut(gallery).getChildAt(0);
		// The cell shows the DATE column through StringUtils.getDate.
		assertEquals(StringUtils.getDate(c.getString(3)), ((TextView) cell.findViewById(R.id.adapter_text)).getText().toString());
	}

	@Test
	public void galleryCellShowsImageWithInfo() {
		final ViewImageActivity view = viewPhoto();
		assertNotNull(((ImageView) view.findViewById(R.id.image_view)).getDrawable());
		// The info dialog takes both the date and the time from the DATE column.
		view.onInfoClick(null);

		final Cursor c = images("FILENAME", "DATE");
		c.moveToFirst();
		final String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertEquals("Dateiname:\n" + c.getString(0) + "\n\nDatum:\n" + StringUtils.getDate(c.getString(1))
				+ "\n\nUhrzeit:\n" + StringUtils.getTime(c.getString(1)) + "\n\nKommentar:\nTag 1\n", message);
	}

	@Test
	public void measuredOutlineIsSavedAsMarkedImage() throws InterruptedException {
		final ViewImageActivity view = viewPhoto();

		// calibration: the gauge's 1 cm ticks as drawn
		view.onMeasureClick(null);
		final ManualCalibrationActivity calibration = Robolectric.buildActivity(ManualCalibrationActivity.class, shadowOf(view).getNextStartedActivity()).setup().get();
		calibration.findViewById(R.id.manualcalibrationview).draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		calibration.findViewById(R.id.manualcalibrationbutton).performClick();
		final Intent measureIntent = shadowOf(calibration).getNextStartedActivity();
		// ticks 180 px apart on screen, screen 320 px wide for the 2048 px picture
		final float pixelPerCm = 180f * 320 / 2048;
		assertEquals(pixelPerCm, measureIntent.getFloatExtra("PixelPerCm", 0), 0.001f);

		// trace a closed square outline of 100 px, then open the tools from the corner button
		final MeasureWoundActivity measure = Robolectric.buildActivity(MeasureWoundActivity.class, measureIntent).setup().get();
		final View woundView = measure.findViewById(R.id.measurewoundview);
		touch(woundView, MotionEvent.ACTION_DOWN, 100, 100);
		touch(woundView, MotionEvent.ACTION_MOVE, 200, 100);
		touch(woundView, MotionEvent.ACTION_MOVE, 200, 200);
		touch(woundView, MotionEvent.ACTION_MOVE, 100, 200);
		touch(woundView, MotionEvent.ACTION_UP, 100, 200);
		// a press on its delete button that slides off deletes and counts nothing
		final Point delete = ((MeasureWoundView) woundView).getPaths().get(0).getDeleteButton();
		touch(woundView, MotionEvent.ACTION_DOWN, delete.x, delete.y);
		touch(woundView, MotionEvent.ACTION_MOVE, 300, 400);
		touch(woundView, MotionEvent.ACTION_UP, 300, 400);
		touch(woundView, MotionEvent.ACTION_DOWN, 20, 20);
		touch(woundView, MotionEvent.ACTION_UP, 20, 20);
		// The tools screen is started for a result, and its intent is kept to address the reply
		// later.
		final Intent toolsIntent = shadowOf(measure).getNextStartedActivityForResult().intent;
		// Blue 1 shows the one traced outline survived the press that slid off.
		assertEquals(1, toolsIntent.getIntExtra("Blue", 0));

		final MeasureWoundToolsActivity tools = tools(toolsIntent);
		// 100 × 100 px² × 100 mm² per cm² / 28.125² ≈ 1264.2, truncated to 1264.
		final int area = (int) (100 * 100 * 100f / (pixelPerCm * pixelPerCm));
		assertEquals("Fläche in mm²: " + area, ((TextView) tools.findViewById(R.id.woundlabel)).getText());
		((EditText) tools.findViewById(R.id.woundcolor)).setText("Wunde");
		tools.findViewById(R.id.mwtools_save).performClick();

		// Set before the result is delivered, so the marked-image save runs inline and RESULT_OK
		// is in place after the following idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(measure).receiveResult(toolsIntent, Activity.RESULT_OK, shadowOf(tools).getResultIntent());
		ShadowLooper.idleMainLooper();
		assertEquals(Activity.RESULT_OK, shadowOf(measure).getResultCode());

		final Cursor c = images("FILENAME", "ISMARKED", "SIZE1", "WIDTH", "HEIGHT", "NAME1");
		assertTrue(c.moveToLast());
		// Width and height are each 1000 / 28.125 ≈ 35.6 mm, stored as 35 after truncation.
		assertEquals(Arrays.asList(1, area, (int) (1000 / pixelPerCm), (int) (1000 / pixelPerCm)),
				Arrays.asList(c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4)));
		assertEquals("Wunde", c.getString(5));
		// Marked image names start with the patient number followed by _mark_.
		assertTrue(c.getString(0).startsWith("4711_mark_"));
		assertNotNull(BitmapFactory.decodeFile(FilesystemUtils.DCA_IMAGES_DIR + "/" + fListRef + "_4711/" + c.getString(0)));
	}

	@Test
	public void areaIsCountedPerColourInSquareMillimetres() throws InterruptedException {
		// two overlapping wound squares of 100 px (union 17500 px) and a pocket of 50 px, at 50 px/cm
		final ArrayList<PathContainer> paths = new ArrayList<PathContainer>();
		// At 50 px per cm one cm² is 2500 px², so the wound union gives 7 cm² = 700 mm² and the 50
		// px pocket exactly 100 mm²; the overlap is counted once.
		paths.add(square(0, 100, 100, 100));
		paths.add(square(0, 150, 150, 100));
		paths.add(square(1, 0, 300, 50));
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeasureWoundToolsActivity.class)
				.putParcelableArrayListExtra("PathContainer", paths).putExtra("Blue", 2).putExtra("Green", 1).putExtra("PixelPerCm", 50f);
		final MeasureWoundToolsActivity tools = tools(intent);

		assertEquals("Fläche in mm²: 700", ((TextView) tools.findViewById(R.id.woundlabel)).getText());
		assertEquals("Fläche in mm²: 100", ((TextView) tools.findViewById(R.id.pocketlabel)).getText());
		// The wound colour button shows the Blue count.
		assertEquals("2", ((TextView) tools.findViewById(R.id.bt_woundcolor)).getText());
	}

	private static PathContainer square(int color, int x, int y, int side) {
		// Builds a closed square path of the given side with its top-left corner at (x, y) and the
		// given colour index.
		final PathContainer pc = new PathContainer();
		pc.setColor(color);
		pc.getPath().moveTo(x, y);
		pc.getPath().lineTo(x + side, y);
		pc.getPath().lineTo(x + side, y + side);
		pc.getPath().lineTo(x, y + side);
		pc.getPath().close();
		return pc;
	}

	@Test
	public void formPicksImagesAndTakesLargestMarkedArea() {
		fListRef = Fixtures.wound(Fixtures.patient("4711", "Muster", "Erika"), "Ferse", 10, 20);
		// Two marked images with stored sizes and one unmarked image without any.
		final int big = (int) Fixtures.insert("ObjectImages", "LISTREF", fListRef, "FILENAME", "a.png", "DATE", "10-00-00_01-02-2026", "ISMARKED", 1, "SIZE1", 400, "HEIGHT", 30, "WIDTH", 20, "THUMBNAIL", "-");
		final int small = (int) Fixtures.insert("ObjectImages", "LISTREF", fListRef, "FILENAME", "b.png", "DATE", "11-00-00_01-02-2026", "ISMARKED", 1, "SIZE1", 120, "HEIGHT", 15, "WIDTH", 10, "THUMBNAIL", "-");
		Fixtures.insert("ObjectImages", "LISTREF", fListRef, "FILENAME", "c.jpg", "DATE", "12-00-00_01-02-2026", "ISMARKED", 0, "THUMBNAIL", "-");
		final Intent formIntent = new Intent(RuntimeEnvironment.getApplication(), AutoFormActivity.class).putExtra("TableName", "ObjectData")
				.putExtra("XmlResource", R.xml.object_data).putExtra("ListRef", fListRef).putExtra("ListPatientNumber", "4711");
		final AutoFormActivity form = Robolectric.buildActivity(AutoFormActivity.class, formIntent).setup().get();
		final Gallery formGallery = form.findViewById(R.id.form_gallery);
		// The form gallery is not laid out, so the view for position 0 is taken straight from the
		// adapter.
		formGallery.performItemClick(formGallery.getAdapter().getView(0, null, formGallery), 0, 0);
		final Intent galleryIntent = shadowOf(form).getNextStartedActivity();

		final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, galleryIntent).setup().get();
		final GridView grid = laidOut(gallery);
		// Cell 2, the unmarked image, is checked and then unchecked again, which leaves the first
		// two selected.
		for (int cell : new int[] { 0, 1, 2, 2 }) {
			grid.getChildAt(cell).findViewById(R.id.adapter_checkbox).performClick();
		}
		gallery.findViewById(R.id.bt_make_selection).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		// The selection lists big before small, the order of the cells clicked.
		assertEquals(Arrays.asList(big, small), shadowOf(gallery).getResultIntent().getIntegerArrayListExtra("SelectedImages"));

		// FLAECHE, LAENGE and BREITE are the form's first text fields
		shadowOf(form).receiveResult(galleryIntent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
		final ArrayList<String> texts = new ArrayList<String>();
		// getTouchables lists the editable text fields in layout order.
		for (View v : form.findViewById(R.id.TableLayout01).getTouchables()) {
			if (v instanceof EditText) {
				texts.add(((EditText) v).getText().toString());
			}
		}
		// The form takes the largest SIZE1 among the picked images, 400 over 120, together with
		// that image's height and width.
		assertEquals(Arrays.asList("400", "30", "20"), texts.subList(0, 3));
	}

	/** Starts the tools screen and waits for its area count. */
	private static MeasureWoundToolsActivity tools(Intent intent) throws InterruptedException {
		final MeasureWoundToolsActivity tools = Robolectric.buildActivity(MeasureWoundToolsActivity.class, intent).setup().get();
		final View save = tools.findViewById(R.id.mwtools_save);
		// Polls up to 500 times at 10 ms, about five seconds, idling the main looper each time so
		// that a result posted from another thread can enable save; on timeout it returns anyway,
		// and the caller's asserts then fail.
		for (int i = 0; i < 500 && !save.isEnabled(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return tools;
	}
}
