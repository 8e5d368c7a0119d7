/*
 * Builds a data-entry form at run time from an XML descriptor and saves what the user enters
 * through DatabaseUtils. onCreate reads its parameters from the intent extras, or from saved state
 * after recreation, and picks a layout. buildForm then turns each parsed DatabaseRecord into
 * widgets in a TableLayout and binds the input widget back to its record with setView. Buttons
 * launch helper activities (wound localisation, Braden scale, pain scale, signature, gallery,
 * barcode scan), and onActivityResult writes their results into remembered fields. fillBundle
 * reads every bound widget into fBundle by column name; that bundle also carries initial values
 * and saved instance state.
 */
package de.alnevia.mobilecaredemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * onCreate reads getIntent().getExtras() without a null check, so this activity must be started
 * with an intent that carries extras, at least TableName and XmlResource.
 */
public class AutoFormActivity extends Activity
{
	/**
	 * Maps database column names to string values. It holds the initial values in overwrite mode,
	 * the user's entries across recreation, and the values handed to DatabaseUtils on save.
	 * buildForm reads it and fillBundle writes it.
	 */
	private Bundle fBundle;
	private DatabaseHelper fDbHelper;
	private String fTableName;
	/**
	 * Resource id of the form descriptor. R.xml.object_data selects the data_form layout and
	 * enables the image gallery; R.xml.object_patient changes which field gets locked in overwrite
	 * mode.
	 */
	private int fXmlResource;
	/**
	 * Reference of the list entry, passed on to GalleryActivity and to both the insert and the
	 * update calls in initSaveButton.
	 */
	private long fListRef;
	private String fListPatientNumber;
	/**
	 * Row ids in the ObjectImages table that are attached to this form. It may be null; the
	 * gallery adapter then shows only the add-image item.
	 */
	private ArrayList<Integer> fSelectedImages;
	/**
	 * Created in buildForm. fillBundle walks the same parser's records and casts the views that
	 * buildForm stored in them, so fillBundle can only run after buildForm.
	 */
	private DatabaseXmlParser fParser;
	private ScrollView fScrollView;
	/**
	 * These edit texts are kept so that results from helper activities can be written into them.
	 * Each stays null when the descriptor has no record with the matching column name, and the
	 * result handlers check for that.
	 */
	private EditText fSizeEditText;
	private EditText fLengthEditText;
	private EditText fWidthEditText;
	private EditText fBradenEditText;
	private EditText fPainEditText;
	private EditText fWoundLocalEditText;
	private EditText fPatientEditText;
	/**
	 * Request codes that onActivityResult uses to tell the helper activities apart. Barcode scan
	 * results are recognised separately, by IntentIntegrator.parseActivityResult.
	 */
	private final int REPORTACTIVITY = 1;
	private final int GALLERYACTIVITY = 2;
	private final int SIGACTIVITY = 3;
	private final int BRADENSCALEACTIVITY = 4;
	private final int PAINSCALEACTIVITY = 5;
	private final int WOUNDLOCALACTIVITY = 6;
	/**
	 * True when an existing entry is edited. InitBundle then prefills the form, saving updates
	 * instead of inserting, the first field is locked, and the NUMMER field gets no scan button
	 * and no duplicate check.
	 */
	private boolean fOverwrite = false;
	/**
	 * For forms other than object_patient it is cleared after the first EDITTEXT record; for
	 * object_patient after the first EDITTEXTNUM record. The NUMMER branch in a new entry also
	 * clears it.
	 */
	private boolean fIsFirstEditText = true;	// mark the first EditText in a form
	/**
	 * onCreate replaces the -1 with the PatientID extra, and Bundle.getLong returns 0 when that
	 * key is absent. The value is passed unchanged to saveFormFromBundle.
	 */
	private long fPatientId = -1;
	/**
	 * Coordinates returned by WoundLocalisationActivity. They are kept in the saved instance state
	 * and truncated to int when the form is saved.
	 */
	private float fWoundX = 0;
	private float fWoundY = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
	    super.onCreate(savedInstanceState);
    	
	    // get data from intent which called this activity
	    Bundle extras = getIntent().getExtras();
	    
	    // get parameter
	    fTableName = extras.getString("TableName");
	    // getInt returns 0 when the key is missing, and 0 matches neither form resource, so such a
	    // call gets the list_form layout.
	    fXmlResource = extras.getInt("XmlResource");
	    fListRef = extras.getLong("ListRef");
	    fListPatientNumber = extras.getString("ListPatientNumber");
	    fSelectedImages = extras.getIntegerArrayList("SelectedImages");
	    // InitBundle is read only when this flag is set; a new entry starts with an empty bundle.
	    fOverwrite = extras.getBoolean("Overwrite");
	    fPatientId = extras.getLong("PatientID");
	    
	    // in this case the given bundle contains the information for initializing the form
	    if (fOverwrite)
	    	fBundle = extras.getBundle("InitBundle");
	    
	    // Scroll offset to restore. It stays 0 on a first start and is read from saved state after
	    // recreation.
	    int scroll = 0;
    	// restore instance state
    	if (savedInstanceState != null)
    	{
    		// After recreation the saved values replace the ones from the intent.
    		// ListPatientNumber and PatientID are not saved, so they keep the values read from the
    		// intent.
    		fTableName = savedInstanceState.getString("TableName");
    		fXmlResource = savedInstanceState.getInt("XmlResource");
    		fListRef = savedInstanceState.getLong("ListRef");
    		fSelectedImages = savedInstanceState.getIntegerArrayList("SelectedImages");
            fOverwrite = savedInstanceState.getBoolean("Overwrite");
            // The saved bundle replaces InitBundle, so after a rotation the form shows what the
            // user had entered rather than the original values.
            fBundle = savedInstanceState.getBundle("Bundle");
            scroll = savedInstanceState.getInt("Scrolling");
            fWoundX = savedInstanceState.getFloat("WoundX");
            fWoundY = savedInstanceState.getFloat("WoundY");
    	}
    	
    	// With no InitBundle and no saved state, an empty bundle is used, so every getString
    	// lookup in buildForm returns null and the records' init values apply.
    	if (fBundle == null)
    		fBundle = new Bundle();
	    
	    // get the correct form
    	if (fXmlResource == R.xml.object_data)
    		setContentView(R.layout.data_form);
    	else
    		setContentView(R.layout.list_form);
    	
