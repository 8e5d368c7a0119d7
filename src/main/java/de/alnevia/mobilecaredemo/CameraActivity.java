package de.alnevia.mobilecaredemo;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shows the camera preview and holds the last JPEG in fCamData until the save button writes it to
 * a file and a row in the image table, or cancel discards it.
 */
public class CameraActivity extends Activity {

	private LinearLayout fControlView;
	private CameraPreview fPreview;
	private ImageButton fButtonCancel;
	private EditText fEditTextDescription;
	private ImageButton fButtonSave;
	private ImageButton fButtonClick;
	
	private long fListRef;
	private String fListPatientNumber;
	
	private byte[] fCamData; /* buffer of the last image taken from camera */
	private String fLastFilename = ""; /* last written file name */
	private boolean fIsRunPreview = true;

	private DatabaseHelper fDbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// open default camera
		setContentView(R.layout.camera);
		// remember parameters from patient list activity
		Bundle lExtras = getIntent().getExtras();
		// Callers must put "ListRef" and "ListPatientNumber" into the extras. The patient number
		// also names the image directory and file, after FilesystemUtils.replaceInvalidChars.
		this.fListRef           = lExtras.getLong("ListRef");
		this.fListPatientNumber = lExtras.getString("ListPatientNumber");

		this.fDbHelper = new DatabaseHelper(this);
		
