package de.alnevia.mobilecaredemo;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

/**
 * Activity for handling the history screen of MobileCare. This class
 * mainly gets the data for the corresponding list item and displays
 * the timestamp, and a picture for charts and forms,
 * in a list.
 */
public class HistoryActivity extends ListActivity
{
  /******************************
   * Constants and member variables.
   ******************************/
  private static final int ITEM_CHART   = 0;
  /**
   * Values stored in the ISFORM column: ITEM_CHART (0) for chart rows, ITEM_FORM (1) for form
   * rows.
   */
  private static final int ITEM_FORM    = 1;

  /**
   * Indices into the merged cursor columns {_id, TIMESTAMP, ISFORM, IMAGECOUNT}. Reordering those
   * columns in mergeCursors breaks these.
   */
  private static final int COLUMN_TIMESTAMP = 1;
  private static final int COLUMN_ITEM = 2;

  private static final String SCROLL_POSITION = "ScrollPosition";
  private static final String SCROLL_LISTTOP = "ScrollListTop";

  private ListView fListView;
  private SimpleCursorAdapter fAdapter = null;
  private DatabaseHelper fDbHelper;

  private Bitmap fChartBitmap;
  private Bitmap fReportBitmap;

  private String fTableName;
  private int fXmlResource;
  private long fListRef;