	    // create a Database Object
	    fDbHelper = new DatabaseHelper(this);
		// buildForm needs the content view set above, because it looks up TableLayout01. The
		// gallery is only set up for object_data forms, which use the data_form layout.
		buildForm();
		enableScrolling(scroll);
		if (fXmlResource == R.xml.object_data)
			initGallery();
		initSaveButton();
    }
    
    @Override
    public void onDestroy()
    {
        // Releases the database helper that the form, setSizes and the image adapter all read
        // through.
        if (fDbHelper != null)
        	fDbHelper.close();
        super.onDestroy();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    	// The same keys are read back in onCreate; keep both lists in step when adding state.
    	outState.putString("TableName", fTableName);
    	outState.putInt("XmlResource", fXmlResource);
        outState.putLong("ListRef", fListRef);
        outState.putIntegerArrayList("SelectedImages", fSelectedImages);
        outState.putBoolean("Overwrite", fOverwrite);
        // The bundle is cleared and refilled from the live widgets. With checkForFinished false no
        // dialog is shown, the null view is never used and no duplicate check runs. A required
        // field that is empty is not written at all, so after recreation it shows its init value
        // again.
        fBundle.clear();
        fillBundle(null, false);
        outState.putBundle("Bundle", fBundle);
        // enableScrolling restores this offset once the rebuilt form has been laid out.
        outState.putInt("Scrolling", fScrollView.getScrollY());
        outState.putFloat("WoundX", fWoundX);
        outState.putFloat("WoundY", fWoundY);
    }
    
  	/**
  	 * Called by the Back button.
  	 * @param view
  	 */
      public void onBackClick(View view)
      {
    	  // The caller receives RESULT_CANCELED and nothing is saved.
    	  setResult(RESULT_CANCELED);
  		  finish();
      }
      
      /**
       * Disables the search.
       */
      @Override
      public boolean onSearchRequested()
      {
  		// Returning false keeps the search key from opening search over this form.
  		return false;
      }
      
      /** Called when an activity you launched exits, giving you the requestCode
       *  you started it with, the resultCode it returned, and any additional
       *  data from it. */
      protected void onActivityResult(int requestCode, int resultCode, Intent data)
      {
    	  // Reporting
  		if (requestCode == REPORTACTIVITY)
  		{
  			// A successful report closes this form as well.
  			if (resultCode == Activity.RESULT_OK)
  				finish();
  		}
  		
  		// Gallery
  		if (requestCode == GALLERYACTIVITY)
  		{
  			if (resultCode == Activity.RESULT_OK)
  			{
  		        // GalleryActivity returns the full new selection, which replaces the old one.
  		        // notifyDataSetChanged makes the adapter read the new count from fSelectedImages.
  		        fSelectedImages = data.getIntegerArrayListExtra("SelectedImages");
  	  			Gallery gallery = (Gallery)findViewById(R.id.form_gallery);
  	  			ImageAdapter adapter = (ImageAdapter)gallery.getAdapter();
  	  			adapter.notifyDataSetChanged();
  	  			// if the fields of size, length and width exists, set this params
  	  			// with the values from the "largest" sizes ...
  				if (fSizeEditText != null && fLengthEditText != null && fWidthEditText != null)
  				{
  					// Size, length and width are only filled when all three fields exist in this
  					// form.
  					setSizes();
  				}
  			}
  		}
  		
  		// Signature
  		if (requestCode == SIGACTIVITY)
  		{
  			if (resultCode == Activity.RESULT_OK)
  			{
  				// The file name returned here is the one buildForm passed to SignatureActivity for
  				// a SIGNATURE record.
  				String sigFilename = data.getStringExtra("SigFilename");
  				if (sigFilename != null)
  				{
  					Bitmap sigBitmap = null;
  			  		TableLayout tableLayout = (TableLayout)findViewById(R.id.TableLayout01);
  					// buildForm tags each signature ImageView with its file name, so the right
  					// image view is found by that tag.
  					ImageView sigView = (ImageView)tableLayout.findViewWithTag(sigFilename);
  					if (sigView != null)
  					{
  						// The signature is read back from the same cache-dir file that fillBundle
  						// later stores as a path.
  						File file = new File(getCacheDir(), sigFilename);
  	  					if (file.exists())
  	  					{
  	  						// set the signature picture to the image view
  	  						sigBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
  	  						sigView.setImageBitmap(sigBitmap);
  	  					}
  					}
  				}
		    }
  		}
  		
  		// Braden Scale
  		if (requestCode == BRADENSCALEACTIVITY)
  		{
  			if (resultCode == Activity.RESULT_OK)
  			{
  				// When the extra is missing, the default 23 is written into the field.
  				int bradenscale = data.getIntExtra("BradenScale", 23);
  				if (fBradenEditText != null)
  					fBradenEditText.setText(""+bradenscale);
		    }
  		}
  		
  		// Pain Scale
  		if (requestCode == PAINSCALEACTIVITY)
  		{
  			if (resultCode == Activity.RESULT_OK)
  			{
  				// When the extra is missing, a missing pain scale is written as 0.
  				int painscale = data.getIntExtra("PainScale", 0);
  				if (fPainEditText != null)
  					fPainEditText.setText(""+painscale);
		    }
  		}
  		
  		// Wound Localization
  		if (requestCode == WOUNDLOCALACTIVITY)
  		{
  			if (resultCode == Activity.RESULT_OK)
  			{
  				// The coordinates are stored even when no description text comes back; the field
  				// text only changes when one does.
  				String woundLocal = data.getStringExtra("WoundLocal");
  				fWoundX = data.getFloatExtra("WoundLocalX", 0);
  				fWoundY = data.getFloatExtra("WoundLocalY", 0);
  				if (fWoundLocalEditText != null)
  				{
  					if (woundLocal != null)
  						fWoundLocalEditText.setText(woundLocal);
  				}
		    }
  		}
  		
  		// handling android-zxing results
  		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
  	      // parseActivityResult is called for every result and returns null for results that do
  	      // not belong to a scan, so only scan results reach the patient number field.
  	      if (scanResult != null) 
  	      {
  	         String contents = scanResult.getContents();
  	         if (fPatientEditText != null)
  				fPatientEditText.setText(contents);
  	      }
      }
      
    /**
     * Writes the size, height and width of the selected image with the largest SIZE1 into the
     * FLAECHE, LAENGE and BREITE fields. For example, with SIZE1 values 4, 9 and 6 the fields end
     * up showing 9 and that image's height and width. The comparison is strict, so the first of
     * several equal sizes wins. When no image has a positive size, or none is selected, the fields
     * are left untouched.
     */
    private void setSizes()
    {
    	// Height and width are only taken from the row that currently holds the largest size, so
    	// all three values always come from the same image.
    	int biggestSize = 0;
    	int height = 0;
    	int width = 0;
    	for (int i=0; i<fSelectedImages.size(); i++)
   	   	{
			SQLiteDatabase sql = fDbHelper.getReadableDatabase();
			long id = fSelectedImages.get(i);
			// The id is a numeric Long from the list, so it is concatenated into the selection
			// directly.
			Cursor cursor = sql.query("ObjectImages", new String[]{"SIZE1","HEIGHT","WIDTH"}, "_id = " + id, null, null, null, null);				
			if (cursor.moveToFirst()) 
			{
				int size = cursor.getInt(0);
				if (size > biggestSize)
				{
					biggestSize = size;
					height = cursor.getInt(1);
					width = cursor.getInt(2);
				}
			}
			// The fields are rewritten on every pass once a positive size was seen; after the loop
			// they hold the largest.
			if (biggestSize > 0)
			{
				// set the sizes to the correponding edit texts
				fSizeEditText.setText(""+biggestSize);
				fLengthEditText.setText(""+height);
				fWidthEditText.setText(""+width);
			}
	    	
	    	// Each cursor is closed within its own pass before the next query opens a new one.
	    	if (cursor != null && ! cursor.isClosed())
	        	cursor.close();
   	   	}
    }
    
    /**
     * Adds widgets to TableLayout01 in record order and binds the value-holding widget of each
     * record with setView, which fillBundle relies on. Wherever a value is shown, the record's
     * init value comes first and a value for the same column in fBundle overrides it.
     */
    private void buildForm()
    {
		// find the body of the form_layout xml-descriptor by id
		TableLayout tableLayout = (TableLayout)findViewById(R.id.TableLayout01);
		
		// These locals are reused across the switch cases; each case assigns them before use.
		Button button;
    	EditText editText;
    	View stroke;
    	TextView textView;
    	CheckBox checkBox;
    	Spinner spinner;
    	RatingBar ratingBar;
    	// Insert position for the next widget. Each addView at this index is followed by an
    	// increment, so the form's widgets keep record order and come before any children the
    	// layout already holds.
    	int tableIndex = 0;
    	
		// initialize the parser with the activity's Resources and the XML dataform
        fParser = new DatabaseXmlParser(getResources(), fXmlResource);
        
        // initialize the appropriate form fields with the data from the XML descriptor
        for(int i=0; i<fParser.countRecords(); i++)
        {
        	// fillBundle later casts getView() to the widget class each case stores here. A case
        	// must keep storing the same widget class for its type.
        	DatabaseRecord rec = fParser.getRecord(i);
        	
            // Types without a case, such as RADIOBUTTON, get no view; fillBundle skips them through its
            // default branch as well.
            switch(rec.getType()) 
            {
	            // A plain text record normally gets a description label and an edit text; WUNDORT
	            // gets a launch button in place of the label.
	            case DatabaseRecord.EDITTEXT:	// text field
	       		{
	       			// A spacer of 10 pixels with top padding separates the wound-location button
	       			// from the field above.
	       			LayoutInflater inf = getLayoutInflater();
	        		
	        		// add special elements depending on the database column name
        			if (rec.getDbColumnName().equals("WUNDORT"))
	        		{
        				// put the button here
						LinearLayout linearLayout = new LinearLayout(this);
						linearLayout.setPadding(0, 8, 0, 0);
						ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 10);			
						linearLayout.setLayoutParams(lp);
						// The spacer takes an index slot too, so tableIndex advances for it as
						// well.
						tableLayout.addView(linearLayout, tableIndex);
						tableIndex++;
						
	        			// The button shows the record's description and opens
	        			// WoundLocalisationActivity; its result arrives under WOUNDLOCALACTIVITY.
	        			button = (Button)inf.inflate(R.layout.form_button_layout, null);
	        			button.setText(rec.getDescription());
						button.setOnClickListener(new Button.OnClickListener()
						{
							public void onClick(View view) 
							{
								Intent intent = new Intent();
		  	          		    intent.setClass(AutoFormActivity.this, WoundLocalisationActivity.class);
		  	         		    startActivityForResult(intent, WOUNDLOCALACTIVITY);
							}
						});
						tableLayout.addView(button, tableIndex);
        	    		tableIndex++;
	        		}
	        		else
	        		{	
		        		// add a description if it is available
		        		if (!rec.getDescription().equals(""))
		        		{
			        		textView = (TextView)inf.inflate(R.layout.form_text_layout, null);
			        		textView.setText(rec.getDescription());
			                tableLayout.addView(textView, tableIndex);
			                tableIndex++;
		        		}
	        		}
		        		
	                // prepare the inflater for the edittext
	        		editText = (EditText)inf.inflate(R.layout.form_edittext_layout, null);
	                // Init value first; a value saved under the same column name in fBundle
	                // replaces it.
	                editText.setText(rec.getInitValue());
	                if (fBundle.getString(rec.getDbColumnName()) != null)
                    	editText.setText(fBundle.getString(rec.getDbColumnName()));
	                // The tag holds the index at which this edit text is inserted into the table.
	                editText.setTag(tableIndex);
	                rec.setView(editText);
	                
	        		// add special elements depending on the database column name
	        		if (rec.getDbColumnName().equals("WUNDORT"))
		        	{
	        			// set some properties
		        		fWoundLocalEditText = editText;
		        		// The wound-location text cannot be typed or focused and has a transparent
		        		// background. It only changes through the localisation result.
		        		fWoundLocalEditText.setEnabled(false);
		        		fWoundLocalEditText.setFocusable(false);
		        		fWoundLocalEditText.setBackgroundColor(0x00000000);
		        	}	        		
	        		
		            // and add the edittext to the table
	        		tableLayout.addView(editText, tableIndex);
	        		// Only the edit text itself is counted here; the label or the button and
	        		// spacer were counted when they were added.
	        		tableIndex++;			                	
                	
                	// catch the first edittext in the form, to avoid its changes when the value is set already
	    			if (fXmlResource != R.xml.object_patient && fOverwrite && fIsFirstEditText)
	    			{
		        		// In overwrite mode on a form that is not the patient form, the first
		        		// EDITTEXT record is shown but locked. The patient form locks its first
		        		// EDITTEXTNUM record instead.
		        		editText.setEnabled(false);
		                editText.setFocusable(false);
	    			}
		        	
		        	// only edittexts referenced by patient_list_form should be edited
		        	if (fXmlResource != R.xml.object_patient)
		        		fIsFirstEditText = false;
	            	        			        			        
	            	// The break is reached through both the locked and the editable path.
	            	break;
	       		 }
	       		 // Number records get one of several layouts: a button in place of the label for
	       		 // BRADEN and SCHMERZSKALA, a field with a barcode button for NUMMER in a new
	       		 // entry, a phone field for TELEFON, and a digit-only field otherwise.
	       		 case DatabaseRecord.EDITTEXTNUM:	// number field
	       		 {
	       			LayoutInflater inf = getLayoutInflater();
	       			
	       			// add special elements depending on the database column name
	        		if (rec.getDbColumnName().equals("BRADEN"))
	        		{
	        			// The Braden button has no spacer above it, unlike the pain scale button.
	        			// Its result is written into fBradenEditText.
	        			button = (Button)inf.inflate(R.layout.form_button_layout, null);
	        			button.setText(rec.getDescription());
	        			button.setOnClickListener(new Button.OnClickListener()
						{
							public void onClick(View view) 
							{
								Intent intent = new Intent();
		  	          		    intent.setClass(AutoFormActivity.this, BradenScaleActivity.class);
		  	         		    startActivityForResult(intent, BRADENSCALEACTIVITY);
							}
						});
						tableLayout.addView(button, tableIndex);
        	    		tableIndex++;
	        		}
	        		else if (rec.getDbColumnName().equals("SCHMERZSKALA"))
	        		{
	        			// put the button here
						LinearLayout linearLayout = new LinearLayout(this);
						// The same spacer of 10 pixels is added above the pain scale button.
						linearLayout.setPadding(0, 8, 0, 0);
						ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 10);			
						linearLayout.setLayoutParams(lp);
						tableLayout.addView(linearLayout, tableIndex);
						tableIndex++;
	        			
						// The result of PainScaleActivity is written into fPainEditText.
						button = (Button)inf.inflate(R.layout.form_button_layout, null);
	        			button.setText(rec.getDescription());
						button.setOnClickListener(new Button.OnClickListener()
						{
							public void onClick(View view) 
							{
								Intent intent = new Intent();
		  	          		    intent.setClass(AutoFormActivity.this, PainScaleActivity.class);
		  	         		    startActivityForResult(intent, PAINSCALEACTIVITY);
							}
						});
						tableLayout.addView(button, tableIndex);
        	    		tableIndex++;
	        		}
	        		else
	        		{
		        		// add a description if it is available
		        		if (!rec.getDescription().equals(""))
		        		{
			        		textView = (TextView)inf.inflate(R.layout.form_text_layout, null);
			        		textView.setText(rec.getDescription());
			                tableLayout.addView(textView, tableIndex);
			                tableIndex++;
		        		}
	        		}
		        		
	        		// The scan button is only offered when a new entry is created; in overwrite
	        		// mode NUMMER falls through to the normal number field below, where it may be
	        		// the locked first field.
	        		if (rec.getDbColumnName().equals("NUMMER") && !fOverwrite)
	        		{
	        			// put an edit text and the barcode scanner button inside a relative layout
		        		RelativeLayout relLayout = new RelativeLayout(this);
		        		ViewGroup.LayoutParams relParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		        		relLayout.setLayoutParams(relParams);
		        		
	        			// A click starts the zxing scanner; its result is caught at the end of
	        			// onActivityResult.
	        			ImageButton scanButton = (ImageButton)inf.inflate(R.layout.form_barcode_button_layout, null);
	        			// The id is set by hand so that the edit text's layout rules can refer to
	        			// the button.
	        			scanButton.setId(1001);
	        			scanButton.setOnClickListener(new ImageButton.OnClickListener()
						{
							public void onClick(View view) 
							{
						         IntentIntegrator integrator = new IntentIntegrator(AutoFormActivity.this);
						         integrator.initiateScan();
							}
						});
	        			
		                // add an edit text right aligned with the scan button
		        		fPatientEditText = (EditText)inf.inflate(R.layout.form_edittext_layout, null);
		                // This field keeps the input type of the inflated layout, since
		                // TYPE_CLASS_NUMBER is only set in the general branch below.
		                fPatientEditText.setText(rec.getInitValue());
		                
		                // set the first edittext
		                fIsFirstEditText = false;
		                
		                // The edit text fills the width left of the scan button.
		                RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams
		        				(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        		// RelativeLayout treats any nonzero value for ALIGN_PARENT_BOTTOM as true,
		        		// so passing the button id here simply aligns the text to the bottom.
		        		rparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, scanButton.getId());
		        		rparams.addRule(RelativeLayout.LEFT_OF, scanButton.getId());
		        		relLayout.addView(fPatientEditText, rparams);
		        		
		        		// add the scan button
		        		RelativeLayout.LayoutParams rparams2 = new RelativeLayout.LayoutParams
		        				(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        		// The button sits at the bottom right, and the edit text's LEFT_OF rule
		        		// places it beside the button.
		        		rparams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		        		rparams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		        		relLayout.addView(scanButton, rparams2);
		                
		                // The patient edit text, not the container, is bound to the record,
		                // because fillBundle casts the view to EditText.
		                rec.setView(fPatientEditText);
		                
		                // set saved text value
		                if (fBundle.getString(rec.getDbColumnName()) != null)
	                    	fPatientEditText.setText(fBundle.getString(rec.getDbColumnName()));
		                
		                // The container takes the one table slot for this record.
		                tableLayout.addView(relLayout, tableIndex);
		                tableIndex++;
		                // This break skips the rest of the number case, so the locking and
		                // first-field logic below do not apply to this field.
		                break;
	        		}
	        		
	        		// add special elements depending on the database column name
	        		if (rec.getDbColumnName().equals("TELEFON"))
	        		{
	        			editText = (EditText)inf.inflate(R.layout.form_edittext_layout, null);
		        		editText.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
		        		editText.setText(rec.getInitValue());
		                if (fBundle.getString(rec.getDbColumnName()) != null)
	                    	editText.setText(fBundle.getString(rec.getDbColumnName()));
	        		}
	        		else
	        		{	
		                // prepare the inflater for the edittext
		        		editText = (EditText)inf.inflate(R.layout.form_edittext_layout, null);
		                // TYPE_CLASS_NUMBER without further flags allows digits only, so these
		                // fields take whole numbers.
		                editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
		                editText.setText(rec.getInitValue());
		                if (fBundle.getString(rec.getDbColumnName()) != null)
	                    	editText.setText(fBundle.getString(rec.getDbColumnName()));
	                    
	        			// add special elements depending on the database column name
		        		if (rec.getDbColumnName().equals("BRADEN"))
			        	{
		        			// The Braden field is set only through the Braden scale result.
		        			fBradenEditText = editText;
		                    
			                // only changeable by using button
			        		fBradenEditText.setEnabled(false);
			        		fBradenEditText.setFocusable(false);
			        		fBradenEditText.setBackgroundColor(0x00000000);
			        	}
		        		// The pain field is likewise set only through the pain scale result.
		        		if (rec.getDbColumnName().equals("SCHMERZSKALA"))
			        	{
		        			fPainEditText = editText;
		                    
			                // only changeable by using button
			        		fPainEditText.setEnabled(false);
			        		fPainEditText.setFocusable(false);
			        		fPainEditText.setBackgroundColor(0x00000000);
			        	}
		        		// The size fields are remembered for setSizes, which fills them from the
		        		// largest selected image.
		        		if (rec.getDbColumnName().equals("FLAECHE"))
		        			fSizeEditText = editText;
		        		if (rec.getDbColumnName().equals("LAENGE"))
		        			fLengthEditText = editText;
		        		if (rec.getDbColumnName().equals("BREITE"))
		        			fWidthEditText = editText;
	        		}
	        		
	        		// Every path that reaches this line has assigned editText, either the phone
	        		// field or the number field.
	        		rec.setView(editText);
	                
                	// catch the first edittext in the form, to avoid its changes when the value is set already
	    			if (fXmlResource == R.xml.object_patient && fOverwrite && fIsFirstEditText)
	    			{
		        		// The patient-form counterpart of the EDITTEXT locking: in overwrite mode
		        		// the first number field of the patient form cannot be edited.
		        		editText.setEnabled(false);
		                editText.setFocusable(false);
	    			}
                	
		            // and add the edittext to the table
		        	if (fXmlResource == R.xml.object_patient)
	                	fIsFirstEditText = false;
	        		// The label or button was added first, so the field appears below it.
	        		tableLayout.addView(editText, tableIndex);
	        		tableIndex++;
	        		break;
	       		}
	                // A date is held as the text of a button in the default locale's date format,
	                // and fillBundle stores that text.
	                case DatabaseRecord.DATE:	// date
	                {
	        			LayoutInflater inf = getLayoutInflater();
	        			
		        		// add a description if it is available
		        		if (!rec.getDescription().equals(""))
		        		{
			            	textView = (TextView)inf.inflate(R.layout.form_text_layout, null);
			            	textView.setText(rec.getDescription());
			            	textView.setGravity(Gravity.CENTER_VERTICAL);
			        		tableLayout.addView(textView, tableIndex);
			                tableIndex++;
		        		}
	        		
	                	// inflate the datefield
	    				button = (Button)inf.inflate(R.layout.form_datebutton_layout, null);
	                    
	                	// if init value for this record is NULL refer always to the actual date
	                    if (rec.getInitValue().equals(""))
	                    {
	           		  		// An empty init value shows today's date.
	           		  		Calendar date = Calendar.getInstance();
	                        // getDateInstance uses the default locale's medium style, so the
	                        // stored text depends on the device locale.
	                        button.setText(SimpleDateFormat.getDateInstance().format(date.getTime()));
	                    }
	                    else
	                    {
	                    	// A non-empty init value is shown as it is, without parsing.
	                    	button.setText(rec.getInitValue());
	                    }
	                    // changed by bundle
	                    if (fBundle.getString(rec.getDbColumnName()) != null)
	                    	button.setText(fBundle.getString(rec.getDbColumnName()));
	                    
	                    // and add it to the editview list
	            		rec.setView(button);
	        			
	        			// add a listener responsible for showing the user the date calender
	                    button.setOnClickListener(new Button.OnClickListener()
	                    {
	                        // Holds the clicked button so that the date listener created in
	                        // onClick can write the chosen date back into it.
	                        private Button b;

	    					public void onClick(View view) 
	    					{
	    						// The field is set before the dialog opens, because onDateSet uses
	    						// it after the user picks a date.
	    						b = (Button)view;
	    	                    // The picker starts at the date in the button text, when that text
	    	                    // parses.
	    	                    Calendar cal = new GregorianCalendar();
	    	               		try 
	    	               		{
	    							// The text is parsed with the same format used to write it, so
	    							// dates set here or in the default path parse back.
	    							Date date = SimpleDateFormat.getDateInstance().parse((String)b.getText());
	    	               		    cal.setTime(date);
	    						}
	    	               		catch (ParseException e) 
	    						{
	    	               		    // Text that does not parse, such as an init value in another
	    	               		    // format, makes the picker start at today.
	    	               		    cal = Calendar.getInstance();
	    						}
	            	        	// Calendar.MONTH and the picker's monthOfYear are both zero-based,
	            	        	// so they are passed through unchanged.
	            	        	DatePickerDialog dateDialog = new DatePickerDialog
	                        	(view.getContext(),
	                        		new DatePickerDialog.OnDateSetListener()
	                        	{
	                        		// The chosen date replaces the button text in the same locale
	                        		// format.
	                        		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	                        	    {
	                        			// Only the date fields are set, so the formatted text
	                        			// carries no time.
	                        			GregorianCalendar gcal 
					            			= new GregorianCalendar(year, monthOfYear, dayOfMonth);
	                        			b.setText(SimpleDateFormat.getDateInstance().format(gcal.getTime()));
	                        	    }
	                        	},  cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	                        
	                        	// The dialog only shows the date; nothing reaches fBundle until
	                        	// fillBundle reads the button text.
	                        	dateDialog.show();
	                    	}
	                    });   		
    					tableLayout.addView(button, tableIndex);
    	        		tableIndex++;
	            	
	                    break;
	                }
	                // The label and the check box share one relative layout, with the box at the
	                // right edge.
	                case DatabaseRecord.CHECKBOX:	// check box
	       		 	{
	        			new TableRow(this);
	        			
	        			// we prepare a relative layout
	                	RelativeLayout relLayout = new RelativeLayout(this);
	                	// The container fills the table width so that ALIGN_PARENT_RIGHT puts the
	                	// box at the right edge.
	                	relLayout.setLayoutParams(new ViewGroup.LayoutParams
	                			(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		        		
	            	  	// we prepare a check box
	            	  	checkBox = new CheckBox(this);
	            	  	// A fixed id so that the label's layout rules can point at the check box.
	            	  	checkBox.setId(1101);
	                	
	                	// and a textview with the description above
	                	LayoutInflater inf = getLayoutInflater();
	                	// Unlike other types, the check box label is always added, even when the
	                	// description is empty.
	                	textView = (TextView)inf.inflate(R.layout.form_text_layout, null);
	                	textView.setText(rec.getDescription());
	                	textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	                	
	                	RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams
	            			(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						// As with the scan button, the nonzero id simply means true for
						// ALIGN_PARENT_BOTTOM; LEFT_OF keeps the label clear of the box.
						rlparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, checkBox.getId());
						rlparams.addRule(RelativeLayout.LEFT_OF, checkBox.getId());
	                	relLayout.addView(textView, rlparams);
	                	
	                	RelativeLayout.LayoutParams rlparams2 = new RelativeLayout.LayoutParams
	            			(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	                	rlparams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	                	rlparams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	                	relLayout.addView(checkBox, rlparams2);
	                	
	                	// set init value for the checkbox
	                	if (rec.getIntInitValue() == 1)
	                		checkBox.setChecked(true);
	                	// changed by bundle
	                    if (fBundle.getString(rec.getDbColumnName()) != null)
	                    {
	                    	// A bundle value of "1" checks the box and any other value clears it,
	                    	// matching the "1" and "0" that fillBundle writes.
	                    	if (fBundle.getString(rec.getDbColumnName()).equals("1"))
	                    		checkBox.setChecked(true);
	                    	else
	                    		checkBox.setChecked(false);
	                    }
	                	
	                    // and add it to the editview list
	            		rec.setView(checkBox);
	                	
	                	// The container is added, but the check box itself is bound to the record.
	                	tableLayout.addView(relLayout, tableIndex);
	                	tableIndex++;
	                	break;
	       		 	}
	                // Java matches case labels by value, not by their order, so this default
	                // placed before the remaining cases only catches unlisted types.
	                default: 
	       		 	{
	       		 		// nothing to do
	       		 		break;
	       		 	}
	                // A heading is a styled label with a gray rule two pixels high under it; it
	                // binds no view and stores nothing.
	                case DatabaseRecord.HEADING:	// heading
	       		 	{
	        			LayoutInflater inf = getLayoutInflater();
	                	// The heading layout differs from the plain text layout used by TEXT
	                	// records.
	                	textView = (TextView)inf.inflate(R.layout.form_heading_layout, null);
	                	textView.setText(rec.getDescription());
	        		    tableLayout.addView(textView, tableIndex);
	        		    tableIndex++;
	        		    
	        		    // add bounded hairline after each heading
	        		    stroke = new View(this);
	        		    // Opaque light gray, alpha ff.
	        		    stroke.setBackgroundColor(0xffbfbfbf);
	        		    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams
	                	(ViewGroup.LayoutParams.FILL_PARENT, 2);	
	        		    stroke.setLayoutParams(lp);
	                	tableLayout.addView(stroke, tableIndex);
	        		    tableIndex++;
	       		 		break;
	       		 	}
	                case DatabaseRecord.TEXT:	// plain text
	       		 	{
	        			LayoutInflater inf = getLayoutInflater();
	                	textView = (TextView)inf.inflate(R.layout.form_text_layout, null);
	                	textView.setText(rec.getDescription());
	        		    tableLayout.addView(textView, tableIndex);
	        		    tableIndex++;
	       		 		break;
	       		 	}
	                // A separator is a single line one pixel high in opaque dark blue and binds no
	                // view.
	                case DatabaseRecord.SEPARATOR:	// hairline
	       		 	{
	        		    // The line takes its own table slot like any other widget.
	        		    View bounder = new View(this);
	        		    bounder.setBackgroundColor(0xff153b56);
	        		    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams
	            			(ViewGroup.LayoutParams.FILL_PARENT, 1);
	        		    bounder.setLayoutParams(lp);
	                	tableLayout.addView(bounder, tableIndex);
	        		    tableIndex++;
	       		 		break;
	       		 	}
	                // A time is held as button text in 24-hour HH:mm, independent of locale, and
	                // fillBundle stores that text.
	                case DatabaseRecord.TIME:	// time
	                {
	        			LayoutInflater inf = getLayoutInflater();
	        			
		        		// add a description if it is available
		        		if (!rec.getDescription().equals(""))
		        		{
			            	textView = (TextView)inf.inflate(R.layout.form_text_layout, null);
			            	textView.setText(rec.getDescription());
			            	textView.setGravity(Gravity.CENTER_VERTICAL);
			        		tableLayout.addView(textView, tableIndex);
			                tableIndex++;
		        		}
	        		
	                	// inflate the timefield
	    				button = (Button)inf.inflate(R.layout.form_datebutton_layout, null);
	                    
	                	// if init value for this record is NULL refer always to the current time
	                    if (rec.getInitValue().equals(""))
	                    {
	           		  		// An empty init value shows the current time.
	           		  		Calendar date = Calendar.getInstance();
	                        // For example, half past two in the afternoon is shown as 14:30.
	                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	                        String strDate = sdf.format(date.getTime());
	                        button.setText(strDate);
	                    }
	                    else	// all other cases
	                    {
	                    	button.setText(rec.getInitValue());
	                    }
	                    // changed by bundle
	                    if (fBundle.getString(rec.getDbColumnName()) != null)
	                    	button.setText(fBundle.getString(rec.getDbColumnName()));
	                    
	                    // and add it to the editview list
	            		rec.setView(button);
	        			
	        			// add a listener responsible for showing the user the time picker
	                    button.setOnClickListener(new Button.OnClickListener()
	                    {
	                        // Holds the clicked button so the time listener can write the chosen
	                        // time back into it.
	                        private Button b;

	    					public void onClick(View view) 
	    					{
	    						// The field is set before the dialog opens, because onTimeSet uses
	    						// it later.
	    						b = (Button)view;
	    	                    Calendar gcal = new GregorianCalendar();
	    	               		try 
	    	               		{
	    	               		    // Seconds are appended before parsing with the locale's
	    	               		    // default time format, so 14:30 is parsed as 14:30:00.
	    	               		    Date date = SimpleDateFormat.getTimeInstance().parse((String)b.getText() + ":00");
	    	               		    gcal.setTime(date);
	    						}
	    	               		catch (ParseException e) 
	    						{
	    	               		    // When parsing fails, the picker starts at the current time.
	    	               		    gcal = Calendar.getInstance();
	    						}
	            	        	// The last argument true opens the picker in 24-hour mode,
	            	        	// matching the HH:mm text.
	            	        	TimePickerDialog timeDialog = new TimePickerDialog
	                        	(view.getContext(),
	                        		new TimePickerDialog.OnTimeSetListener()
	                        	{
	                        		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
	                        	    {
	                        			// The fixed date only serves to format the hour and
	                        			// minute.
	                        			GregorianCalendar gcal 
					            			= new GregorianCalendar(2000,1,1,hourOfDay,minute,0);
	                        			// The result is written in the same HH:mm format as the
	                        			// initial text.
	                        			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	                        			String strDate = sdf.format(gcal.getTime());
	                        			b.setText(strDate);
	                        	    }
	                        	},  gcal.get(Calendar.HOUR_OF_DAY), gcal.get(Calendar.MINUTE), true);
	                        
	                        	timeDialog.show();
	                    	}
	                    });   		
    					tableLayout.addView(button, tableIndex);
    	        		tableIndex++;
	            	
	                    break;
	                }
	                // A signature record shows the saved image above a button that opens
	                // SignatureActivity. The image lives in the cache dir under a file name built
	                // from column name and description.
	                case DatabaseRecord.SIGNATURE:	// signature
	       		 	{
	        			LayoutInflater inf = getLayoutInflater();
	            	  	// Final so that the click listener can use it.
	            	  	final Button sigButton = (Button)inf.inflate(R.layout.form_button_layout, null);
	            	  	// The same name is computed again in fillBundle, so both sides find the
	            	  	// same file.
	            	  	final String sigFilename = FilesystemUtils.getSignatureFilename(rec.getDbColumnName(), rec.getDescription());
	            	  	
	        			// add signature palette
	                	ImageView sigView = new ImageView(this);
	                	// The image view takes only the size of its bitmap.
	                	ViewGroup.LayoutParams sparams = new ViewGroup.LayoutParams
	        				(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	                	sigView.setLayoutParams(sparams);
	                	sigView.setPadding(5, 10, 5, 0);
	                	// onActivityResult uses this tag to find the view when a new signature
	                	// comes back.
	                	sigView.setTag(sigFilename);
	                	tableLayout.addView(sigView, tableIndex);
	                	tableIndex++;

	                	// try to load saved signature
	                	File file = new File(getCacheDir(), sigFilename);
	  					// An earlier signature, for example one drawn before a rotation, is shown
	  					// right away.
	  					if (file.exists())
	  					{
	  						// set the signature picture to the image view
	  						Bitmap sigBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
	  						sigView.setImageBitmap(sigBitmap);
	  					}
	            	  	
	            	  	// The button shows the record's description, which is also sent as the
	            	  	// signature screen's title.
	            	  	sigButton.setText(rec.getDescription());
	            	  	// The signature activity gets the file name to write, and its result
	            	  	// arrives under SIGACTIVITY.
	            	  	sigButton.setOnClickListener(new Button.OnClickListener()
	    				{
	    					public void onClick(View view) 
	    					{
	    						Intent intent = new Intent();
	    	  	          		    intent.setClass(AutoFormActivity.this, SignatureActivity.class);
	    	  	          		    // The record is read inside the listener, so its description
	    	  	          		    // is looked up at click time.
	    	  	          		    intent.putExtra("TitleName", rec.getDescription());
	    	  	          		    intent.putExtra("SigFilename", sigFilename);
	    	  	         		    startActivityForResult(intent, SIGACTIVITY);
	    					}
	    				});
	            	  	tableLayout.addView(sigButton, tableIndex);
	            	  	tableIndex++;
	            	  	break;
	       		 	}
	                // A rating record always gets a label; the bar itself is only created when the
	                // record asks for at least one star.
	                case DatabaseRecord.RATINGBAR:	// rating bar
	       		 	{
	    		        // The label is added even when the description is empty.
	    		        LayoutInflater inf = getLayoutInflater();
	    		        textView = (TextView)inf.inflate(R.layout.form_text_layout, null);
	                    textView.setText(rec.getDescription());
	                    tableLayout.addView(textView, tableIndex);
	                    tableIndex++;
	                    
		        		// With zero stars no bar is added and no view is bound for this record.
		        		if (rec.getNumberOfStars() > 0)
		        		{
		        			LinearLayout linearLayout = new LinearLayout(this);
			            	ViewGroup.LayoutParams vparams = new ViewGroup.LayoutParams
			        				(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			            	linearLayout.setLayoutParams(vparams);
		        			
		        			// More than five stars use the small bar layout, so long scales still
		        			// fit the width.
		        			if (rec.getNumberOfStars() > 5)
		        				ratingBar = (RatingBar)inf.inflate(R.layout.form_ratingbarsmall_layout, null);
	    		        	else
	    		        		ratingBar = (RatingBar)inf.inflate(R.layout.form_ratingbar_layout, null);
	    			        
	    			        // Step size 1 allows whole stars only.
	    			        ratingBar.setNumStars(rec.getNumberOfStars());
	    					ratingBar.setStepSize(1);
	    					// An init value of 0 leaves the bar at its default rating.
	    					if (rec.getFloatInitValue() != 0)
	    						ratingBar.setRating(rec.getFloatInitValue());
	    					// changed by bundle
	    					if (fBundle.getString(rec.getDbColumnName()) != null)
	    	                {
	    						// fillBundle stores ratings as float text such as "3.0", which
	    						// parseFloat reads back.
	    						try
	    						{
	    							// Text that is not a number leaves the bar at its init value.
	    							float rating = Float.parseFloat(fBundle.getString(rec.getDbColumnName()));
	    							ratingBar.setRating(rating);
	    						}
	    						catch (NumberFormatException e)
	    						{
	    							// nothing to do ...
	    						}
	    	                }
	    			        
	    			        // and add it to the editview list
	    			        rec.setView(ratingBar);
	    			        
	    			        linearLayout.addView(ratingBar);
	    			        
	            			tableLayout.addView(linearLayout, tableIndex);
	                    	tableIndex++;
		        		}
		        		break;
	       		 	}
	                // A selection list is filled from the record's item list; the bundle stores
	                // the selected item's text, not its position.
	                case DatabaseRecord.SPINNER:	// selection list
	       		 	{
	    				ArrayList<String> valueList;
	    				ArrayAdapter<CharSequence> spinnerAdapter;
	    				LayoutInflater inf = getLayoutInflater();
	                	
	        			// add a description if it is available
	        			if (!rec.getDescription().equals(""))
	        			{
		                	textView = (TextView)inf.inflate(R.layout.form_text_layout, null);
		                	textView.setText(rec.getDescription());
		                	tableLayout.addView(textView, tableIndex);
		                	tableIndex++;
	        			}
	            	  	
	        			// inflate spinner and prepare adapter
	            	  	spinner = (Spinner)inf.inflate(R.layout.form_spinner_layout, null);
	    				// Items are added one at a time in list order, so adapter positions match
	    				// getItemList indexes, which fillBundle relies on.
	    				spinnerAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
	    				
	    				// The list drives both the adapter and, in fillBundle, the conversion of
	    				// position back to text.
	    				valueList = rec.getItemList();
	    				for(int j=0; j<valueList.size(); j++)
	    					spinnerAdapter.add(valueList.get(j));
	    				spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    				spinner.setPrompt(rec.getDescription());
	    				spinner.setAdapter(spinnerAdapter);
	    				// The init value is an item index and is applied only when it lies within
	    				// the list; for example, 5 in a three-item list is ignored.
	    				int pos = rec.getIntInitValue();
	    				if (pos >= 0 && pos < spinnerAdapter.getCount())
	    					spinner.setSelection(pos);
	    				// changed by bundle
	    				if (fBundle.getString(rec.getDbColumnName()) != null)
	    					spinner.setSelection(spinnerAdapter.getPosition(fBundle.getString(rec.getDbColumnName())));
	            	  	// The bundle value is text, so getPosition looks it up among the adapter's
	            	  	// items.
	            	  	rec.setView(spinner);
	            	  	
	            	  	tableLayout.addView(spinner, tableIndex);
	                	tableIndex++;
	            	  	break;
	       		 	}
	                // A currency field keeps its text formatted as an amount in the default
	                // locale, with each typed digit entering from the right as cents.
	                case DatabaseRecord.EDITMONEY:	// currency
	       		 	{
	        			LayoutInflater inf = getLayoutInflater();

		        		// add a description if it is available
		        		if (!rec.getDescription().equals(""))
		        		{
			        		textView = (TextView)inf.inflate(R.layout.form_text_layout, null);
			        		textView.setText(rec.getDescription());
			                tableLayout.addView(textView, tableIndex);
			                tableIndex++;
		        		}
	        		
		                // prepare the inflater for the edittext
		        		final EditText currencyEditText = (EditText)inf.inflate(R.layout.form_edittext_layout, null);
		                // The phone class brings up a digit keypad without restricting what the
		                // field accepts.
		                currencyEditText.setRawInputType(android.text.InputType.TYPE_CLASS_PHONE);
		        		// Handles a delete key press by dropping the last digit and reformatting.
		        		currencyEditText.setOnKeyListener(new View.OnKeyListener() 
		        		{
		    	            public boolean onKey(View view, int keyCode, KeyEvent event)
		    	            {
		    	                 // Only the key-down event of delete is handled; all other keys go
		    	                 // on to the editor.
		    	                 if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN)
		    	                {
		    	                	 // The text before deletion, still in currency format.
		    	                	 String newVal = currencyEditText.getText().toString();
		    	                	 // A character class of the currency symbol's characters,
		    	                	 // comma, period and whitespace.
		    	                	 String replaceable = String.format("[%s,.\\s]", NumberFormat.getCurrencyInstance().getCurrency().getSymbol());
		    	                	 // Stripping these leaves only the digits, for example 1.23 in
		    	                	 // dollars becomes 123.
		    	                	 String cleanString = newVal.replaceAll(replaceable, "");
		    	                	 // On a press of the delete key the last remaining digit is
		    	                	 // dropped and the amount is reformatted, so 1.23 turns into
		    	                	 // 12 cents, shown as 0.12. The press is consumed, so the
		    	                	 // editor does not delete a second digit.
		    	                	 cleanString = cleanString.substring(0, cleanString.length()-1);
		    	                	 // Parsing can fail if the text holds other characters; the
		    	                	 // field then stays as it is.
		    	                	 try
		    	                	 {
		    	                		 // The digits are read as cents: setScale(2) keeps two
		    	                		 // decimals, and dividing by 100 with that scale turns 12
		    	                		 // into 0.12.
		    	                		 BigDecimal parsed = new BigDecimal(cleanString).setScale(2, BigDecimal.ROUND_FLOOR).divide(new BigDecimal(100), BigDecimal.ROUND_FLOOR);
		    	                		 String formated = NumberFormat.getCurrencyInstance().format(parsed);
		    	                		 currencyEditText.setText(formated);
		    	                		 currencyEditText.setSelection(formated.length());
		    	                	 } 
		    	                	 catch (NumberFormatException nfe)
		    	                	 {
		    	                		// ignore
		    	                	 }
		    	                    // Returning true consumes the key event, so the editor does
		    	                    // not delete as well.
		    	                    return true;
		    	                }     
		    	                // Other keys are not consumed.
		    	                return false;
		    	            }
		    	        });
		        		// Reformats after every text change, including the setText calls below for
		        		// the init value and the bundle value.
		        		currencyEditText.addTextChangedListener(new TextWatcher()
						{
							// The last formatted text, used to tell a user edit from this
							// watcher's own setText.
							private String current = "";
					  
							public void afterTextChanged(Editable s)
							{
								// The comparison skips text that is already formatted, such as
								// when a value is restored.
								if(!s.toString().equals(current))
								{
									// Removing the watcher before setText and adding it back
									// afterwards keeps the change from calling this method again.
									currencyEditText.removeTextChangedListener(this);	//avoid StackOverflowError
									String formated = current;
									String newVal = s.toString();
									// Same stripping as on delete. For example, typing 3 after
									// $0.05 gives $0.053, which becomes 0053.
									String replaceable = String.format("[%s,.\\s]", NumberFormat.getCurrencyInstance().getCurrency().getSymbol());
									String cleanString = newVal.replaceAll(replaceable, "");
									try
									{
										// 0053 is read as 53 cents and shown as $0.53. A formatted
										// value of $12.50 becomes 1250 and comes back unchanged,
										// so saved amounts survive a rebuild.
										BigDecimal parsed = new BigDecimal(cleanString).setScale(2, BigDecimal.ROUND_FLOOR).divide(new BigDecimal(100), BigDecimal.ROUND_FLOOR);
										formated = NumberFormat.getCurrencyInstance().format(parsed);
										current = formated;
									}
									catch (NumberFormatException nfe)
									{
										// ignore
									}
									// When parsing fails, formated still holds the last good text,
									// so the invalid input is replaced by it.
									currencyEditText.setText(formated);
									currencyEditText.setSelection(formated.length());
									// The cursor was already moved to the end; now the watcher is
									// active again for the next edit.
									currencyEditText.addTextChangedListener(this);
								}
							}
					  
							public void beforeTextChanged(CharSequence s, int start, int count, int after)
							{
							}
							
					  
							public void onTextChanged(CharSequence s, int start, int before, int count)
							{
							}
						});
		                // An empty init value shows zero formatted in the default currency. A
		                // non-empty one passes through the watcher, so plain digits are read as
		                // cents.
		                if (rec.getInitValue().equals(""))
		                	currencyEditText.setText(NumberFormat.getCurrencyInstance().format(0));
		                else
		                	currencyEditText.setText(rec.getInitValue());
		                // changed by bundle
	                    if (fBundle.getString(rec.getDbColumnName()) != null)
	                    	currencyEditText.setText(fBundle.getString(rec.getDbColumnName()));
	                
		        		// The currency EditText is bound directly, and fillBundle stores its
		        		// formatted text.
		        		rec.setView(currencyEditText);
		                
		            	// and add the edittext to the table
		    			tableLayout.addView(currencyEditText, tableIndex);
		        		tableIndex++;
	                	
	                	break;
	       		 	}
            }
        }		
	}

	/**
	 * The scroll is posted so it runs after the new form has been laid out; scrolling before
	 * layout would have no content height to scroll.
	 */
	private void enableScrolling(final int scroll)
    {
    	// enable the scrollview for scrolling the entire form
    	fScrollView = (ScrollView)findViewById(R.id.ScrollView01);
    	// The ScrollView is also kept in a field because onSaveInstanceState reads its offset.
    	fScrollView.post(new Runnable() 
    	{
    	    @Override
    	    public void run() 
    	    {
    	        // The view is first moved to the top and then to the saved offset, which is 0 on a
    	        // first start.
    	        fScrollView.fullScroll(ScrollView.FOCUS_UP);
    	        // The runnable captures the offset from onCreate.
    	        fScrollView.scrollTo(0, scroll);
    	    }
    	});
    }
    
    /**
     * The gallery shows an add item followed by thumbnails of the selected images. A tap on any
     * item opens GalleryActivity to change the selection.
     */
    private void initGallery()
    {
	    /** Ask for the reference to the Gallery object. */
	    Gallery g = (Gallery) findViewById(R.id.form_gallery);
	    /** Set the adapter to our custom adapter (below). */
	    g.setAdapter(new ImageAdapter(this));
	    
	    /** Set an OnItemClickListener for the gallery. */
	    g.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
	    	// Position and id are ignored: the add item and the thumbnails all open the same
	    	// selection screen.
	    	public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	    	{
				// The current selection and list context are passed on; the new selection comes
				// back under GALLERYACTIVITY.
				Intent intent = new Intent();
		        intent.setClass(v.getContext(), GalleryActivity.class);
		        intent.putExtra("ListRef", fListRef);
		        intent.putExtra("ListPatientNumber", fListPatientNumber);
		        intent.putExtra("CalledFromForm", true);
		        // The list may be null when no images were selected yet.
		        intent.putExtra("SelectedImages", fSelectedImages);
		        startActivityForResult(intent, GALLERYACTIVITY);
	    	}
	    });
    }
    
    /**
     * Save runs only after fillBundle has accepted every field. A new entry is inserted and the
     * form always closes; an existing entry is updated and the form closes only on success.
     */
    private void initSaveButton()
    {
    	ImageButton saveButton;
        saveButton = (ImageButton) this.findViewById(R.id.bt_save);
    	// The save button exists in both form layouts used by onCreate.
    	saveButton.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View view) 
			{
		        // The click view is passed so that fillBundle can show its dialogs; on false a
		        // dialog is already showing and nothing is saved.
		        if (fillBundle(view, true) == true)
		        {
		        	// if a new dataform should be created
		        	if (!fOverwrite)
		        	{
		        		// The wound coordinates are truncated to int for the insert, for example
		        		// 12.7 is stored as 12.
		        		long ret = DatabaseUtils.saveFormFromBundle(fDbHelper, getResources(), 
						        		fTableName, fXmlResource, fListRef, fPatientId, 0, fBundle, fSelectedImages, (int)fWoundX, (int)fWoundY);
						// A return value of -1 means the insert failed; only then does the caller
						// get no RESULT_OK.
						if (ret != -1)	// formular succesfull saved
						{
							setResult(Activity.RESULT_OK);
						}
				        // The form closes even after a failed insert, without a result code set
				        // here.
				        finish();
		        	}
		        	else	// update the formular with new values
		        	{
		        		// The update uses the list reference and the cache dir and does not pass
		        		// the image selection or wound coordinates.
		        		boolean ret = DatabaseUtils.updateListFormFromBundle(fDbHelper, getResources(), 
		        				fTableName, fListRef, fBundle, getCacheDir());
					    // A failed update keeps the form open with the user's entries.
					    if (ret)
					    {
					        setResult(Activity.RESULT_OK);
					        finish();
					    }
		        	}
		        }		
			}
		});
    }
    
    // fills the bundle and does some error-handling 
    private boolean fillBundle(View view, boolean checkForFinished)
    {	
    	// Reads each bound widget into fBundle as text under its column name and returns false
    	// when a required field is empty or, for a new entry, the patient number already exists.
    	// Records with an empty column name are skipped. With checkForFinished true, the first
    	// failing record shows a dialog and ends the loop, so later records are not read; view
    	// must then be non-null.
    	boolean isFinished = true;
    	// Set only by the duplicate check on a new entry's NUMMER field.
    	boolean sameNumber = false;
    	
        // iterate through the form elements
    	for(int i=0; i<fParser.countRecords(); i++)
        {
        	// get database record object
        	DatabaseRecord rec = fParser.getRecord(i);
        	
        	// put value of record into bundle
        	if (!rec.getDbColumnName().equals(""))
        	{
        		// Every value goes into the bundle as a string under this name, whatever its type.
        		String columnName = rec.getDbColumnName();
	        	// Each case casts getView() to the class buildForm stored for the same type.
	        	switch(rec.getType()) 
	        	{
		        	 case DatabaseRecord.EDITTEXT:
		        	 {
		        		 // The text is taken as typed, with no trimming, so a blank of spaces
		        		 // counts as filled.
		        		 String s = 
		        			 ((EditText)rec.getView()).getText().toString();
		                 if (s.equals(""))
		                 {
		                 	// An empty text with DB_STRING_NOT_NULL is left out of fBundle and blocks
		                 	// saving; for other db types an empty string is stored.
		                 	if (rec.getDbType() == DatabaseRecord.DB_STRING_NOT_NULL)
		                 	{
		                 		isFinished = false;
		                 		break;
		                 	}
		                 	else
		                 	{
		                 		fBundle.putString(columnName, s);
		                 		break;
		                 	}
		                 }
		                 else
		                 {
		                 	fBundle.putString(columnName, s);
		                 	break;
		                 }
		        	}
		            // Number fields store their digits as text; NUMMER in a new entry is also
		            // checked against existing patients.
		            case DatabaseRecord.EDITTEXTNUM:
		            {	
		            	String s = 
		        			 ((EditText)rec.getView()).getText().toString();
		            	
		                 // An empty number blocks saving for any of the three NOT NULL types.
		                 if (s.equals(""))
		                 {
		                 	// For number fields, an empty value blocks saving when the db type is
		                 	// DB_STRING_NOT_NULL, DB_INT_NOT_NULL or DB_REAL_NOT_NULL.
		                 	if (rec.getDbType() == DatabaseRecord.DB_STRING_NOT_NULL ||
		                 		rec.getDbType() == DatabaseRecord.DB_INT_NOT_NULL ||
		                 		rec.getDbType() == DatabaseRecord.DB_REAL_NOT_NULL)
		                 	{
		                 		isFinished = false;
		                 		break;
		                 	}
		                 	else
		                 	{
		                 		fBundle.putString(columnName, s);
		                 		break;
		                 	}
		                 }
		                 
		                 // only for checking if the patient's number already exists
                         if (checkForFinished)
                         	if (columnName.equals("NUMMER") && !fOverwrite)
                         	{
                         		// check the table if the patient number already exists
								SQLiteDatabase sql = fDbHelper.getReadableDatabase();
				   		    	// The number is passed as a query argument rather than built into
				   		    	// the selection.
				   		    	Cursor cursor = sql.query("ObjectPatient", new String[]{"_id"}, 
				   		    			"NUMMER = ?", new String[]{s}, null, null, null);
														
				   		    	// A match blocks saving and leaves NUMMER out of the bundle.
				   		    	if (cursor.getCount() > 0)
				   		    	{
				   		    		sameNumber = true;
				   		    		isFinished = false;
				   		    	}
                         		else
                         			fBundle.putString(columnName, s);
                         		
                         		// close cursor if still open
                         		if (cursor != null && ! cursor.isClosed())
                         			cursor.close();
                         		
                         		// Ends the case so the generic put below does not store a
                         		// duplicate number.
                         		break;
                         	}
                         
		                 // Reached when no check applies: during state saving or in overwrite
		                 // mode.
		                 fBundle.putString(columnName, s);
		                 break;
		            }
		            // The selected item's text is stored, which buildForm maps back to a position.
		            case DatabaseRecord.SPINNER:
		            {	
			            // The spinner reports -1 when nothing is selected.
			            int pos = ((Spinner)rec.getView()).getSelectedItemPosition();
			            // For a valid position, adapter and item list share the same order, so the
			            // list index gives the shown text.
			            if (pos != -1)
			            {
			            	ArrayList<String> list = rec.getItemList();
			            	fBundle.putString(columnName, list.get(pos));
			            }
			             else
			            	fBundle.putString(columnName, "");
		            	break;
		            }
		            // The date is stored in the locale format shown on the button, not converted.
		            case DatabaseRecord.DATE:
		            {
		    	       	String date = 
		    	       		((Button)rec.getView()).getText().toString();
	    	       		fBundle.putString(columnName, date);
		    	       	break;
		            }
		            // The time is stored as HH:mm text from the button.
		            case DatabaseRecord.TIME:
		            {
		    	       	String time = 
		    	       		((Button)rec.getView()).getText().toString();
	    	       		fBundle.putString(columnName, time);
		    	       	break;
		            }
		            // Types with no case here, like those with no view in buildForm, are not
		            // stored.
		            default:
		            {
		            	// there's nothing to be done
		            	break;
		            }
		            case DatabaseRecord.HEADING:
		            {
		            	// there's nothing to be done,
		            	// because this database record is just a fill-in placer
		            	break;
		            }
		            case DatabaseRecord.TEXT:
		            {
		            	// there's nothing to be done,
		            	// because this database record is just a fill-in placer
		            	break;
		            }
		            case DatabaseRecord.SEPARATOR:
		            {
		            	// there's nothing to be done,
		            	// because this database record is just a fill-in placer
		            	break;
		            }	            
		            // The check box state is stored as "1" or "0", which buildForm reads back.
		            case DatabaseRecord.CHECKBOX:
		            {	
		            	// get the value out of the checkbox
		            	boolean b = ((CheckBox)rec.getView()).isChecked();
		            	// attention: booleans needs to be converted to int
		            	if (b == true)
		            		fBundle.putString(columnName, "1");
		            	else
		            	{
		            		// An unchecked box blocks saving when its type is DB_INT_NOT_NULL, so
		            		// such a box must be checked.
		            		if (rec.getDbType() == DatabaseRecord.DB_INT_NOT_NULL)
                    		{
                    			isFinished = false;
                    			break;
                    		}
		            		else
		            			fBundle.putString(columnName, "0");
		            	}
		                break;
		            }
		            // The signature file name is rebuilt from the same two parts buildForm used.
		            case DatabaseRecord.SIGNATURE:
		            {
		            	// file name
        				// the columnName here stands for conform filename
        				String filename = FilesystemUtils.getSignatureFilename
        							(rec.getDbColumnName(), rec.getDescription());
		            	// surf through the storage to get the signature
			  			File file = new File(getCacheDir(), filename);	
			  			// The full path is stored, not the bare file name. A missing file stores
			  			// an empty string and, with DB_BLOB_NOT_NULL, also blocks saving.
			  			if (file.exists())
			  				fBundle.putString(columnName, file.getPath());
			  			else
			  			{
			  				fBundle.putString(columnName, "");
			  				if (rec.getDbType() == DatabaseRecord.DB_BLOB_NOT_NULL)
	    					{
	    						isFinished = false;
	    						break;
	    					}
			  			}
			  			break;
		            }
		            case DatabaseRecord.RATINGBAR:
		           	{
		           		// Ratings are float values even with step 1, so three stars are stored as
		           		// "3.0".
		           		float stars = ((RatingBar)rec.getView()).getRating();
	    	       		// A rating record with zero stars has no bound view, so this cast assumes
	    	       		// at least one star.
	    	       		fBundle.putString(columnName, String.valueOf(stars));
		           		break;
		           	}
		            // Amounts are stored formatted, such as $12.50.
		            case DatabaseRecord.EDITMONEY:
		            {
		            	String amount = 
			       			((EditText)rec.getView()).getText().toString();
		            	// An empty amount blocks saving only for DB_INT_NOT_NULL; otherwise the
		            	// formatted text, currency symbol included, is stored as it is.
		            	if (amount.equals("") && rec.getDbType() == DatabaseRecord.DB_INT_NOT_NULL)
		            	{
		            		isFinished = false;
		            		break;
		            	}
		                fBundle.putString(columnName, amount);
		            	break;
		            }
	            }
	        	
	            // show some dialogs
	            if (checkForFinished)
	            {
	            	// The duplicate message is checked first, so a duplicate number gets its own
	            	// text instead of the general save message.
	            	if (sameNumber)
                	{
						// The dialog names the description of the record that failed.
						AlertDialog alertDialog = new AlertDialog.Builder(view.getContext()).create();
						alertDialog.setTitle(view.getContext().getString(R.string.alert_title));
						String s = view.getContext().getString(R.string.alert_same_number) + "\n" + rec.getDescription();
						alertDialog.setMessage(s);
						alertDialog.setButton(view.getContext().getString(R.string.alert_button),
							new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									// nothing to do but closing the dialog
									dialog.cancel();
								}
						});
						alertDialog.show();
						// This break leaves the record loop, so records after the duplicate are
						// not stored.
						break;	// after the first error, it's not necessary to continue
                	}
	            	
	            	// isFinished stays false once set, so this fires on the first record that
	            	// failed.
	            	if (!isFinished)
	            	{
						AlertDialog alertDialog = new AlertDialog.Builder(view.getContext()).create();
						alertDialog.setTitle(view.getContext().getString(R.string.alert_title));
						String s = view.getContext().getString(R.string.alert_save) + "\n" + rec.getDescription();
						alertDialog.setMessage(s);
						alertDialog.setButton(view.getContext().getString(R.string.alert_button),
							new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									// nothing to do but closing the dialog
									dialog.cancel();
								}
						});
						alertDialog.show();
						// This break also leaves the record loop, and fillBundle returns false.
						break;	// after the first error, it's not necessary to continue
	            	}
	            }
            }
        }
        
        // With checkForFinished false the loop runs to the end, and any required fields left empty
        // are simply missing from the bundle.
        return isFinished;
    }	
	
    /**
     * Adapter for the form gallery: position 0 is the add item and positions 1 to n show
     * thumbnails of fSelectedImages in order. For example, three selected images give four items.
     */
    private class ImageAdapter extends BaseAdapter
    {
        /**
         * Background resource taken from the GalleryTheme styled attributes and set on each item
         * view.
         */
        int GalItemBg;
        private Context mContext;

        /**
         * Needs the outer activity for obtainStyledAttributes and for reading fSelectedImages.
         */
        public ImageAdapter(Context c) 
        {
            mContext = c;
            TypedArray typArray = 
            	obtainStyledAttributes(R.styleable.GalleryTheme);
            // Index 0 of the styled array; when the attribute is missing the resource id is 0.
            GalItemBg = typArray.getResourceId(0, 0);
            typArray.recycle();    
        }

        /**
         * The extra item is the add button at position 0.
         */
        public int getCount() 
        {
        	if (fSelectedImages != null)
        		return (fSelectedImages.size() + 1); // increased (+1) for the add-image-Button
        	else
        		return 1;
        }

        /**
         * The position serves as both item and id; no data object is kept.
         */
        public Object getItem(int position) 
        {
            return position;
        }

        public long getItemId(int position) 
        {
            return position;
        }

        /**
         * A new ImageView is set up only when no view is passed in for reuse; a reused view is
         * returned as it is.
         */
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            ImageView i;
            // Content is chosen only for new views, by position.
            if (convertView == null)
            {
                i = new ImageView(mContext);
                // Each item is a fixed 250 by 200 pixels, and the image is stretched to fit.
                i.setLayoutParams(new Gallery.LayoutParams(250, 200));
                i.setScaleType(ImageView.ScaleType.FIT_XY);
                i.setBackgroundResource(GalItemBg);
                // if position is 0, the add-item-button should be placed there
                if (position == 0)
                {
                	// The add item always comes first, so image positions are shifted by one.
                	i.setImageResource(R.drawable.add_image_from_gallery);
                }
                else	// add an normal item
                {
			  		if (fSelectedImages != null)
			  		{
				  		if (position <= fSelectedImages.size())
				  		{
							// extract bitmap from database and set it into the widget
							SQLiteDatabase sql = fDbHelper.getReadableDatabase();
							// Position 1 shows the first selected id, so the index is position
							// minus one.
							long id = fSelectedImages.get(position - 1);
							Cursor cursor = sql.query("ObjectImages", new String[]{"THUMBNAIL"}, "_id = " + id, null, null, null, null);				
							if (cursor.moveToFirst()) 
							{
								// The THUMBNAIL blob is decoded; the full image is not loaded.
								Bitmap bm = 
									BitmapFactory.decodeByteArray(cursor.getBlob(0), 0, cursor.getBlob(0).length);
								i.setImageBitmap(bm);
							}
							
							if (cursor != null && ! cursor.isClosed())
				            	cursor.close();
				  		}
			  		}
                }
            }
            else
                i = (ImageView) convertView;
                
            // When the row is not found, the view keeps only its background.
            return i;

        }

    }          
}
