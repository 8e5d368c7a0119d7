/*
 * Displays one stored image named in the intent extras together with its metadata. A positive
 * IsMarked value decodes the file at full size and hides the measure button, while zero decodes it
 * at a quarter of its width and height. The info dialog shows either the comment or the three
 * named areas from the extras. The measure button passes the file, fixed reference points, the
 * estimated width and the list keys to ManualCalibrationActivity.
 */
package de.alnevia.mobilecaredemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewImageActivity extends Activity {
    private String fFullFilename, fFilename;
    private String fComment, fDate, fTime;
    private String fListPatientNumber;
    private long fListRef;
    private int ismarked;
    private int size1, size2, size3;
    private String name1, name2, name3;
    private int fWidth = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// Only asks the VM to collect garbage before a potentially large bitmap is decoded.
	System.gc();

	// Retrieve extras.
	Intent intent = getIntent();
	Bundle extras = intent.getExtras();
	fFullFilename = extras.getString(Tag.FULLFILENAME);
	fFilename = extras.getString(Tag.FILENAME);
	fComment = extras.getString(Tag.COMMENT);
	fDate = extras.getString(Tag.DATE);
	fTime = extras.getString(Tag.TIME);
	fListRef = extras.getLong(Tag.LISTREF);
	fListPatientNumber = extras.getString(Tag.LISTPATIENTNUMBER);
	// Absent int extras read as 0, so an intent without IsMarked takes the downsampled path with
	// the measure button shown.
	ismarked = extras.getInt("IsMarked");
	size1 = extras.getInt("Size1");
	size2 = extras.getInt("Size2");
	size3 = extras.getInt("Size3");
	name1 = extras.getString("Name1");
	name2 = extras.getString("Name2");
	name3 = extras.getString("Name3");

	// Create view.
	setContentView(R.layout.view_image);
	
	if(ismarked > 0) {
	    ImageButton btn = (ImageButton) findViewById(R.id.viewimage_measure);
	    // GONE also removes the button's space from the layout.
	    btn.setVisibility(android.view.View.GONE);
	}

	// Set title.
	TextView textView = (TextView) findViewById(R.id.dash_title_list_name);
	textView.setText(fFilename);

	// Get image.
	ImageView imageView = (ImageView) findViewById(R.id.image_view);
	Debug.e("filename" + fFullFilename, getClass());
	BitmapFactory.Options bfo = new BitmapFactory.Options();
	if(ismarked == 0) {
	    // A sample size of 4 makes the decoder return a bitmap one quarter as wide and high as the
	    // file.
	    bfo.inSampleSize = 4;
	}
	
	Bitmap bitmap = BitmapFactory.decodeFile(fFullFilename, bfo);

	if (bitmap != null) {
	    imageView.setImageBitmap(bitmap);
	    // Scales the decoded width back up to estimate the file's width: a 2048-pixel-wide file
	    // decodes to 512, which gives 2048. The factor is 4 even when the file was decoded at full
	    // size.
	    fWidth = bitmap.getWidth()*4;
	} else {
	    // externalStorageState() returning MEDIA_SHARED selects the storage error; any other value reports
	    // the image as missing.
	    if (FilesystemUtils.externalStorageState() == FilesystemUtils.MEDIA_SHARED) {
		ErrorHandler.externalStorageUnavailable(this);
	    } else {
		ErrorHandler.imageNotFoundError(this);
	    }
	}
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
     * The info button.
     * 
     * @param view
     *            A View.
     */
    public void onInfoClick(View view) {
	AlertDialog alertDialog = new AlertDialog.Builder(this).create();

	alertDialog.setTitle(getString(R.string.view_image_info_title));

	String message = getString(R.string.view_image_info_filename) + "\n" + fFilename + "\n\n";
	message += getString(R.string.view_image_info_date) + "\n" + fDate + "\n\n";
	message += getString(R.string.view_image_info_time) + "\n" + fTime + "\n\n";
	if(ismarked == 0) {
	    message += getString(R.string.view_image_info_comment) + "\n" + fComment + "\n";
	} else {
	    // Each area is printed with its name and an mm² unit, one per line.
	    message += name1 + " " + size1 + "mm\u00B2" + "\n";
	    message += name2 + " " + size2 + "mm\u00B2" + "\n";
	    message += name3 + " " + size3 + "mm\u00B2" + "\n";
	}

	alertDialog.setMessage(message);

	alertDialog.setButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	    }
	});
	alertDialog.show();
    }

    @Override
    public boolean onSearchRequested() {
	// Disabled so no one can search.
	return false;
    }

    public void onMeasureClick(View v) {
	// Starts a Measuring activity with the given image.
	Intent myIntent = new Intent().setClass(this, ManualCalibrationActivity.class);
	myIntent.putExtra(Tag.FILENAME, fFullFilename);
	// Two fixed starting points on one horizontal line, 300 pixels apart.
	myIntent.putExtra("fAx", 100f);
	myIntent.putExtra("fAy", 100f);
	myIntent.putExtra("fBx", 400f);
	myIntent.putExtra("fBy", 100f);
	myIntent.putExtra("Width", fWidth);
	myIntent.putExtra(Tag.LISTREF, fListRef);
	myIntent.putExtra(Tag.LISTPATIENTNUMBER, fListPatientNumber);
	startActivity(myIntent);
    }
}
