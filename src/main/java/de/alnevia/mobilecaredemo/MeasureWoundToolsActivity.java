/*
 * Takes the outlines drawn in the measuring view, plus their per-colour counts, from intent extras
 * and works out an area for each of the three colours. A background thread runs calcAreaSize,
 * which draws each colour's outlines onto an offscreen bitmap, counts the painted pixels and
 * converts them to mm² using fPixelPerCm. It then posts an empty message to the handler. The
 * handler hides the progress bars, appends the three areas to their labels and enables Save. Save
 * returns the areas, the tallest blue outline's size and the three entered names; back returns
 * only the selected colour.
 */
package de.alnevia.mobilecaredemo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public class MeasureWoundToolsActivity extends Activity implements Runnable {
	/**
	 * Replaced in onCreate by the list passed in the "PathContainer" extra.
	 */
	ArrayList<PathContainer> fPaths = new ArrayList<PathContainer>();
	/**
	 * Number of finished outlines per colour; a zero skips rasterising that colour and leaves its
	 * count label as laid out.
	 */
	private int fColorCounts[] = new int[3];
	/**
	 * The worker thread assigns them only when fPixelPerCm is non-zero, and the handler and
	 * onSaveClick read them; each screen starts from 0.
	 */
	private int fGreenArea=0, fBlueArea=0, fOrangeArea=0;
	private Thread thread;
	private ProgressBar fProgress1, fProgress2, fProgress3;
	private TextView fText1, fText2, fText3;
	/**
	 * Used directly as an index into rb and et, so it must stay in 0..2.
	 */
	private int fCurrentColor;
	private RadioButton[] rb = new RadioButton[3];
	private EditText[] et = new EditText[3];
	private ImageButton fSaveButton;
	/**
	 * Stays 0 when the extra is absent, which leaves all three areas at 0.
	 */
	private float fPixelPerCm = 0;

    private float fScale;

	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		fPaths = extras.getParcelableArrayList("PathContainer");
		// The index order 0, 1, 2 of fColorCounts matches rb, et and PathContainer.getColor().
		fColorCounts[0] = extras.getInt("Blue");
		fColorCounts[1] = extras.getInt("Green");
		fColorCounts[2] = extras.getInt("Orange");
		fCurrentColor = extras.getInt("Color");
		fPixelPerCm = extras.getFloat("PixelPerCm");
        fScale = extras.getFloat("Scale");

		setContentView(R.layout.measurewoundtools);
		EditText description = (EditText)this.findViewById(R.id.edittext_wound_description);
		description.setVisibility(View.INVISIBLE);
		fSaveButton = (ImageButton)this.findViewById(R.id.mwtools_save);
		// Save stays off until the handler has run, so it never returns the initial zero areas
		// before the count finishes.
		fSaveButton.setEnabled(false);

		fProgress1 = (ProgressBar)this.findViewById(R.id.ProgressBar01);
		fProgress2 = (ProgressBar)this.findViewById(R.id.ProgressBar02);
		fProgress3 = (ProgressBar)this.findViewById(R.id.ProgressBar03);

		fText1 = (TextView)this.findViewById(R.id.woundlabel);
		fText2 = (TextView)this.findViewById(R.id.pocketlabel);
		fText3 = (TextView)this.findViewById(R.id.necroticlabel);

		rb[0] = (RadioButton)this.findViewById(R.id.isWound);
		rb[1] = (RadioButton)this.findViewById(R.id.isPocketcolor);
		rb[2] = (RadioButton)this.findViewById(R.id.isNecroticcolor);
		et[0] = (EditText)this.findViewById(R.id.woundcolor);
		et[1] = (EditText)this.findViewById(R.id.pocketcolor);
		et[2] = (EditText)this.findViewById(R.id.necroticcolor);

		rb[fCurrentColor].setChecked(true);
		et[fCurrentColor].requestFocus();
		// Each listener checks its own button, clears the other two by hand, focuses the matching
		// name field and records that colour.
		rb[0].setOnClickListener(new View.OnClickListener() {
	           public void onClick(View v) {
	        	   	rb[0].setChecked(true);
	   				rb[1].setChecked(false);
	   				rb[2].setChecked(false);
	   				et[0].requestFocus();
	                fCurrentColor = PathContainer.BLUE;
	           }
		});
		rb[1].setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
        	   	rb[0].setChecked(false);
				rb[1].setChecked(true);
				rb[2].setChecked(false);
				et[1].requestFocus();
                fCurrentColor = PathContainer.GREEN;
           }
		});
		rb[2].setOnClickListener(new View.OnClickListener() {
	           public void onClick(View v) {
	        	   	rb[0].setChecked(false);
					rb[1].setChecked(false);
					rb[2].setChecked(true);
					et[2].requestFocus();
	                fCurrentColor = PathContainer.ORANGE;
	           }
			});

		if(fColorCounts[0] != 0)
			((TextView)this.findViewById(R.id.bt_woundcolor)).setText(( fColorCounts[0] + ""));
		if(fColorCounts[1] != 0)
			((TextView)this.findViewById(R.id.bt_pocketcolor)).setText((fColorCounts[1] + ""));
		if(fColorCounts[2] != 0)
			((TextView)this.findViewById(R.id.bt_necroticcolor)).setText((fColorCounts[2] + ""));

		// Pixel counting runs off the UI thread; results reach the views only through handler.
		thread = new Thread(this);
		thread.start();
    }

	@Override
	public void onBackPressed() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("Color", fCurrentColor);
		setResult(RESULT_OK, resultIntent);
    	finish();
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}


	private void calcAreaSize() {
		if(fPaths == null) {
			return;
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		int[] pixelSize = new int[3];
		// Sized to the display, so any part of a path outside it is clipped and not counted.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		for (int i=0; i<3; i++) {
			if(fColorCounts[i]!=0){
				// Cleared for each colour so a count includes only that colour's outlines;
				// overlapping outlines of one colour share pixels and count once.
				bitmap.eraseColor(0);
				for(int j=0; j<fPaths.size(); j++){
					PathContainer pc = fPaths.get(j);
					if(pc.getColor() == i) {
						canvas.drawPath(pc.getPath(), pc.getCountPaint());
					}
				}
				for(int w=0; w<width; w++){
					for(int h=0; h<height; h++){
						// Any non-zero ARGB value counts, including faint anti-aliased edges; a
						// 1080×1920 display means about 2.07 million getPixel calls per colour.
						pixelSize[i] += bitmap.getPixel(w,h) != 0 ? 1 : 0;
					}
				}
			}
		}

		// convert counted pixels to mm²
		if(fPixelPerCm != 0) {
			// At 50 px/cm, 1 cm² is 2500 px, so 5000 px gives 5000 × 100 / 2500 = 200 mm²; the int
			// cast truncates.
			fBlueArea = (int)(pixelSize[0] * 100f /(fPixelPerCm*fPixelPerCm));
			fGreenArea = (int)(pixelSize[1] * 100f /(fPixelPerCm*fPixelPerCm));
			fOrangeArea = (int)(pixelSize[2] * 100f /(fPixelPerCm*fPixelPerCm));
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			fProgress1.setVisibility(View.GONE);
			fProgress2.setVisibility(View.GONE);
			fProgress3.setVisibility(View.GONE);

			// Keeps the label's existing text and adds a space and the number, e.g. label + "
			// 200".
			String text = (String) fText1.getText();
			text += " ";
			text += fBlueArea;
			fText1.setText(text);
			text = (String) fText2.getText();
			text += " ";
			text += fGreenArea;
			fText2.setText(text);
			text = (String) fText3.getText();
			text += " ";
			text += fOrangeArea;
			fText3.setText(text);

			fSaveButton.setEnabled(true);
		}
	};

	public void run() {
		calcAreaSize();
		handler.sendEmptyMessage(0);
	}

	/**
	 * Width and height come from the BLUE outline with the greatest height; width is that
	 * outline's width, not the greatest width.
	 */
	public void onSaveClick(View view) {
		// Both stay 0 when there is no blue outline; on equal heights the first outline found is
		// kept.
		float width=0, height=0;
		for(int i=0; i<fPaths.size(); i++) {
			if(fPaths.get(i).getColor() == PathContainer.BLUE) {
				float h = fPaths.get(i).getHeigth();
				float w = fPaths.get(i).getWidth();
				if(h > height) {
					height = h;
					width = w;
				}
			}
		}

		Intent resultIntent = new Intent();
		resultIntent.putExtra("Finish", true);
		resultIntent.putExtra("Size1", fBlueArea);
		resultIntent.putExtra("Size2", fGreenArea);
		resultIntent.putExtra("Size3", fOrangeArea);
		resultIntent.putExtra("Width", (int)width);
		resultIntent.putExtra("Height", (int)height);
		resultIntent.putExtra("Name1", et[0].getText().toString());
		resultIntent.putExtra("Name2", et[1].getText().toString());
		resultIntent.putExtra("Name3", et[2].getText().toString());
		setResult(RESULT_OK, resultIntent);
    	finish();
	}

	/**
	 * Like onBackPressed, returns RESULT_OK with only the colour and no "Finish" extra, unlike
	 * onSaveClick.
	 */
	public void onBackClick(View view) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("Color", fCurrentColor);
		setResult(RESULT_OK, resultIntent);
    	finish();
	}
}
