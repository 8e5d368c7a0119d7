package de.alnevia.mobilecaredemo;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Start screen: lists patients from ObjectPatient whose HIDDEN is 0, sorted by name and then first
 * name ignoring case. Scanning a barcode or tapping a row opens that patient's wound list. The
 * *_FINISHED constants are the request codes given to startActivityForResult.
 */
public class MobileDCA extends ListActivity 
{       
      // activity results
      public static final int ARCHIVE_FINISHED   = 1;
      public static final int WOUND_FINISHED     = 2;
      public static final int PATIENT_FINISHED   = 3;
      public static final int EDIT_FINISHED      = 4;
      public static final int BACKUP_FINISHED    = 5;
           
      // bundle identification
      private static final String SCROLL_POSITION  = "ScrollPosition";
      private static final String SCROLL_LISTTOP   = "ScrollListTop";
      /**
       * Key for whether the wrong-barcode dialog was showing, so it can be shown again after the
       * activity is recreated.
       */
      private static final String ERROR_WRONG_BARCODE = "ErrorWrongBarcode";
      
      // menu identification
      private static final int ARCHIVE_MENU_ID = Menu.FIRST;
      private static final int BACKUP_MENU_ID = Menu.FIRST + 1;
      
      // list view
      private ListView   fListView;
      /**
       * Stays null until initListAdapter runs in onCreate, which is why onActivityResult checks it
       * before requerying.
       */
      private SimpleCursorAdapter fAdapter = null;
      
      // database
      private DatabaseHelper fDbHelper;
      
      /**
       * Tracks whether the wrong-barcode dialog is up. It is handed to ErrorHandler and stored in
       * the saved instance state.
       */
      private ErrorState fIsInErrorDialog;

      // called on creation of the activity
      @Override
      public void onCreate(Bundle icicle) 
      {
            // The steps below keep this order. initListView needs the content view.
            // initDatabaseCursor creates fDbHelper, which initListAdapter passes to the row binder
            // and the filter provider. fIsInErrorDialog must exist before onRestoreInstanceState,
            // which runs after onCreate.
            super.onCreate(icicle);
                        
            // process the icicle and find those previous values we need
            int savedPosition = -1;
            // -1 means no saved position; the scroll below is only restored for values of 0 or
            // more.
            int savedListTop  = 0;
            if (icicle != null)
            {
                  savedPosition = icicle.getInt(SCROLL_POSITION, -1);
                  savedListTop  = icicle.getInt(SCROLL_LISTTOP, 0);
            }
            
            // set content view from layout
            setContentView(R.layout.patient_list_activity);
            
            // configure ListView with new values
            initListView();
            
            // initialize database cursor
            Cursor cursor = initDatabaseCursor();
            
            // initialize simple cursor adapter and bind it to cursor
            initListAdapter(cursor);
     
            // initialize error handling instance
            fIsInErrorDialog = new ErrorState(false);
            
            // try to scroll
            if (savedPosition >= 0)
            {
                  // Restores both the first visible row and its pixel offset. For example, row 12
                  // with offset -35 shows row 12 partly scrolled off the top, as it was. It runs
                  // after the adapter is set so the list has rows to select.
                  fListView.setSelectionFromTop(savedPosition, savedListTop);
            }
      }
      
      
      // called on destroy of the activity
      @Override
      public void onDestroy() 
      {
            // From API 11 on no activity manages the list's cursor; changeCursor closes it.
            if (fAdapter != null)
            {
                  fAdapter.changeCursor(null);
            }
            
            // clean up db helper object
            if (fDbHelper != null)
            {
                  fDbHelper.close();                        
            }
            
            // do other cleanups as needed
            super.onDestroy();
      }

      
      // Called once the activity is first created to create menu items    
      @Override
      public boolean onCreateOptionsMenu(Menu menu) 
      {       
            // Returning true lets the menu be displayed.
            super.onCreateOptionsMenu(menu);
            
            // use strings to define menu items
            menu.add(0, ARCHIVE_MENU_ID, 0, R.string.Archive).setShortcut('1', 'a').
            setIcon(R.drawable.ic_menu_archive);
            menu.add(0, BACKUP_MENU_ID, 0, R.string.Backup).setShortcut('2', 'b').
            setIcon(android.R.drawable.ic_menu_save);
  
            return true;
      }
      