  /**
   * Overwritten onCreate method.
   */
  @Override
  public void onCreate(Bundle icicle)
  {
    super.onCreate(icicle);

    // -1 marks that no state was saved. The list is only repositioned for a saved position of 0 or
    // more.
    int savedPosition = -1;
    int savedListTop = 0;

    // check if we have saved instance
    if (icicle != null)
    {
      savedPosition = icicle.getInt(this.SCROLL_POSITION, -1);
      savedListTop  = icicle.getInt(this.SCROLL_LISTTOP, 0);
    }

    // inflate the list view
    setContentView(R.layout.report_list_activity);

    // get the parameters of the intent
    Bundle b = getIntent().getExtras();
    fTableName   = b.getString("TableName");
    fXmlResource = b.getInt("XmlResource");
    fListRef     = b.getLong("ListRef");

    // decode the bitmaps
    fChartBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_chart);
    // Decoded once and reused for every row by the view binder.
    fReportBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_report);

    // load the database
    Cursor cursor = initDatabase();
    initListAdapter(cursor);
    // Must run before the restore below, which uses fListView.
    initListView();

    // restore last state if possible
    if (savedPosition >= 0)
    {
      fListView.setSelectionFromTop(savedPosition, savedListTop);
    }
  }


  /**
   * Overwritten onDestroy method.
   */
  @Override
  public void onDestroy()
  {
    if (fDbHelper != null)
    {
      fDbHelper.close();
    }

    super.onDestroy();
  }


  /**
   * Save instance and current position in list if the activity is destroyed.
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    int savedPosition = fListView.getFirstVisiblePosition();
    View firstVisibleView = fListView.getChildAt(0);
    int savedListTop;

    if (firstVisibleView != null)
    {
      // Pixel offset of the first visible row from the top of the list, negative when that row is
      // partly scrolled off. setSelectionFromTop in onCreate restores it.
      savedListTop  = firstVisibleView.getTop();
    }
    else
    {
      savedListTop = 0;
    }

    outState.putInt(this.SCROLL_POSITION, savedPosition);
    outState.putInt(this.SCROLL_LISTTOP,  savedListTop);
  }


  /**
   * Initializes the listview.
   */
  private void initListView()
  {
    fListView = getListView();
    fListView.setTextFilterEnabled(true);
    fListView.requestFocus();
    fListView.setOnItemClickListener(new ListOnItemClickListener());
  }


  /**
   * Implements behavior on list item click. Starts the chart view
   * or the report view.
   */
  private class ListOnItemClickListener implements AdapterView.OnItemClickListener
  {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      // get the type ID of this history item
      Cursor cursor = fAdapter.getCursor();
      // This is the adapter's merged cursor, moved to the clicked row so its ISFORM type and
      // TIMESTAMP can be read.
      cursor.moveToPosition(position);

      if (cursor.getInt(COLUMN_ITEM) == ITEM_FORM)
      {
      	// create a new intent
        Intent i = new Intent();
        i.setClass(parent.getContext(), AutoHTMLActivity.class);

        if (fAdapter != null)
        {
          i.putExtra("TableName",   "ObjectData");
          i.putExtra("XmlResource", R.xml.object_data);
          i.putExtra("ListRef",     fListRef);
          // getItemId returns the _id column of the clicked row, i.e. the form or chart row id.
          i.putExtra("DataRef",     fAdapter.getItemId(position));
        }

        startActivity(i);
      }
      else
      {
        // create a new intent
        Intent i = new Intent();
        i.setClass(parent.getContext(), ChartActivity.class);

        if (fAdapter != null)
        {
          i.putExtra("ListRef",   fListRef);
          i.putExtra("DataRef",   fAdapter.getItemId(position));
          i.putExtra("TimeStamp", cursor.getLong(COLUMN_TIMESTAMP));
          i.putExtra("Saved",     false);
        }

        startActivity(i);
      }
    }
  }


  /**
   * Overwrite startManagingCursor for Honeycomb devices.
   */
  @SuppressWarnings("deprecation")
  @Override
  public void startManagingCursor(Cursor c)
  {
    // From API level 11 on, the merged cursor is not registered with the activity, so the activity
    // never requeries or closes it.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
    {
      super.startManagingCursor(c);
    }
  }


  /**
   * Inits the database and returns a cursor on all items that match the given ListRef.
   */
  private Cursor initDatabase()
  {
    // setup DatabaseHelper
    fDbHelper = new DatabaseHelper(this);

    // get the cursors for the two tables
    SQLiteDatabase sql = fDbHelper.getReadableDatabase();
    // Both sources are read newest first. The merge below takes each cursor's rows in this order
    // and never re-sorts them.
    Cursor cursorForms  = sql.query(fTableName, new String[] {"_id", "TIMESTAMP"}, "LISTREF = " + fListRef, null, null, null, "_id DESC");
    Cursor cursorCharts = sql.query("ObjectCharts", new String[] {"_id", "TIMESTAMP"}, "LISTREF = " + fListRef, null, null, null, "_id DESC");

    // merge the cursors
    Cursor cursor = mergeCursors(cursorForms, cursorCharts);

    // close the merged cursors
    if ( (cursorForms != null) && !cursorForms.isClosed() )
    {
      // MatrixCursor keeps its own copy of the added rows, so the sources can be closed once the
      // merge has run, and not before.
      cursorForms.close();
    }
    if ( (cursorCharts != null) && !cursorCharts.isClosed() )
    {
      cursorCharts.close();
    }

    startManagingCursor(cursor);
    return cursor;
  }


  /**
   * Merges the cursors from the form table and the chart table.
   * Note: The order of the columns in the result cursor is important
   * and should match the definitions from above.
   */
  private Cursor mergeCursors(Cursor cursorForms, Cursor cursorCharts)
  {
    MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "TIMESTAMP", "ISFORM", "IMAGECOUNT"});

    // is one the cursors empty?
    if ( (cursorCharts == null) || (cursorCharts.getCount() == 0) )
    {
      // only report data available
      while (cursorForms.moveToNext())
      {
    	  // A fresh cursor sits before its first row, so moveToNext visits every row. If both
    	  // cursors are empty, the result has no rows.
    	  long id = cursorForms.getLong(0);
    	  int imageCount = getImageCount(id);

        cursor.addRow(new Object[] {
          new Long(cursorForms.getLong(0)),
          new Long(cursorForms.getLong(1)),
          new Integer(ITEM_FORM),
          new Integer(imageCount)
          });
      }

      return cursor;
    }
    else if ( (cursorForms == null) || (cursorForms.getCount() == 0) )
    {
    	// only chart data available
        while (cursorCharts.moveToNext())
        {
              long id = cursorCharts.getLong(0);
              int reportCount = getReportCount(id);
              // Chart rows store -(reports + 1) in IMAGECOUNT, which is always negative and so
              // cannot be confused with a form's image count: 0 reports gives -1, 3 reports give
              // -4.
              reportCount = -(reportCount + 1);

            cursor.addRow(new Object[] {
              new Long(cursorCharts.getLong(0)),
              new Long(cursorCharts.getLong(1)),
              new Integer(ITEM_CHART),
              new Integer(reportCount)
              });
        }

        return cursor;
    }

    // both cursors are not empty

    long dateForms  = 0;
    long dateCharts = 0;
    boolean loop = true;

    // Both cursors are non-null and non-empty at this point, so both moveToFirst calls succeed.
    if (cursorForms.moveToFirst())
    {
    	dateForms = cursorForms.getLong(1);
    }
    if (cursorCharts.moveToFirst())
    {
    	dateCharts = cursorCharts.getLong(1);
    }

    // Two-way merge by TIMESTAMP, larger first, and equal timestamps put the chart row first. When
    // one cursor runs out, the other's current row has not been added yet, so it goes in before
    // the rest of that cursor.
    do
    {
      if (dateForms > dateCharts)
      {
    	  long id = cursorForms.getLong(0);
    	  int imageCount = getImageCount(id);

          // The pending chart row's count is worked out now, so that row can be added at once if
          // the forms cursor runs out below.
          id = cursorCharts.getLong(0);
          int reportCount = getReportCount(id);
          reportCount = -(reportCount + 1);

    	cursor.addRow(new Object[] {
    			new Long(cursorForms.getLong(0)),
    			new Long(cursorForms.getLong(1)),
    			new Integer(ITEM_FORM),
    			new Integer(imageCount)
    			});

    	loop = cursorForms.moveToNext();

    	if (!loop)
    	{
      	  cursor.addRow(new Object[] {
      			  new Long(cursorCharts.getLong(0)),
      			  new Long(cursorCharts.getLong(1)),
      			  new Integer(ITEM_CHART),
      			  new Integer(reportCount)
      			  });

    	  while (cursorCharts.moveToNext())
    	  {
    		  id = cursorCharts.getLong(0);
    		  reportCount = -(getReportCount(id) + 1);

    		  cursor.addRow(new Object[] {
    				  new Long(cursorCharts.getLong(0)),
    				  new Long(cursorCharts.getLong(1)),
    				  new Integer(ITEM_CHART),
    				  new Integer(reportCount)
    				  });
    	  }
    	}
      }
      else
      {
          long id = cursorCharts.getLong(0);
          int reportCount = getReportCount(id);
          reportCount = -(reportCount + 1);

    	cursor.addRow(new Object[] {
    			new Long(cursorCharts.getLong(0)),
    			new Long(cursorCharts.getLong(1)),
    			new Integer(ITEM_CHART),
    			new Integer(reportCount)
    			});

    	loop = cursorCharts.moveToNext();

    	if (!loop)
    	{
    		id = cursorForms.getLong(0);
    		int imageCount = getImageCount(id);

    		cursor.addRow(new Object[] {
    				new Long(id),
    				new Long(cursorForms.getLong(1)),
    				new Integer(ITEM_FORM),
    				new Integer(imageCount)
    				});

        	  while (cursorForms.moveToNext())
        	  {
        		  id = cursorForms.getLong(0);
        		  imageCount = getImageCount(id);

    	    		cursor.addRow(new Object[] {
    	    				new Long(id),
    	    				new Long(cursorForms.getLong(1)),
    	    				new Integer(ITEM_FORM),
    	    				new Integer(imageCount)
    	    				});
        	  }
    	}
      }

      // Both cursors still sit on a row here, so both timestamps can be read. Only the one that
      // moved has a new value.
      if (loop)
      {
	   	  dateForms  = cursorForms.getLong(1);
	   	  dateCharts = cursorCharts.getLong(1);
          loop = true;
      }
    } while (loop);

    return cursor;
  }


  /**
   * Returns the number of image items that corresponds to the
   * given formID.
   */
  private int getImageCount(long id)
  {
	  SQLiteDatabase sql = fDbHelper.getReadableDatabase();
	  Cursor c = sql.query("ObjectLinkImages", new String[] {"_id"}, "REPORTID = " + id, null, null, null, null);
	  // Number of ObjectLinkImages rows whose REPORTID is this form's id.
	  int imageCount = c.getCount();

	  if ( (c != null) && !c.isClosed() )
	  {
		  c.close();
	  }

	  return imageCount;
  }


  /**
   * Returns the number of reports of the same list that are older
   * than the given chartID.
   */
  private int getReportCount(long id)
  {
	  SQLiteDatabase sql = fDbHelper.getReadableDatabase();

	  // get the timestamp and the listref
	  Cursor c = sql.query("ObjectCharts", new String[] {"TIMESTAMP", "LISTREF"}, "_id = " + id, null, null, null, null);

	  int reportCount;

	  if (c.moveToFirst())
	  {
		  long timeStamp = c.getLong(0);
		  long listref   = c.getLong(1);

		  if ( (c != null) && !c.isClosed() )
		  {
			  c.close();
		  }

		  // count the reports of this list that are older than the chart
		  c = sql.query("ObjectData", new String[] {"_id"}, "LISTREF = " + listref + " AND TIMESTAMP<" + timeStamp, null, null, null, null);
		  // Strictly older only: a report with exactly the chart's timestamp is not counted.
		  reportCount = c.getCount();

		  if ( (c != null) && !c.isClosed() )
		  {
			  c.close();
		  }
	  }
	  else
	  {
		  // An unknown chart id counts as 0 reports, which the caller encodes as -1.
		  reportCount = 0;

		  if ((c != null) && !c.isClosed())
		  {
			  c.close();
		  }
	  }

	  return reportCount;
  }


  /**
   * Initiate the list adapter.
   */
  private void initListAdapter(Cursor cursor)
  {
	  // TIMESTAMP is bound twice, once to the date view and once to the time view.
	  // ReportViewBinder always returns true, so it does all of the binding itself.
	  fAdapter = new SimpleCursorAdapter(this,
			  R.layout.history_report_list_item,
			  cursor,
			  new String[] {"ISFORM", "TIMESTAMP", "TIMESTAMP", "IMAGECOUNT"},
			  new int[] {R.id.history_type, R.id.list_item_top1, R.id.list_item_top2, R.id.list_item_bottom1});

	  fAdapter.setViewBinder(new ReportViewBinder(getString(R.string.list_number_images), getString(R.string.list_number_reports)));
	  setListAdapter(fAdapter);
  }


  /**
   * Overwritten to disable search for this activity.
   */
  @Override
  public boolean onSearchRequested()
  {
    return false;
  }


  /**
   * Called when back button is clicked.
   */
  public void onBackClick(View view)
  {
    finish();
  }


  /**
   * Implements the view binder for this list adapter.
   */
  private class ReportViewBinder implements SimpleCursorAdapter.ViewBinder
  {
	  String fImages;
	  String fReports;

	  ReportViewBinder(String images, String reports)
	  {
		  // The separator is added once here, so a row reads label + ": " + count.
		  fImages = images + ": ";
		  fReports = reports + ": ";
	  }


	  @Override
	  public boolean setViewValue(View view, Cursor cursor, int columnIndex)
	  {
		  // setup variables
		  String date = null;
		  int    count = 0;

		  // view 1: date
		  if (view.getId() == R.id.list_item_top1)
		  {
			  date = getDate(cursor.getLong(columnIndex));
		  }
		  else if (view.getId() == R.id.list_item_top2)
		  {
			  date = getTime(cursor.getLong(columnIndex));
		  }
		  else if (view.getId() == R.id.list_item_bottom1)
		  {
			  count = cursor.getInt(columnIndex);
		  }


		    // image view
	        if (view instanceof ImageView)
	        {
	          ImageView imageView = (ImageView) view;


	          // Bound from ISFORM: ITEM_CHART selects the chart icon, any other value the report icon.
	          if (cursor.getInt(columnIndex) == ITEM_CHART)
	          {
	        	  imageView.setImageBitmap(fChartBitmap);
	          }
	          else
	          {
	        	  imageView.setImageBitmap(fReportBitmap);
	          }
	        }

		  // text view
		  if (view instanceof TextView)
		  {
		      TextView textview = (TextView) view;

		      // date view
			  if ( (view.getId() == R.id.list_item_top1) ||
				   (view.getId() == R.id.list_item_top2) )
			  {
				  textview.setText(date);
			  }
			  else if (view.getId() == R.id.list_item_bottom1)
			  {
				  if (count >= 0)
				  {
					  textview.setText(fImages + count);
				  }
				  else
				  {
					  // Undoes the chart encoding, e.g. -4 becomes 3.
					  count = -(count + 1);
					  textview.setText(fReports + count);
				  }
			  }
		  }

		  return true;
	  }
  }

  /**
   * Generates the date string in short date format.
   */
  private String getDate(long timestamp)
  {
    // create a date object from this timestamp
    Date date = new Date(timestamp);

    // fetch the date string
	return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
  }


  /**
   * Generates the time string in short time format.
   */
  private String getTime(long timestamp)
  {
    // create a date object from this timestamp
    Date date = new Date(timestamp);

    // fetch the time string
	return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
  }
}
