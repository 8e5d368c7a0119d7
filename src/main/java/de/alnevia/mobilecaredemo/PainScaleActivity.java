/*
 * Lets the user pick a pain value from 0 to 10, either by dragging the slider or with six preset
 * buttons, and keeps a text label in step with it. On save, the value goes back to the calling
 * activity as the "PainScale" extra with RESULT_OK. Back closes the screen without setting a
 * result.
 */
package de.alnevia.mobilecaredemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class PainScaleActivity extends Activity implements SeekBar.OnSeekBarChangeListener
{ 
    private SeekBar sb;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.painscale);

        sb = (SeekBar)findViewById(R.id.slider); // make seekbar object
    
        // The range is 0 to 10, and the preset buttons below reach its even steps.
        sb.setMax(10);
        sb.setProgress(0); // set minimal value
        // The listener is attached only after the starting value is set, so the label is filled in
        // by hand just below.
        sb.setOnSeekBarChangeListener(this); // set seekbar listener.
    
        // since we are using this class as the listener the class is "this".
        TextView tv = (TextView)findViewById(R.id.pain_value);
    
        // make a textview object
        tv.setText(Integer.toString(sb.getProgress()));
    
        // set text to the progress of the seek bar set above ^^
    }
 
    /**
     * This runs both for user drags and for setProgress calls from the preset buttons, so the
     * label follows either one; fromUser is not checked.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        TextView tv = (TextView)findViewById(R.id.pain_value);
    
        // make a textview object
        tv.setText(Integer.toString(progress));
    }

    public void onStartTrackingTouch(SeekBar seekBar) 
    {
    }

    public void onStopTrackingTouch(SeekBar seekBar) 
    {
    }
    
  
    /**
     * Buttons 1 to 6 map to (n-1)*2, so button 4 sets 6.
     */
    public void onBtn1(View v) 
    {
        ((SeekBar)findViewById(R.id.slider)).setProgress(0);   
    }
    public void onBtn2(View v) 
    {
        ((SeekBar)findViewById(R.id.slider)).setProgress(2);    
    }
    public void onBtn3(View v) 
    {
        ((SeekBar)findViewById(R.id.slider)).setProgress(4);    
    }
    public void onBtn4(View v) 
    {
        ((SeekBar)findViewById(R.id.slider)).setProgress(6);
    }
    public void onBtn5(View v) 
    {
        ((SeekBar)findViewById(R.id.slider)).setProgress(8);   
    }
    public void onBtn6(View v) 
    {
        ((SeekBar)findViewById(R.id.slider)).setProgress(10);  
    }
 
    
    public void onSaveClick(View v)
    {
        Intent intent = new Intent();
        intent.putExtra("PainScale", sb.getProgress());
        setResult(RESULT_OK, intent);   
        
        finish();
    }
    
    public void onBackClick(View v)
    {
          // No setResult is called here, so the caller gets the default canceled result and no
          // extra.
          finish();
    }

    // Function for disabling searchbox
    @Override
    public boolean onSearchRequested() 
    {
          return false;
    }
}