      // Called when a menu item is selected
      @Override
      public boolean onOptionsItemSelected(MenuItem item) 
      {
            boolean returnCode;
          
            // Only the archive and backup items are handled here; any other item goes to the superclass.
            switch (item.getItemId()) 
            {
                  case ARCHIVE_MENU_ID :
                        returnCode = true;
                        onArchiveClick();
                        break;
                  case BACKUP_MENU_ID :
                        returnCode = true;
                        startActivityForResult(new Intent().setClass(this, BackupActivity.class), BACKUP_FINISHED);
                        break;

                  default :                     
                        returnCode = super.onOptionsItemSelected(item);                       
            }
                  
            return returnCode;
      }
   
      // Called once than just before the menu is shown      
      @Override
      public boolean onPrepareOptionsMenu(Menu menu) 
      {
            super.onPrepareOptionsMenu(menu);
   
            return true;
      }
      
      
      // this is called when the activity is saved
      @Override
      public void onSaveInstanceState(Bundle outState) 
      {
            // first remember top position of the list
            int savedPosition = fListView.getFirstVisiblePosition();
            // Child 0 is the first visible row. It is null when the list has no rows, and then the
            // offset is 0.
            View v = fListView.getChildAt(0);
            // getTop is negative when the row is partly scrolled above the list, e.g. -35.
            int savedListTop = (v == null) ? 0 : v.getTop();
            
            outState.putInt(SCROLL_POSITION, savedPosition);
            outState.putInt(SCROLL_LISTTOP, savedListTop);
            outState.putBoolean(ERROR_WRONG_BARCODE, fIsInErrorDialog.getState());
            
            // do the default processing
            super.onSaveInstanceState(outState);
      }
      
      @Override
      public void onRestoreInstanceState(Bundle inState)
      {
            super.onRestoreInstanceState(inState);  
        	
            // A missing key reads as false, so no dialog is shown.
            boolean isErrorMsg = inState.getBoolean(ERROR_WRONG_BARCODE);
             
        	// The flag is restored before the dialog is shown, so the state is already correct if
        	// the activity is saved again while the dialog is open.
        	fIsInErrorDialog.setState(isErrorMsg);
        	if (isErrorMsg)
        	{
         		// A plain AlertDialog is not recreated with the activity, so it is shown again
         		// here when the saved flag says it was open.
         		ErrorHandler.wrongBarcode(this, fIsInErrorDialog);
        	}
      }
          
