package de.alnevia.mobilecaredemo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;

import de.alnevia.mobilecaredemo.asynctaskmanager.AsyncTaskManager;
import de.alnevia.mobilecaredemo.asynctaskmanager.OnTaskCompleteListener;
import de.alnevia.mobilecaredemo.asynctaskmanager.ScreenSaveTask;
import de.alnevia.mobilecaredemo.asynctaskmanager.TaskBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shows the wound image in a MeasureWoundView and takes marking results from request ACTIVITY_CREATE. On
 * finish it stores a screenshot PNG and a database row with a thumbnail, and finishes with
 * RESULT_OK once the save task returns 0.
 */
public class MeasureWoundActivity extends Activity implements
		OnTaskCompleteListener {

	private String filename;
	private long fListRef;
	private String fListPatientNumber;

	private DatabaseHelper fDbHelper;

	private MeasureWoundView fView;
	private float fPixelPerCm = 0f;
	private float fMCScale = 1f;

	// Task
	private AsyncTaskManager fAsyncTaskManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.measurewound);

		// Without extras, filename stays null and fPixelPerCm stays 0. Absent numeric keys also
		// read as 0.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			filename = b.getString("Filename");
			fPixelPerCm = b.getFloat("PixelPerCm");
			fMCScale = b.getFloat("Scale");
			fListRef = b.getLong("ListRef");
			fListPatientNumber = b.getString("ListPatientNumber");
		}

		fAsyncTaskManager = new AsyncTaskManager(this, this);
		// Reattaches a task kept across a configuration change by
		// onRetainNonConfigurationInstance.
		fAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		fDbHelper = new DatabaseHelper(this);

		// Load the wound image
		fView = (MeasureWoundView) findViewById(R.id.measurewoundview);

		fView.setPixelPerCm(fPixelPerCm);

		WebSettings settings = fView.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setAllowFileAccess(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		if (Debug.isVerbose()) {
			Debug.v("Filename " + filename, getClass());
		}

		final String html = "<html><head></head><body><img src=\"file://"
				+ filename + "\"></body></html>";
		fView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");

		fView.setBackgroundColor(0x00000000);

		fView.setHorizontalScrollBarEnabled(false);
		fView.setVerticalScrollBarEnabled(false);
		fView.setDrawingCacheEnabled(false);
	}

	/**
	 * onActivityResult gets the color from the selected palette, or the
	 * finished marking values which are then saved
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Request ACTIVITY_CREATE returns two kinds of result. With "Finish" true it carries the gauge
		// values; otherwise it carries a palette colour.
		case MeasureWoundView.ACTIVITY_CREATE:
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				if (b != null) {
					// Marking finished with all the infos from the dialog
					boolean finish = b.getBoolean("Finish", false);

					if (finish) {
						// Got gauge values and names
						int size1 = b.getInt("Size1");
						int size2 = b.getInt("Size2");
						int size3 = b.getInt("Size3");
						int width = b.getInt("Width");
						int height = b.getInt("Height");
						// Converts pixels to millimetres: 250 px at 50 px/cm gives 50. If
						// fPixelPerCm is 0, the cast yields Integer.MAX_VALUE, or 0 when the pixel
						// value is also 0.
						width = (int) ((width * 10) / fPixelPerCm);
						height = (int) ((height * 10) / fPixelPerCm);

						String name1 = b.getString("Name1");
						String name2 = b.getString("Name2");
						String name3 = b.getString("Name3");

						saveBitmap(size1, size2, size3, width, height, name1,
								name2, name3);
					} else {
						int color = b.getInt("Color");
						fView.setColor(color);
					}
				}
			}
			break;
		}

	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return fAsyncTaskManager.retainTask();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The paths are stored under "Paths", the same key onRestoreInstanceState reads back.
		savedInstanceState.putParcelableArrayList("Paths", fView.getPaths());
		if (Debug.isVerbose()) {
			Debug.v("OnSaveInstanceState paths saved", getClass());
		}
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		ArrayList<PathContainer> paths = savedInstanceState
				.getParcelableArrayList("Paths");
		fView.setPaths(paths);
		if (Debug.isVerbose()) {
			Debug.v("OnRestoreInstanceState path restored", getClass());
		}
	}

	/**
	 * Reject the search option
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}

	/**
	 * Loads the given View as Bitmap
	 * 
	 * @param v
	 * @return Bitmap of the given View
	 */
	public static Bitmap loadBitmapFromView(View v) {
		// The layout params need explicit positive sizes. MATCH_PARENT and WRAP_CONTENT are
		// negative, and createBitmap rejects them.
		Bitmap b = Bitmap.createBitmap(v.getLayoutParams().width,
				v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);

		v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
		v.draw(c);

		return b;
	}

	/**
	 * Resizes the given Bitmap to the given width scaling the width and
	 * height at the same factor
	 * 
	 * @param bm
	 * @param newWidth
	 * @return the resized Bitmap
	 */
	private Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		// One factor scales both axes: 1000x800 resized to 500 gives 500x400.
		float scaleWidth = (float) newWidth / width;
		float scaleHeight = scaleWidth;
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);
		return resizedBitmap;
	}

	/**
	 * Stores the wound measurement image to the db and the SD card.
	 * 
	 * @param size1
	 * @param size2
	 * @param size3
	 * @param height
	 * @param width
	 * @param name1
	 * @param name2
	 * @param name3
	 */
	private void saveBitmap(int size1, int size2, int size3, int width,
			int height, String name1, String name2, String name3) {
		Display display = getWindowManager().getDefaultDisplay();
		int w = display.getWidth(); // deprecated
		int h = display.getHeight(); // deprecated
		// This bitmap is screen-sized and is handed to ScreenSaveTask below, so it is not recycled
		// here.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvasBtmp = new Canvas(bitmap);
		fView.setDrawToScreen(false);
		fView.draw(canvasBtmp);

		// Cut the last 23 characters of the original name, then add
		// "mark_" and the timestamp to get an individual name.
		String newFilename = filename.substring(0, filename.length() - 23)
				+ "mark_";

		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy",
				Locale.GERMAN);
		String date = sdf.format(c.getTime());
		newFilename += date + ".png";

		File file = new File(newFilename);

		try {
			// create a thumbnail and store it
			float ratio = bitmap.getWidth() / (float) bitmap.getHeight();
			// The thumbnail is 128 wide and centred vertically in 128x96. An 800x480 screen gives
			// height 76 and top 10. A 480x800 screen gives height 213 and top -58, so the top and
			// bottom are cut off.
			int dstHeight = (int) (128 / ratio);

			ByteArrayOutputStream thumbStream = new ByteArrayOutputStream();
			Bitmap tbitmap = Bitmap.createScaledBitmap(bitmap, 128, dstHeight,
					false);
			Bitmap bmp = Bitmap.createBitmap(128, 96, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			int top = (96 - dstHeight) / 2;
			canvas.drawBitmap(tbitmap, 0, top, null);
			// PNG is lossless, so quality 0 does not degrade it.
			bmp.compress(Bitmap.CompressFormat.PNG, 0, thumbStream);

			// save results
			SQLiteDatabase db = fDbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();

			// Only the bare file name is stored, not its directory. DATE holds the same string
			// used in the file name.
			cv.put("FILENAME", file.getName());
			cv.put("LISTREF", fListRef);
			cv.put("LISTENTRYNAME", fListPatientNumber);
			cv.put("COMMENT", "");
			cv.put("DATE", date);
			cv.put("ISMARKED", 1);
			cv.put("SIZE1", size1);
			cv.put("SIZE2", size2);
			cv.put("SIZE3", size3);
			cv.put("WIDTH", width);
			cv.put("HEIGHT", height);
			cv.put("NAME1", name1);
			cv.put("NAME2", name2);
			cv.put("NAME3", name3);
			cv.put("THUMBNAIL", thumbStream.toByteArray());

			// The row is inserted here, before ScreenSaveTask writes the image file.
			db.insert("ObjectImages", "ROWID", cv);

			thumbStream.close();
			tbitmap.recycle();
			bmp.recycle();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// save bitmap
		fAsyncTaskManager.setupTask(new ScreenSaveTask(getResources(),
				new Object[] { getString(R.string.wm_wait), bitmap, file }));
	}

	/*
	 * onDestroy closes the DB; onTaskComplete finishes the activity with
	 * RESULT_OK or shows an error
	 */
	@Override
	public void onDestroy() {
		if (fDbHelper != null)
			fDbHelper.close();
		super.onDestroy();
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			Debug.e("Task cancelled", getClass());
			showError();
		} else {
			// -1 stays when get() throws. Any result other than 0 shows the error, and only 0
			// finishes with RESULT_OK.
			int result = -1;
			// Try to get the result
			try {
				result = (Integer) task.get();
			} catch (Exception e) {
				Debug.e("Task delivered no result", getClass());
				e.printStackTrace();
			}

			if (result != 0) {
				showError();
			} else {
				setResult(RESULT_OK, null);

				finish();
			}
		}
	}

	private void showError() {
		ErrorHandler.writeToSDCardError(this, ErrorHandler.KEEP_ACTIVITY);
	}

}
