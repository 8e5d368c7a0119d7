package de.alnevia.mobilecaredemo;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

/**
 * Shows the html report of a list or of a single data entry in a webview.
 */
public class AutoHTMLActivity extends Activity {
	private DatabaseHelper fDbHelper;
	private long fListRef;
	
    /**
     * DataRef above 0 shows that single entry and sets the caption from its timestamp. Otherwise
     * the whole list ListRef is shown, with stats appended for a wound (ObjectList). A missing
     * DataRef extra reads as 0, so it takes the list branch.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_html);
        Bundle extras = getIntent().getExtras();
        String tableName = extras.getString("TableName");
        int xmlResource = extras.getInt("XmlResource");
        
        String html;
        fListRef = extras.getLong("ListRef");
        long dataRef = extras.getLong("DataRef");
        
        // Create database helper
      	fDbHelper = new DatabaseHelper(this);
        
        AutoHTML autohtml = new AutoHTML(tableName,0, xmlResource, fDbHelper, getResources(), getCacheDir().getPath());
        
        if (dataRef>0) { //show remote report
			html =  autohtml.generateHTMLfromDb(dataRef); // add the report
			long timestamp = DatabaseUtils.getTimestampForDataTableEntry(fDbHelper, dataRef);
			// A timestamp of 0 means none is stored, and the caption keeps its layout text.
			if (timestamp != 0)
			{				
				Date date = new Date(timestamp);
				String df = DateFormat.getDateInstance(DateFormat.SHORT).format(date);
				String tf = DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
		        TextView caption= (TextView) findViewById(R.id.dash_title_report_name);
		        caption.setText(getText(R.string.actionbar_report)+ " " +df+" "+tf);
		        
			}
		}
		else { // as long as no remote report is shown
	        html =  autohtml.generateHTMLfromDb(fListRef,false); // add the report
	        // Only the list report gets closeHTML; the stats count a wound's rows, so only a wound gets them.
	        if (tableName.equals("ObjectList"))
	        	html += autohtml.addStats(getNumImages(),getNumReports(),getNumCharts());
	        html += autohtml.closeHTML();
        }
        
        //load the file into the webview
        WebView wv = (WebView) findViewById(R.id.autoWebView);
        wv.getSettings().setJavaScriptEnabled(false);
        wv.clearCache(true); //don't cache the files
        // The report is a string with an empty base URL, so relative links resolve against
        // nothing.
        wv.loadDataWithBaseURL("", html, "text/html", "UTF-8",""); //load html to webview
    }
    
    /**
     * The helper opened in onCreate is closed before the activity is torn down.
     */
    public void onDestroy() {
		if (fDbHelper!=null)
			fDbHelper.close();
		super.onDestroy();
	}
    
    public void onBackClick(View view)
    {	  	    	
    	finish();
    }
    
    @Override
    public boolean onSearchRequested() {
        // Returning false suppresses the search UI on this screen.
        return false;
    }
    
    /**
     * Counts rows of ObjectImages with this ListRef. fListRef is a long, so the concatenation
     * yields a plain numeric literal.
     */
    private int getNumImages() {
		SQLiteDatabase db = fDbHelper.getReadableDatabase();
		Cursor images = db.query("ObjectImages", new String[] {"_id"} ,
				"LISTREF = " + fListRef, null, null, null, null);
		int num = images.getCount();

		if (images != null && !images.isClosed())
			images.close();

		return num;
	}

	private int getNumReports() {
		SQLiteDatabase db = fDbHelper.getReadableDatabase();
		Cursor reports = db.query("ObjectData", new String[] {"_id"} ,
				"LISTREF = " + fListRef, null, null, null, null);
		int num = reports.getCount();

		if (reports != null && !reports.isClosed())
			reports.close();

		return num;
	}

	private int getNumCharts() {
		SQLiteDatabase db = fDbHelper.getReadableDatabase();
		Cursor charts = db.query("ObjectCharts", new String[] {"_id"} ,
				"LISTREF = " + fListRef, null, null, null, null);
		int num = charts.getCount();

		if (charts != null && !charts.isClosed())
			charts.close();

		return num;
	}

	
}