      /**
       * Called when the logo is clicked
       * <p/>
       * Brings up an Dialog about application
       * @param v   instance of the view
       */     
      public void onLogoClick(View v)
      {
            // The about text is wrapped in a SpannableString so Linkify can attach link spans to
            // it.
            SpannableString aboutText = new SpannableString(v.getContext().getString(R.string.about_demo_text));
            
            // Links web addresses, email addresses, phone numbers and map addresses in the text.
            // They only become tappable once the movement method is set below.
            Linkify.addLinks(aboutText, Linkify.ALL);
            AlertDialog alertDialog;
            alertDialog = new AlertDialog.Builder(v.getContext()).create();
            alertDialog.setTitle(v.getContext().getString(R.string.about_title));
            alertDialog.setMessage(aboutText);
            alertDialog.setButton(v.getContext().getString(R.string.about_button), new DialogInterface.OnClickListener() 
            {
               public void onClick(DialogInterface dialog, int which) 
               {
                dialog.cancel();
               }
            });
            alertDialog.setIcon(R.drawable.ic_launcher);
            alertDialog.show();

            //Make the textview clickable. Must be called after show()
            ((TextView)alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
      }
   
      /**
       * Called when some other activity returns
       * <p/>
       * Scan the access code and if it exists in Database goto wound list activity
       * @param requestCode   original request code identifying activity
       * @param resultCode       indicating result from activity
       * @param intent       information coming back from the activity
       */
      @Override
      public void onActivityResult(int requestCode, int resultCode, Intent intent) 
      {
            // -1 stands for "no patient found", matching getPatientId.
            long id = -1;
            // A null result skips the lookup. Either way the list is requeried below, so this also
            // serves results from the other child activities.
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (scanResult != null)
            {
                  // pull out the code we just captured
                  String barcode = scanResult.getContents();
                        
                  // With no contents nothing is looked up, and neither an error nor the wound list
                  // is shown.
                  if (barcode != null)
                  {
                        id = getPatientId(barcode);
                        
                        if (id == -1)
                        {
                              // The flag is set before the dialog opens, so it is saved if the
                              // activity is recreated while the dialog is up.
                              fIsInErrorDialog.setState(true);
                              ErrorHandler.wrongBarcode(this, fIsInErrorDialog);
                        }
                        else
                        {
                              openWoundListActivity(id);
                        }
                  }
            }
            
            // change list adapter as a patient could be become archived
            if(fAdapter != null)
            {
                  // Runs after every child activity returns, not only after the scanner, since
                  // archiving or editing elsewhere can change which rows appear. The string is
                  // passed as the constraint to the filter query provider. changeCursor closes the
                  // previous cursor.
                  fAdapter.changeCursor(fAdapter.runQueryOnBackgroundThread("ShowNonHidden")); 
            }
      }  
      
      // get Patient ID from bar code
      private long getPatientId(String barcode)
      {
          // Stays -1 if the table is empty or no number matches.
          long result = -1;
          
          SQLiteDatabase sql = fDbHelper.getReadableDatabase();
          final Cursor cursor = sql.query("ObjectPatient", new String[] { "_id", 
                                                                          "NUMMER" }, 
                                                                         null, null, null, null, null);
      
          while (cursor.moveToNext())
          {
                // Exact, case-sensitive comparison against NUMMER. If several rows match, the id
                // of the last one read wins.
                if (barcode.equals(cursor.getString(1)))
                {
                      result = cursor.getLong(0);
                }
          }
          cursor.close();
          
         return result;
      }
      
      // Function for disabling searchbox
      @Override
      public boolean onSearchRequested() 
      {
            // Returning false keeps the search box from opening.
            return false;
      }

      /**
       * When the activity is coming back all cache files are deleted
       */
      @Override
      public void onResume()
      {
            super.onResume();
            // editItem passes the cache directory to fillBundleFromId. Whatever is left there is
            // removed each time this activity comes back to the front.
            FilesystemUtils.deleteAllCacheFiles(getCacheDir());
      }
      
      
      ///////////////////////////////////////////////////////////////
      // database operation
      ///////////////////////////////////////////////////////////////
      
      private Cursor initDatabaseCursor()
      {             
            // initialize database helper
            fDbHelper = new DatabaseHelper(this);
                        
            SQLiteDatabase sql = fDbHelper.getReadableDatabase();
            // Only rows with HIDDEN = 0 are listed; archiveItem sets HIDDEN to 1 to drop a row.
            // The "_id" column is required by the cursor adapter. UPPER makes the sort ignore
            // case.
            final Cursor cursor = sql.query("ObjectPatient", new String[] { "_id", "NUMMER", "NAME", "VORNAME" }, 
                                                                      "HIDDEN = 0", null, null, null, "UPPER(NAME), UPPER(VORNAME)");
            // Goes through the override below, so the activity only takes over the cursor below
            // API level 11.
            startManagingCursor(cursor);       
            
            return cursor;
      }
      
      // cursors are only managed by the activity below API level 11
      @Override
      public void startManagingCursor(final Cursor c)
      {
            // From API 11 on, the activity neither requeries nor closes this cursor. It is
            // replaced and closed through changeCursor.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            {
                  super.startManagingCursor(c);
            }
      }
      