		initGUIElements();
		initSaveButton();
		initCameraPreview();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		if (fDbHelper != null) {
			fDbHelper.close();
		}
		super.onDestroy();
	}

	/**
	 * The camera key captures only while the preview runs. With a held image it is consumed but
	 * ignored, so the image cannot be replaced before save or cancel.
	 */
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
		boolean lProcessed = false;
		switch (pKeyCode) {
		case KeyEvent.KEYCODE_CAMERA:
			if (this.fIsRunPreview) {
				onCapture();
			}
			lProcessed = true;
			break;
		default:
			lProcessed = super.onKeyDown(pKeyCode, pEvent);
			break;
		}
		return lProcessed;
	}
	
	/**
	 * @return Name of the last JPEG file written by this activity.
	 */
	public String getLastWrittenFilename() {
		return this.fLastFilename;
	}

	/**
	 *  disables search functions from this activity
	 *  @see android.app.Activity#onSearchRequested()
	 */
	public boolean onSearchRequested() {
		return false;
	}
	
	/**
	 * Implements the logic for take picture (button)
	 */
	private void onCapture() {
		// Toggle: with no preview running, the held image's controls are hidden and the preview
		// restarts; otherwise a capture starts.
		if (!this.fIsRunPreview) {
			this.fControlView.setVisibility(View.INVISIBLE);
			this.fButtonClick.setVisibility(View.VISIBLE);
			this.fPreview.mCamera.startPreview();
			this.fIsRunPreview = true;
		} else {
			// The flag is cleared before takePicture, so further presses are ignored while the
			// JPEG callback is pending.
			this.fIsRunPreview = false;
			this.fPreview.mCamera.takePicture(null, null, jpegCallback);
		}
	}
	
	/**
	 * Prepares all GUI elements for this activity
	 */
	private void initGUIElements() {
		/* control view with descrition edit field and control buttons */
		fControlView = (LinearLayout)findViewById(R.id.control_view);
		fControlView.setVisibility(View.INVISIBLE);
		/* edit text field for description of image */
		fEditTextDescription = (EditText)findViewById(R.id.edittext_cam_description);
		/* toggle button for cancel of image save (goto preview) */
		fButtonCancel = (ImageButton)findViewById(R.id.btn_cam_cancel);
		// Cancel reuses onCapture. fIsRunPreview is false after a capture, so this takes the
		// restart branch and the held image is dropped.
		fButtonCancel.setOnClickListener(new ImageButton.OnClickListener() {
			// stop preview and open save area
			public void onClick(View pButton) {
				onCapture();
			}
		});
		/* toggle button to take a picture */
		fButtonClick = (ImageButton)findViewById(R.id.btn_cam);
		fButtonClick.setVisibility(View.VISIBLE);
		fButtonClick.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View pButton) {
				if (fIsRunPreview) {
					onCapture();
				}
			}
		});
	}
	
	/**
	 * Prepares the save button for this activity
	 */
	private void initSaveButton() {
		/* toggle button for persistence of image */
		this.fButtonSave = (ImageButton)findViewById(R.id.btn_calibration);
		this.fButtonSave.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View pButton) {
				try {
					if (!FilesystemUtils.initFilesystem()) {
						throw new IOException();
					}
					// check or create picture directory
					
					String lImageDirName = FilesystemUtils.DCA_IMAGES_DIR + "/" + fListRef + "_" + 
							FilesystemUtils.replaceInvalidChars(fListPatientNumber);
					// Per-entry directory "<DCA_IMAGES_DIR>/<ListRef>_<cleaned patient number>",
					// e.g. ListRef 42 gives ".../42_" followed by the number. mkdir creates only
					// this last level, so initFilesystem must have created the parent.
					File lFilesystemDir = new File(lImageDirName);
					if (!lFilesystemDir.exists()) {
						if (!lFilesystemDir.mkdir()) {
							throw new IOException();
						}
					}
					
					// create unique file name
					String lFileName = "";
					Calendar lCurrentCal = Calendar.getInstance();
					// The name resolves only to seconds. A second save in the same second yields
					// the same name, and append=false overwrites that file.
					SimpleDateFormat lDateFormatter = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy", Locale.GERMAN);
					String lTimestampString = lDateFormatter.format(lCurrentCal.getTime());
					lFileName += lTimestampString;
					lFileName = FilesystemUtils.replaceInvalidChars(fListPatientNumber) + "_" + lFileName + ".jpg";
					// write image
					FileOutputStream lOutstream = new FileOutputStream(
							new File(lImageDirName, lFileName) ,false);
					/* store the buffered image */
					try {
						lOutstream.write(fCamData);
					} finally {
						lOutstream.close();
					}
					/* create temporary buffer for database */
					BitmapFactory.Options lOptions = new BitmapFactory.Options();
					// Decodes at 1/16 of width and height, e.g. 2048x1536 becomes a 128x96
					// thumbnail. The PNG quality value of 0 is ignored because PNG is lossless.
					lOptions.inSampleSize=16;
					/* create a byte buffer for the thumbnail */
					ByteArrayOutputStream lBlobStream = new ByteArrayOutputStream();
					/* resize and store image in buffer */
					Bitmap lBitmap = BitmapFactory.decodeByteArray(fCamData, 0, fCamData.length, lOptions);
					lBitmap.compress(Bitmap.CompressFormat.PNG, 0, lBlobStream);
					// write file data to image table
					SQLiteDatabase lDb = fDbHelper.getWritableDatabase();
					ContentValues lContentValues = new ContentValues();
					lContentValues.put("FILENAME", lFileName);
					lContentValues.put("LISTREF", fListRef);
					lContentValues.put("LISTENTRYNAME", fListPatientNumber);
					lContentValues.put("COMMENT", fEditTextDescription.getText().toString());
					// DATE holds the same timestamp string as the file name, so the row and the
					// file can be matched.
					lContentValues.put("DATE", lTimestampString);
					lContentValues.put("ISMARKED", 0);
					lContentValues.put("THUMBNAIL", lBlobStream.toByteArray());
					lDb.insert(DatabaseHelper.TABLEIMAGES, "ROWID", lContentValues);
					
					lBlobStream.close();

					Debug.v("onPictureTaken - wrote bytes: " + fCamData.length, getClass());
					// Preview state is reset only after both file and row are written. On an
					// IOException the image stays held with the controls visible, so saving can be
					// retried.
					fLastFilename = lFileName;
					fControlView.setVisibility(View.INVISIBLE);
					fButtonClick.setVisibility(View.VISIBLE);
					fPreview.mCamera.startPreview();
					fIsRunPreview = true;
					/* clear the edit view */
					fEditTextDescription.setText("");
				} catch (FileNotFoundException e) {
					ErrorHandler.writeToSDCardError(pButton.getContext());				
				} catch (IOException ioe) {
					ErrorHandler.writeToSDCardError(pButton.getContext());				
				} 
			}
		});
	}
	
	/**
	 * Creates the camera preview for this activity
	 */
	private void initCameraPreview() {
		fPreview = (CameraPreview)findViewById(R.id.camerapreview);
		// As in onKeyDown, the camera key captures only while the preview runs, so a held image
		// or a pending capture is kept.
		fPreview.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View pView, int keyCode, KeyEvent pEvent) {
				if (pEvent.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_CAMERA:
						if (fIsRunPreview) {
							onCapture();
						}
						return true;
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * store the image data in a buffer, if image is successful taken.
	 */
	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		// fCamData is only ever assigned here. Showing the controls is what enables saving.
		public void onPictureTaken(byte[] imagedata, Camera camera) {
			fCamData = imagedata;
			fControlView.setVisibility(View.VISIBLE);
			fButtonClick.setVisibility(View.INVISIBLE);
		}
	};
}
