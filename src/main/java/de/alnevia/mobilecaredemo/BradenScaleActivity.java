/*
 * Shows six spinners, each bound to one sub-score of a BradenScale held in a static field. Each
 * selection writes its score back to that object and refreshes the title with the running sum. The
 * save button returns the sum as the int extra "BradenScale" with RESULT_OK. Spinner positions map
 * inversely to scores: position 0 is the highest score, so a four-item spinner at position p
 * stores 4-p and friction stores 3-p.
 */
package de.alnevia.mobilecaredemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

public class BradenScaleActivity extends Activity {
	 
    private Spinner spSensoryPerception_, spMoisture_, spActivity_, spMobility_, spNutrition_, spFriction_;
    private ImageButton buttonSave_;
 
    /**
     * A new array is made for each spinner, because each ArrayAdapter is built on the array it was
     * given; overwriting the previous array's entries would change that spinner's items.
     */
    private String[] arraySpinnerItems_;
    
    /**
     * Static, so it is shared by all instances and read by getResult; each initGUI call replaces
     * it with a fresh default instance, which drops earlier selections.
     */
    private static BradenScale bs_ = null;
    
    private TextView tv_ = null;
    
    /**
     * Title prefix built at the end of initGUI; onItemSelected appends the current sum to it.
     */
    private String bsText; 
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.bradenscale);
    	
    	initGUI();
    }
    
    public void initGUI() {
    	bs_ = new BradenScale();
    	
    	ArrayAdapter adapter;
    	
    	// Item order matters: the item at index p stands for score 4-p, so index 0 is score 4.
    	arraySpinnerItems_ = new String[4];
    	arraySpinnerItems_[0] = getString(R.string.sp_sensoryPerception00);
    	arraySpinnerItems_[1] = getString(R.string.sp_sensoryPerception01);
    	arraySpinnerItems_[2] = getString(R.string.sp_sensoryPerception02);
    	arraySpinnerItems_[3] = getString(R.string.sp_sensoryPerception03);
    	spSensoryPerception_ = (Spinner) findViewById(R.id.sp_sensoryPerception);
        adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item, arraySpinnerItems_);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSensoryPerception_.setAdapter(adapter);
        // With the default score 4, this selects position 4-4 = 0.
        spSensoryPerception_.setSelection(4-bs_.getSensoryPerception());
        spSensoryPerception_.getSelectedItemPosition();
        spSensoryPerception_.setOnItemSelectedListener(new SpinnerOnItemSelectedListener());
        
        arraySpinnerItems_ = new String[4];
    	arraySpinnerItems_[0] = getString(R.string.sp_moisture00);
    	arraySpinnerItems_[1] = getString(R.string.sp_moisture01);
    	arraySpinnerItems_[2] = getString(R.string.sp_moisture02);
    	arraySpinnerItems_[3] = getString(R.string.sp_moisture03);
    	spMoisture_ = (Spinner) findViewById(R.id.sp_moisture);
        adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item, arraySpinnerItems_);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spMoisture_.setAdapter(adapter);
        spMoisture_.setSelection(4-bs_.getMoisture());
        spMoisture_.setOnItemSelectedListener(new SpinnerOnItemSelectedListener());
        
        arraySpinnerItems_ = new String[4];
    	arraySpinnerItems_[0] = getString(R.string.sp_activity00);
    	arraySpinnerItems_[1] = getString(R.string.sp_activity01);
    	arraySpinnerItems_[2] = getString(R.string.sp_activity02);
    	arraySpinnerItems_[3] = getString(R.string.sp_activity03);
        spActivity_ = (Spinner) findViewById(R.id.sp_activity);
        adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item, arraySpinnerItems_);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spActivity_.setAdapter(adapter);
        spActivity_.setSelection(4-bs_.getActivity());
        spActivity_.setOnItemSelectedListener(new SpinnerOnItemSelectedListener());
        
        arraySpinnerItems_ = new String[4];
    	arraySpinnerItems_[0] = getString(R.string.sp_mobility00);
    	arraySpinnerItems_[1] = getString(R.string.sp_mobility01);
    	arraySpinnerItems_[2] = getString(R.string.sp_mobility02);
    	arraySpinnerItems_[3] = getString(R.string.sp_mobility03);
        spMobility_ = (Spinner) findViewById(R.id.sp_mobility);
        adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item, arraySpinnerItems_);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spMobility_.setAdapter(adapter);
        spMobility_.setSelection(4-bs_.getMobility());
        spMobility_.setOnItemSelectedListener(new SpinnerOnItemSelectedListener());
    	
        arraySpinnerItems_ = new String[4];
    	arraySpinnerItems_[0] = getString(R.string.sp_nutrition00);
    	arraySpinnerItems_[1] = getString(R.string.sp_nutrition01);
    	arraySpinnerItems_[2] = getString(R.string.sp_nutrition02);
    	arraySpinnerItems_[3] = getString(R.string.sp_nutrition03);
    	spNutrition_ = (Spinner) findViewById(R.id.sp_nutrition);
        adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item, arraySpinnerItems_);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spNutrition_.setAdapter(adapter);
        spNutrition_.setSelection(4-bs_.getNutrition());
        spNutrition_.setOnItemSelectedListener(new SpinnerOnItemSelectedListener());
        
        // Friction has three items, so its mapping uses 3: the default 3 selects position 0 and
        // position 2 stores 1.
        arraySpinnerItems_ = new String[3];
    	arraySpinnerItems_[0] = getString(R.string.sp_friction00);
    	arraySpinnerItems_[1] = getString(R.string.sp_friction01);
    	arraySpinnerItems_[2] = getString(R.string.sp_friction02);
    	spFriction_ = (Spinner) findViewById(R.id.sp_friction);
        adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item, arraySpinnerItems_);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFriction_.setAdapter(adapter);
        spFriction_.setSelection(3-bs_.getFriction());
        spFriction_.setOnItemSelectedListener(new SpinnerOnItemSelectedListener());
    	
    	buttonSave_ = (ImageButton) findViewById(R.id.bt_braden_save);
    	// Returns only the sum, not the six sub-scores, in the result Intent.
    	buttonSave_.setOnClickListener(new View.OnClickListener() {
			
    		 public void onClick(View v) {
    			 Intent i = new Intent();
    			 i.putExtra("BradenScale", bs_.getSum());
    			 setResult(RESULT_OK, i);
    			 finish();	    
		     }
    	});
    	
    	// With all defaults, the title reads this prefix followed by 23.
    	bsText = getString(R.string.bs_title) + " " + getString(R.string.bs_result) + " ";
    }   
    
    /**
     * Reads the static instance, so it needs initGUI to have run at least once, since bs_ starts
     * as null.
     */
    public static int getResult() {
    	return bs_.getSum();
    }
    
    public void onBackClick(View v) {
    	finish();
    }
    
    @Override
	public boolean onSearchRequested() {
		// Returning false turns off the search key on this screen.
		return false;
	}
    
    /**
     * One listener class serves all six spinners and picks the score to update by the id of the
     * spinner that fired.
     */
    public class SpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        	switch(parent.getId()) {
        	case R.id.sp_sensoryPerception:
        		// Reads the spinner's own selected position, which converts back through the same
        		// mapping: position 1 stores 3 and position 3 stores 1. Those values stay inside
        		// the setter's 1 to 4 range.
        		bs_.setSensoryPerception(4-spSensoryPerception_.getSelectedItemPosition());
        		break;
        	case R.id.sp_moisture:
        		bs_.setMoisture(4-spMoisture_.getSelectedItemPosition());
        		break;
        	case R.id.sp_activity:
        		bs_.setActivity(4-spActivity_.getSelectedItemPosition());
        		break;
        	case R.id.sp_mobility:
        		bs_.setMobility(4-spMobility_.getSelectedItemPosition());
        		break;
        	case R.id.sp_nutrition:
        		bs_.setNutrition(4-spNutrition_.getSelectedItemPosition());
        		break;
        	case R.id.sp_friction:
        		// 3-p keeps friction within 1 to 3 for positions 0 to 2.
        		bs_.setFriction(3-spFriction_.getSelectedItemPosition());
        		break;
        	default:
        		break;
        	}
        	
        	// Runs after every selection, including ids that match no case, so the title always
        	// shows the current sum.
        	tv_ = (TextView) findViewById(R.id.dash_title_list_name);
        	tv_.setText(bsText + bs_.getSum());
        }

        /**
         * The scores keep their last values when nothing is selected.
         */
        public void onNothingSelected(AdapterView parent) {
          // Do nothing.
        }
    }
}