      ///////////////////////////////////////////////////////////////
      // List Handling
      ///////////////////////////////////////////////////////////////

      private void initListView()
      {
            // ListActivity finds the list by android.R.id.list in patient_list_activity.
            fListView = getListView();

            // set text filtering to list
            fListView.setTextFilterEnabled(true);
            
            // request focus for the list
            fListView.requestFocus();
            
            // on click of any patient in list the wound list activity should be started
            fListView.setOnItemClickListener(new ListOnItemClickListener());
        
            // on long click of any patient in list a context menu should popup
            fListView.setOnItemLongClickListener(new ListOnItemLongClickListener());
      }

      /**
       * Columns map to views by position: NUMMER to bottom1, NAME to top1, VORNAME to top2, _id to
       * bottom2. PatientViewBinder picks the formatting by those view ids, so both lists must stay
       * in step.
       */
      private void initListAdapter(final Cursor cursor)
      {
            // map user reference and type
            fAdapter = new SimpleCursorAdapter(this,
                                               R.layout.patient_list_item,
                                               cursor, 
                                               new String[] {"NUMMER", "NAME", "VORNAME", "_id" }, 
                                               new int[] { R.id.patient_list_item_bottom1,
                                                           R.id.patient_list_item_top1,
                                                           R.id.patient_list_item_top2,
                                                           R.id.patient_list_item_bottom2 });  
            
            // Passes the labels that are put in front of the patient number and the wound count.
            fAdapter.setViewBinder(new PatientViewBinder(getString(R.string.list_number_patient_number), 
                                                         getString(R.string.list_number_wounds)));
         
            // bind adapter to listView
            setListAdapter(fAdapter);  

            // filtering
            final ListFilterQueryProvider listFilterProvider = new ListFilterQueryProvider(
                        "ObjectPatient", 
                        fDbHelper, 
                        new String[] {"_id", "NUMMER", "NAME", "VORNAME" }, 
                        null, 
                        "UPPER(NAME), UPPER(VORNAME)");
            // Typed filter text and the "ShowNonHidden" constraint both go through this provider,
            // which queries the same table, columns and sort order.
            fAdapter.setFilterQueryProvider(listFilterProvider); 
      } 
      
      // list adapter for binding content to views
      private class PatientViewBinder implements SimpleCursorAdapter.ViewBinder
      {      
            String fPatientNumber;
            String fWounds;
            
            PatientViewBinder(String patientNumber, String wounds)
            {
                  // The separators are added once here. For example, a wounds label followed by ":
                  // 3" is shown as the count.
                  fPatientNumber = patientNumber + " ";
                  fWounds        = wounds + ": ";
            }
      
            public boolean setViewValue(View view,
                                        Cursor cursor,
                                        int columnIndex) 
            {
                  // Returns true for every view, so the adapter never binds any mapped view
                  // itself.
                  if (view instanceof TextView) 
                  {
                        String data;
                        TextView textview = (TextView) view;
                        
                        if (view.getId() == R.id.patient_list_item_top1)
                        {
                              data = cursor.getString(columnIndex);
                              
                              textview.setText(data);
                        }
                        else if (view.getId() == R.id.patient_list_item_top2)
                        {
                              data = cursor.getString(columnIndex); 
                              // The ", " is only added for a non-empty first name. A row reads
                              // "Doe, John", or just "Doe".
                              if (!data.equals(""))
                              {
                                    data = ", " + data;
                              }
                              textview.setText(data);
                        }
                        // requires an TextView in patient_list_item.xml
                        else if (view.getId() == R.id.patient_list_item_bottom1)
                        {
                              data = cursor.getString(columnIndex);
                              
                              // Shown as the patient-number label, a space, then the number.
                              data = fPatientNumber + data;
                              
                              textview.setText(data);
                        }
                        else if (view.getId() == R.id.patient_list_item_bottom2)
                        {                         
                              
                              final long id = cursor.getLong(columnIndex);
                              // The count is queried from the database each time a row is bound,
                              // so it reflects the current data whenever the row is drawn.
                              int count = DatabaseUtils.getWoundCount(fDbHelper, id);                           
                                    
                              data = fWounds + count;
                              
                              textview.setText(data);
                              
                        }
                        
                        return true; 
                  }
            
                  return true;
            }
      }
      
