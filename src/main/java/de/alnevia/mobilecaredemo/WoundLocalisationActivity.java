/*
 * Hosts the body-map screen: a WoundLocalisationView showing the body image, plus an EditText that
 * the view fills with the region name of each tap. The marker position and text survive recreation
 * through the instance-state bundle, stored in the view's 375 x 410 reference coordinates rather
 * than screen pixels. On save it checks the text and the position, then hands both back to its
 * caller as a RESULT_OK intent and finishes.
 */
package de.alnevia.mobilecaredemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class WoundLocalisationActivity extends Activity {
    private static final String POSITION_X = "PositionX";
    private static final String POSITION_Y = "PositionY";
    private static final String WOUNDTEXT = "WoundText";
    EditText fWoundDescription;
    WoundLocalisationView fWoundView;

    float tx, ty;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wound_localisation);
        
        fWoundView = (WoundLocalisationView) findViewById(R.id.image_view);

        fWoundView.setImageResource(R.drawable.body);
        fWoundDescription = (EditText) findViewById(R.id.wound_local_edittext);
        // Must come after both lookups; the view writes region names into this field on each tap
        // and skips that while it is null.
        fWoundView.setEditText(fWoundDescription);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Debug.e(" x" + fWoundView.getNormalizedX(), getClass());
    	// Normalized values are saved so the marker lands on the same body spot after recreation,
    	// even with a different view size.
    	outState.putFloat(POSITION_X, fWoundView.getNormalizedX());
        outState.putFloat(POSITION_Y, fWoundView.getNormalizedY());
        outState.putString(WOUNDTEXT, fWoundDescription.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            float x = savedInstanceState.getFloat(POSITION_X);
            float y = savedInstanceState.getFloat(POSITION_Y);
            String t = savedInstanceState.getString(WOUNDTEXT);
            // If the view has no size yet, these setters compute a pixel position of 0;
            // onSizeChanged then places the marker from the stored normalized values.
            fWoundView.setNormalizedX(x);
            fWoundView.setNormalizedY(y);
            fWoundDescription.setText(t);
        }
    }
    

    
    /**
     * Calls finish() without setResult, so the caller receives RESULT_CANCELED.
     */
    public void onBackClick(View view) {          
    	finish();
    }
    
    /**
     * Checks run in order: an empty description is reported before a missing position. With no tap
     * and no typed text (marker still at -100, normalized value negative), the description alert
     * comes first.
     */
    public void onSaveClick(View view) {
    	
    	// Werte abholen
    	String description = fWoundDescription.getText().toString();
    	float x = fWoundView.getNormalizedX();
    	float y = fWoundView.getNormalizedY();
    	
    	// Check woundlocal
    	if(description.equals("")) {
    		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        	alertDialog.setTitle(getString(R.string.alert_title));
        	alertDialog.setMessage(getString(R.string.alert_save) + "\n" + getString(R.string.woundlocal_description));
        	alertDialog.setButton(getString(R.string.alert_button),
        		new DialogInterface.OnClickListener() {
           			public void onClick(DialogInterface dialog, int which) {
           				// Only closes the dialog; the activity stays open so the entry can be
           				// corrected.
           				dialog.cancel();
           			}
        		});
        	alertDialog.show();
    	}
    	// Check XY
    	else if(x < 0 || y < 0) {
    		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        	alertDialog.setTitle(getString(R.string.alert_title));
        	alertDialog.setMessage(getString(R.string.woundlocal_xy_error));
        	alertDialog.setButton(getString(R.string.alert_button),
        		new DialogInterface.OnClickListener() {
           			public void onClick(DialogInterface dialog, int which) {
           				dialog.cancel();
           			}
        		});
        	alertDialog.show();
    	}
    	// Save
    	else {
    		// Zurückgeben
    		Intent i = new Intent();
    		// The caller reads these three extras; X and Y are in reference-image coordinates, not
    		// view pixels.
    		i.putExtra("WoundLocal", description);
    		i.putExtra("WoundLocalX", x);
    		i.putExtra("WoundLocalY", y);
    		Debug.e(" x " + x + " y " + y, getClass());
    		
    		// Activity beenden
    		setResult(Activity.RESULT_OK, i);
    		finish();
    	}
    
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false stops the search key from opening search on this screen.
        return false;
    }
}
