package de.alnevia.mobilecaredemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

public class ManualCalibrationActivity extends Activity {

	/** The database reference passed to this application. */
	private long fListRef;

	/** The database patient number passed to this application. */
	private String fListPatientNumber;

	/** The ManualCalibrationView object used as view. */
	private ManualCalibrationView fMCView;

	/** The webView object used as view. */
	private WebView fWebView;

	/** The singular filename being worked on. */
	private String filename;

	/** The scaling ratio between the display width and picture width */
	private float ratio;

	/** Method being called upon creation (or on rotation). */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.setVerbosity(true);

		// Reading objects from the intent extras.
		Bundle b = getIntent().getExtras();
		filename = b.getString("Filename");
		// Missing float extras read as 0.
		float ax = b.getFloat("fAx");
		float ay = b.getFloat("fAy");
		float bx = b.getFloat("fBx");
		float by = b.getFloat("fBy");
		// Width is read as an int but held as a float, so the ratio below uses float division.
		float width = b.getInt("Width");
		fListRef = b.getLong("ListRef");
		fListPatientNumber = b.getString("ListPatientNumber");

		// Setting the content view and webview
		setContentView(R.layout.manualcalibration);
		fWebView = (WebView) findViewById(R.id.manualcalibrationwebview);
		WebSettings settings = fWebView.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setAllowFileAccess(true);
		settings.setUseWideViewPort(true);
		// This starts at 50 percent zoom.
		fWebView.setInitialScale(50);
		if (Debug.isVerbose())
			Debug.v("Filename " + filename, getClass());
		String html = "<html><head></head><body><img src=\"file://" + filename
				+ "\"></body></html>";
		// The page references the image by a file URL, which is why file access is enabled above.
		fWebView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
		fWebView.setBackgroundColor(android.graphics.Color.TRANSPARENT);

		// Setting the manual calibration view
		fMCView = (ManualCalibrationView) findViewById(R.id.manualcalibrationview);
		fMCView.setWebView(fWebView); // Allows the View to get the Scaling
										// factor from the WebView
		// Check if there are circles to display.
		if (ax != bx || ay != by) {
			fMCView.setCircles(ax, ay, bx, by);
			if (Debug.isVerbose())
				Debug.v("OnCreate circles set", getClass());
		}

		// Set up click listener for the Next button
		Button button = (Button) findViewById(R.id.manualcalibrationbutton);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent().setClass(
						ManualCalibrationActivity.this,
						MeasureWoundActivity.class);
				// Passing parameters to the measure wound activity.

				intent.putExtra("Filename", filename);
				intent.putExtra("PixelPerCm", fMCView.getPixelPerCm());
				// The WebView zoom is passed along so the next screen can relate the pixels-per-cm
				// value to the shown image.
				intent.putExtra("Scale", fWebView.getScale());
				intent.putExtra("ListRef", fListRef);
				intent.putExtra("ListPatientNumber", fListPatientNumber);
				ManualCalibrationActivity.this.startActivity(intent);
			}
		});

		// Calculating the ratio between the display width and the picture width.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int dwidth = metrics.widthPixels;
		// For a display 1080 pixels wide and a picture 2160 wide, the ratio is 0.5. A missing
		// Width of 0 gives Infinity.
		ratio = dwidth / width;
		fMCView.setRatio(ratio);
	}

	// Saving the state is neccessary due to screen rotations in the activity.
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// These use the same keys as the intent extras, so onRestoreInstanceState reads them back
		// the same way.
		savedInstanceState.putFloat("fAx", fMCView.getFirstX());
		savedInstanceState.putFloat("fAy", fMCView.getFirstY());
		savedInstanceState.putFloat("fBx", fMCView.getSecondX());
		savedInstanceState.putFloat("fBy", fMCView.getSecondY());
		if (Debug.isVerbose())
			Debug.v("OnSaveInstanceState circles saved", getClass());
		super.onSaveInstanceState(savedInstanceState);
	}

	// Called when the user presses the search button.
	// Disabled by always returning false
	@Override
	public boolean onSearchRequested() {
		// Returning false stops the search UI from opening.
		return false;
	}

	/**
	 * This runs after onCreate, so restored circles replace those from the intent. They are set
	 * even when both points are equal.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Setting the circles
		float ax = savedInstanceState.getFloat("fAx");
		float ay = savedInstanceState.getFloat("fAy");
		float bx = savedInstanceState.getFloat("fBx");
		float by = savedInstanceState.getFloat("fBy");
		fMCView.setCircles(ax, ay, bx, by);
		if (Debug.isVerbose())
			Debug.v("OnRestoreInstanceState circles restored", getClass());
	}
}
