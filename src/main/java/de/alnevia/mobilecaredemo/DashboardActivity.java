/*
 * Shows the dashboard for one list entry and starts the activities that work on it. onCreate takes
 * the list reference, entry name, patient number and patient ID from the launching intent's extras
 * and shows the entry name as the title. Each click handler then builds an explicit intent to
 * another activity and passes on the list reference, plus the table name, XML resource, patient
 * number or patient ID where that activity needs them. onResume empties the cache directory
 * whenever the dashboard comes back to the foreground.
 */
package de.alnevia.mobilecaredemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class DashboardActivity extends Activity {
	
	/**
	 * Starts at -1, but onCreate always overwrites it; Bundle.getLong yields 0, not -1, when the
	 * "ListRef" key is missing.
	 */
	private long fListRef = -1;
	private String fListEntryName; 
	private String fListPatientNumber;
	private long fPatientID = -1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* record the list entry choosen by user */
		Bundle lExtras = getIntent().getExtras();
		this.fListRef = lExtras.getLong("ListRef");
		this.fListEntryName = lExtras.getString("ListEntryName");
		this.fListPatientNumber = lExtras.getString("ListPatientNumber");
		this.fPatientID = lExtras.getLong("PatientID");
		/* show dialog for user notice */
        setContentView(R.layout.dashboard);
        TextView lTitle = (TextView)findViewById(R.id.dash_title_dashboard_name);
        lTitle.setText(this.fListEntryName);
	}
	
	/**
	 * Unlike onCreate, this runs on every return to the foreground, so the cache is cleared again
	 * after each activity started from here is closed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// delete all cache files
		FilesystemUtils.deleteAllCacheFiles(this.getCacheDir());	
	}
	
	/**
	 * opens the AutoFormActivity to show a new form with report data
	 */
	public void onDataClick(View pView) {
		Intent lIntent = new Intent();
		lIntent.setClass(this, AutoFormActivity.class);
		lIntent.putExtra("TableName", "ObjectData");
		lIntent.putExtra("XmlResource", R.xml.object_data);
		lIntent.putExtra("ListRef", fListRef);
		lIntent.putExtra("ListPatientNumber", fListPatientNumber);
		startActivity(lIntent);
	}
	
	public void onHistoryClick(View pView) {
		Intent lIntent = new Intent();
		lIntent.setClass(this, HistoryActivity.class);
		lIntent.putExtra("TableName", "ObjectData");
		lIntent.putExtra("XmlResource", R.xml.object_data);
		lIntent.putExtra("ListRef", fListRef);
		startActivity(lIntent);
	}
	
	/**
	 * The camera button opens the gallery rather than the camera. CalledFromForm is false because
	 * the gallery is reached from the dashboard, not from a form.
	 */
	public void onCameraClick(View pView) {
		Intent lIntent = new Intent();
		lIntent.setClass(this,  GalleryActivity.class);
		lIntent.putExtra("ListRef", this.fListRef);
		lIntent.putExtra("ListPatientNumber", this.fListPatientNumber);
		lIntent.putExtra("CalledFromForm", false);
		startActivity(lIntent);
	}

	public void onCustomerClick(View pView) {
		Intent lIntent = new Intent();
		lIntent.setClass(this, AutoHTMLActivity.class);
		lIntent.putExtra("TableName", "ObjectList");
		lIntent.putExtra("XmlResource", R.xml.object_list);
		lIntent.putExtra("ListRef", this.fListRef);
		startActivity(lIntent);
	}
	
	public void onChartClick(View pView) {
		Intent lIntent = new Intent();
		lIntent.setClass(this, ChartActivity.class);
		lIntent.putExtra("TableName", "ObjectList");
		lIntent.putExtra("XmlResource", R.xml.object_list);
		lIntent.putExtra("ListRef", this.fListRef);
		startActivity(lIntent);
	}
	
	/**
	 * Only finishes this activity, which goes back to whichever activity started the dashboard.
	 */
	public void onHomeClick(View pView) {
		finish();
	}

	/**
	 * Unlike the other ObjectList screens, the report also receives the patient ID read in
	 * onCreate.
	 */
	public void onReportClick(View pView) {
		Intent lIntent = new Intent();
		lIntent.setClass(this, ReportActivity.class);
		lIntent.putExtra("TableName", "ObjectList");
		lIntent.putExtra("XmlResource", R.xml.object_list);
		lIntent.putExtra("ListRef", this.fListRef);
		lIntent.putExtra("PatientID", this.fPatientID);
		startActivity(lIntent);
	}
	
	/**
	 *  disables search functions from this activity
	 *  @see android.app.Activity#onSearchRequested()
	 */
	public boolean onSearchRequested() {
		return false;
	}
}
