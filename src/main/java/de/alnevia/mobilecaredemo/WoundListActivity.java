package de.alnevia.mobilecaredemo;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

/**
 * A list view presenting one row per wound of a Patient. On tapping one of the
 * rows the user is forwarded to the dashboard activity showing the dashboard
 * of the selected wound.
 */
public class WoundListActivity extends ListActivity {
    private DatabaseHelper fDbHelper;
    private long fPatientID;
    private String fPatientName;
    private String fListPatientNumber;
    private ListView fListView;
    private SimpleCursorAdapter fAdapter = null;
    
    private static final String SCROLL_POSITION = "ScrollPosition";
    private static final String SCROLL_LISTTOP = "ScrollListTop";

    /**
     * Request codes for child activities. onActivityResult refreshes the list regardless of which
     * one returns.
     */
    public static final int ADD_FINISHED = 1;
    public static final int DASHBOARD_FINISHED = 2;

    /**
     * Called when the activity is created.
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle icicle) {
	super.onCreate(icicle);

	// -1 means no saved scroll state; the position is restored only when it is >= 0.
	int savedPosition = -1;
	int savedListTop = 0;
	if(icicle != null) {
	    savedPosition = icicle.getInt(SCROLL_POSITION, -1);
	    savedListTop = icicle.getInt(SCROLL_LISTTOP, 0);
	}

	Bundle b = getIntent().getExtras();
	// The starting intent must carry extras. PatientID and PatientName use the same literal keys
	// as Tag.PATIENTID and Tag.PATIENTNAME.
	fPatientID = b.getLong("PatientID");
	fPatientName = b.getString("PatientName");
	fListPatientNumber = b.getString("ListPatientNumber");

	setContentView(R.layout.wound_list_activity);
	TextView textView = (TextView) findViewById(R.id.wound_list_name);
	textView.setText(fPatientName);

	// fListView must be set here because the selection restore below and onSaveInstanceState use
	// it.
	initListView();

	Cursor cursor = initDatabaseCursor();
	initListAdapter(cursor);
	
	// Restored after the adapter is set so the saved row exists in the list.
	if(savedPosition >= 0) {
	    fListView.setSelectionFromTop(savedPosition, savedListTop);
	}
    }

    @Override
    public void onDestroy() {
	// From API 11 on no activity manages the list's cursor; changeCursor closes it.
	if (fAdapter != null) {
	    fAdapter.changeCursor(null);
	}
	// fDbHelper stays null if onCreate stopped before the cursor was created.
	if (fDbHelper != null) {
	    fDbHelper.close();
	}
	super.onDestroy();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
	// Saves the first visible row and its pixel offset, so the list reopens at the same scroll
	// offset, not just the same row.
	int savedPosition = fListView.getFirstVisiblePosition();
	View firstVisibleView = fListView.getChildAt(0);
	int firstVisibleTop = firstVisibleView != null ? firstVisibleView.getTop() : 0;
	outState.putInt(SCROLL_POSITION, savedPosition);
	outState.putInt(SCROLL_LISTTOP, firstVisibleTop);
	
	super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	if (fAdapter != null) {
	    // Requeries through the filter query provider with the constraint "ShowNonHidden" after
	    // any child returns, whatever the result code. changeCursor closes the previous cursor.
	    fAdapter.changeCursor(fAdapter.runQueryOnBackgroundThread("ShowNonHidden"));
	}
    }

    /**
     * Disabled so no one can search.
     * {@inheritDoc}
     */
    @Override
    public boolean onSearchRequested() {
	return false;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void startManagingCursor(Cursor c) {
	// The activity manages the cursor only before API 11. From Honeycomb on, the call is skipped
	// and the adapter alone owns the cursor.
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { // Android versions prior to Honeycomb
	    super.startManagingCursor(c);
	}
    }

    /**
     * Initialize the database cursor.
     * 
     * @return the initialized database cursor.
     */
    private Cursor initDatabaseCursor() {
	fDbHelper = new DatabaseHelper(this);
	SQLiteDatabase sql = fDbHelper.getReadableDatabase();
	// Lists only wounds of this patient with HIDDEN = 0, newest _id first.
	String where = "HIDDEN = 0 AND PATIENTID = " + fPatientID;
	Cursor cursor = sql.query("ObjectList",
				  new String[] {"_id", "WUNDORT"},
				  where,
				  null, null, null, "_id DESC");
	startManagingCursor(cursor);
	return cursor;
    }

    /**
     * Initialize the list view.
     */
    private void initListView() {
	fListView = getListView();
	fListView.setTextFilterEnabled(true);
	fListView.requestFocus();
	fListView.setOnItemClickListener(new ListOnItemClickListener());
    }

    /**
     * Initialize the list adapter.
     * 
     * @param cursor
     *            A Cursor, e.g. from a database.
     */
    private void initListAdapter(Cursor cursor) {
	fAdapter = new SimpleCursorAdapter(this,
					   R.layout.wound_list_item,
					   cursor,
					   new String[] {"WUNDORT", "_id", "_id", "_id", "_id"},
					   new int[] {R.id.wound_list_item_heading, R.id.wound_list_item_top1, 
					              R.id.wound_list_item_top2, R.id.wound_list_item_bottom1, R.id.wound_list_item_bottom2});

	// Set a custom view binder for the entries.
	fAdapter.setViewBinder(new WoundViewBinder(getString(R.string.wound_list_reports), getString(R.string.wound_list_images)));
	setListAdapter(fAdapter);

	ListFilterQueryProvider queryProvider = new ListFilterQueryProvider(
		"ObjectList", fDbHelper, new String[] { "_id", "WUNDORT" }, "PATIENTID = " + fPatientID, "_id DESC");
	fAdapter.setFilterQueryProvider(queryProvider);
    }

    /**
     * To add a new entry in the list.
     * 
     * @param view
     *            A View.
     */
    public void onNewEntryClick(View view) {
	Intent i = new Intent().setClass(this, AutoFormActivity.class);
	i.putExtra(Tag.TABLENAME, "ObjectList");
	i.putExtra(Tag.DBNAME, "mobilecareDB");
	i.putExtra(Tag.XMLRESOURCE, R.xml.object_list);
	// The literal "PatientID" equals Tag.PATIENTID.
	i.putExtra("PatientID", fPatientID);

	startActivityForResult(i, ADD_FINISHED);
    }
    
    /**
     * Back button.
     * 
     * @param view
     *            A View.
     */
    public void onBackClick(View view) {
	finish();
    }

    /**
     * Starts the dashboard activity.
     * 
     * @param id
     *            The ID of the currently selected list element
     */
    private void openDashboardActivity(long id) {
	// Starts the dashboard activity.
	Intent i = new Intent().setClass(this, DashboardActivity.class);
	i.putExtra(Tag.LISTREF, id);
	i.putExtra(Tag.LISTENTRYNAME, fPatientName);
	i.putExtra(Tag.LISTPATIENTNUMBER, fListPatientNumber);
	i.putExtra("PatientID", fPatientID);
	startActivityForResult(i, DASHBOARD_FINISHED); // On return I do a late update
    }

    /**
     * Simple xontroller which recognizes clicks on the list.
     */
    private class ListOnItemClickListener implements AdapterView.OnItemClickListener {
	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
	    // Opens the dashboard
	    openDashboardActivity(id);
	}
    }