      // called when the new entry button is clicked
      public void onNewEntryClick(View v)
      {
            // initialize database helper, once: the list's cursor and filter use it
            if (fDbHelper == null)
                  fDbHelper = new DatabaseHelper(this);
                        
            SQLiteDatabase sql = fDbHelper.getReadableDatabase();
            final Cursor cursor = sql.query("ObjectPatient", new String[] { "_id" }, 
                                                             null, null, null, null, null);
            // if there is only one user in database, do not create another one
            if(cursor.getCount() >= 1)
            {
                  // close cursor
                  if(cursor != null && !cursor.isClosed())
                  {
                        cursor.close();
                  }
                  // demo version: display toast
                  Toast.makeText(MobileDCA.this, R.string.toast_demo_text, Toast.LENGTH_LONG).show(); 
            }
            else
            {
                  // close cursor
                  if(cursor != null && !cursor.isClosed())
                  {
                        cursor.close();
                  }
                  
                  Intent intent = new Intent().setClass(MobileDCA.this, AutoFormActivity.class);
                  intent.putExtra("TableName", "ObjectPatient");
                  intent.putExtra("DbName", "mobilecareDB");
                  intent.putExtra("XmlResource", R.xml.object_patient);
                  // When the form returns, onActivityResult requeries the list, which shows the
                  // new row.
                  startActivityForResult(intent, PATIENT_FINISHED);
            }
      }   
      
      /**
       * Called when the bar code button is clicked
       * <p/>
       * Transport bar code to wound list activity
       * @param view         instance of the view
       */        
      public void onBarcodeClick(View view)
      {
            // initiate scan
            IntentIntegrator integrator = new IntentIntegrator(this);
            // The scan result arrives in onActivityResult.
            integrator.initiateScan();
      }    
      
      /**
       * Called when the archive button is clicked
       * <p/>
       * Opens the archiving activity
       */
      public void onArchiveClick()
      {
            Intent intent = new Intent().setClass(this, PatientArchiveActivity.class);
            startActivityForResult(intent, ARCHIVE_FINISHED);
      }     

        
      /**
       * Called when the barmenu button is clicked
       * <p/>
       * Opens the options menu
       */
      public void onMenuClick(View view)
      {
            // Lets a button in the layout open the same options menu.
            openOptionsMenu();
      } 
            
      private void openWoundListActivity(long id)
      {
            // Name and number are read before starting, so the wound list receives them as extras.
            final String name = DatabaseUtils.getPatientName(fDbHelper, id);
            final String number = DatabaseUtils.getPatientNumber(fDbHelper, id);
                        
            // now start the new activity
            Intent intent = new Intent().setClass(this, WoundListActivity.class);
            intent.putExtra("PatientID", id);
            intent.putExtra("PatientName", name);
            intent.putExtra("ListPatientNumber", number);
            startActivityForResult(intent, WOUND_FINISHED);
      } 
      