    /**
     * Custom view binder for the entry view.
     */
    private class WoundViewBinder implements SimpleCursorAdapter.ViewBinder {
	String fReports;
	String fImages;

	WoundViewBinder(String reports, String images) {
	    // The trailing space separates label and count, e.g. label plus 3 shows "<label> 3".
	    fReports = reports + " ";
	    fImages = images + " ";
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
	    if (view instanceof TextView) {
		TextView textview = (TextView) view;
		if (view.getId() == R.id.wound_list_item_heading) {

		    String data = cursor.getString(columnIndex);
		    textview.setText(data);

		} else if (view.getId() == R.id.wound_list_item_top1) {

		    long id = cursor.getLong(columnIndex);
		    // The time view below runs the same lookup again. A timestamp of 0 means no data entry
		    // and shows "-" here and blank for the time. Other values are milliseconds for
		    // java.util.Date.
		    long timestamp = DatabaseUtils.getLatestTimestampInDataTable(fDbHelper, id);
		    if (timestamp != 0) {
			Date date = new Date(timestamp);
			String dateString = DateFormat.getDateInstance(DateFormat.SHORT).format(date);
			textview.setText(dateString);
		    } else {
			textview.setText("-");
		    }

		} else if (view.getId() == R.id.wound_list_item_top2) {

		    long id = cursor.getLong(columnIndex);
		    long timestamp = DatabaseUtils.getLatestTimestampInDataTable(fDbHelper, id);
		    if (timestamp != 0) {
			Date date = new Date(timestamp);
			String timeString = DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
			textview.setText(timeString);
		    } else {
			textview.setText("");
		    }

		} else if (view.getId() == R.id.wound_list_item_bottom1) {

		    long id = cursor.getLong(columnIndex);
		    int numReports = DatabaseUtils.getNumDataEntries(fDbHelper, id);
		    textview.setText(fReports + numReports);

		} else if (view.getId() == R.id.wound_list_item_bottom2) {

		    long id = cursor.getLong(columnIndex);
		    int numImages = DatabaseUtils.getNumImagesForListRef(fDbHelper, id);
		    textview.setText(fImages + numImages);
		}

		// Returning true for every view means the adapter never binds anything itself, so views
		// that are not TextViews stay unset.
		return true;
	    }
	    return true;
	}
    }

}