      /**
       * The position indexes the adapter's current, possibly filtered, cursor; getItemId returns
       * that row's _id. Archiving sets HIDDEN to 1, and the requery then drops the row from the
       * list.
       */
      private void archiveItem(int position)
      {
            // get listitem
            long id = fAdapter.getItemId(position);
                                           
            // archive item                              
            DatabaseUtils.updateHidden(fDbHelper, "ObjectPatient", id, 1); 
            
            // change list adapter
            fAdapter.changeCursor(fAdapter.runQueryOnBackgroundThread("ShowNonHidden")); 
      }
      
      /**
       * Unlike onNewEntryClick, this also passes Overwrite, the row id as ListRef and the current
       * values as InitBundle.
       */
      private void editItem(int position)
      {
            // get listitem
            long id = fAdapter.getItemId(position); 
                              
            // fill bundle from table
            final Bundle b = DatabaseUtils.fillBundleFromId(fDbHelper, 
                                                            getResources(),
                                                            "ObjectPatient", 
                                                            R.xml.object_patient,
                                                            id,
                                                            getCacheDir());
            // start edit activity
            Intent intent = new Intent().setClass(MobileDCA.this, AutoFormActivity.class);
            intent.putExtra("TableName", "ObjectPatient");
            intent.putExtra("DbName", "mobilecareDB");
            intent.putExtra("XmlResource", R.xml.object_patient);
            intent.putExtra("Overwrite", true); 
            intent.putExtra("ListRef", id);    
            intent.putExtra("InitBundle", b);      
            startActivityForResult(intent, EDIT_FINISHED);    
      }
      
      /**
       * Read-only display; started without a request code, so onActivityResult is not called for
       * it.
       */
      public void viewItem(int position)
      {
            // get listitem
            long id = fAdapter.getItemId(position); 
            
            Intent intent = new Intent();
            intent.setClass(MobileDCA.this, AutoHTMLActivity.class);
            intent.putExtra("TableName", "ObjectPatient");               
            intent.putExtra("XmlResource", R.xml.object_patient);      
            intent.putExtra("ListRef", id); 
            startActivity(intent);   
      }  
      
      // listen to click on list item
      private class ListOnItemClickListener implements AdapterView.OnItemClickListener 
      {
            /**
             * With a cursor adapter, id is the row's _id.
             */
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
            {                  
                  // start new activity wound list
                  openWoundListActivity(id);
                  
            }
      } 
      
      // listen to long click on list item
      private class ListOnItemLongClickListener implements AdapterView.OnItemLongClickListener 
      {            
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) 
            {
               // A final copy is needed because the anonymous listener below reads it.
               final int fPosition = position;
                            
               AlertDialog.Builder mAlert = new AlertDialog.Builder(MobileDCA.this);
         
               final String itemArchive = getString(R.string.lv_item_archive); 
               final String itemEdit = getString(R.string.lv_item_edit);
               final String itemView = getString(R.string.lv_item_view);
               // The order of items sets the switch indices: 0 view, 1 archive, 2 edit.
               final CharSequence[] items = {itemView, itemArchive, itemEdit  };
               
               mAlert.setTitle(getString(R.string.lv_item_menu));
               mAlert.setItems(items, new DialogInterface.OnClickListener() 
               {
                  public void onClick(DialogInterface dialog, int item) 
                  {                        
                        switch(item)
                        {                             
                              case 0:
                                    // close dialog
                                    dialog.dismiss();
                                    
                                    // view
                                    viewItem(fPosition);                              
                                    
                                    break;
                              case 1:
                                    // close dialog
                                    dialog.dismiss();

                                    archiveItem(fPosition);
                                    
                                    break;

                              case 2:
                                    // close dialog
                                    dialog.dismiss();
                                    
                                    // edit
                                    editItem(fPosition);                              
                                    
                                    break;
                              default:
                                    Toast.makeText(getApplicationContext(), R.string.ItemNotFound, Toast.LENGTH_SHORT).show();
                        }
                        dialog.cancel();
                  }
               });
         
               mAlert.create();
               mAlert.show();
         
               // Returning true consumes the long click, so no ordinary click follows it.
               return true;
            }
      } 
}
