/*
 * Saving or sending builds a PDF report in saveReport, which checks storage, opens the report file
 * and gathers the patient, each wound that is not hidden with its latest assessment, and the
 * images, signature and location of the selected wound, then hands all of it to an AutoPDFTask run
 * by AsyncTaskManager. onTaskComplete then either opens an e-mail chooser for the file or shows a
 * finish dialog, chosen by fIsSending. fIsSending and fFilename survive recreation through the
 * instance state, and the running task survives through onRetainNonConfigurationInstance and
 * handleRetainedTask, so a rotation while the PDF is written still ends in the right branch with
 * the right file.
 */
package de.alnevia.mobilecaredemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import de.alnevia.mobilecaredemo.asynctaskmanager.AsyncTaskManager;
import de.alnevia.mobilecaredemo.asynctaskmanager.AutoPDFTask;
import de.alnevia.mobilecaredemo.asynctaskmanager.OnTaskCompleteListener;
import de.alnevia.mobilecaredemo.asynctaskmanager.TaskBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Writes the PDF report of a patient and its wounds (AutoPDF through AutoPDFTask) and, on request,
 * hands the saved file to an e-mail app.
 */
public class ReportActivity extends Activity implements OnTaskCompleteListener {

	/**
	 * Bundle keys for the state kept across configuration changes.
	 */
	private static final String	ISSENDING		= "IsSending";
	private static final String	FILENAME		= "Filename";

	/**
	 * AutoPDFTask returns 0 on success.
	 */
	public static final int		ERROR_NONE		= 0;

	/**
	 * Name of the signature blob column in ObjectData, and also the key under which the patient
	 * map gets the date of that signature.
	 */
	private static final String	SIG_DBNAME		= "UNTERSCHRIFT";

	private int					fXmlResource;
	/**
	 * The selected wound (an ObjectList _id): only its images, signature and location go into the
	 * report.
	 */
	private long				fListRef		= -1;
	private long				fPatientID		= -1;
	/**
	 * Set by the button before saveReport and read in onTaskComplete to choose between sending and
	 * the finish dialog.
	 */
	private boolean				fIsSending		= false;
	private String				fFilename;

	private DatabaseHelper		fDbHelper;

	private AsyncTaskManager	fAsyncTaskManager;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);

		// Restored before the task is reattached below, because a task that finished during the
		// configuration change completes inside handleRetainedTask and onTaskComplete needs both
		// values by then.
		if (savedInstanceState != null) {
			fIsSending = savedInstanceState.getBoolean(ISSENDING);
			fFilename = savedInstanceState.getString(FILENAME);
		}

		Bundle b = getIntent().getExtras();
		fXmlResource = b.getInt("XmlResource");
		fListRef = b.getLong("ListRef");
		fPatientID = b.getLong("PatientID");

		fDbHelper = new DatabaseHelper(this);

		fAsyncTaskManager = new AsyncTaskManager(this, this);
		// If the retained task already finished, TaskBase replays its completion here, so
		// onTaskComplete can run from inside onCreate.
		fAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(ISSENDING, fIsSending);
		outState.putString(FILENAME, fFilename);
	}


	@Override
	public Object onRetainNonConfigurationInstance() {
		// Detaches the task and dismisses the dialog; the returned task is what
		// getLastNonConfigurationInstance hands the next instance.
		return fAsyncTaskManager.retainTask();
	}


	@Override
	public void onDestroy() {
		if (fDbHelper != null) {
			fDbHelper.close();
		}
		super.onDestroy();
	}


	public void onSaveClick(View view) {
		fIsSending = false;
		saveReport();
	}


	public void onSendClick(View view) {
		fIsSending = true;
		saveReport();
	}


	/**
	 * Collects patient, wounds, images and signature and starts writing the PDF in the background.
	 */
	private void saveReport() {
		// Each failed check shows an error, keeps the activity open and starts no task.
		if (FilesystemUtils.externalStorageState() != FilesystemUtils.MEDIA_AVAILABLE) {
			ErrorHandler.externalStorageUnavailable(this, ErrorHandler.KEEP_ACTIVITY);
			return;
		}
		if (!FilesystemUtils.initFilesystem()) {
			ErrorHandler.initFileSystemError(this, ErrorHandler.KEEP_ACTIVITY);
			return;
		}

		File f = FilesystemUtils.createReportFile(fDbHelper, getResources(), fXmlResource, fPatientID, fListRef, ".pdf");
		FileOutputStream out;
		try {
			out = new FileOutputStream(f);
		}
		catch (FileNotFoundException e) {
			ErrorHandler.writeToSDCardError(this, ErrorHandler.KEEP_ACTIVITY);
			return;
		}
		// Only the name is kept; sendReport joins it with FilesystemUtils.DCA_REPORTS_DIR, so it
		// works in a recreated instance where f is gone.
		fFilename = f.getName();

		SQLiteDatabase sql = fDbHelper.getReadableDatabase();

		// hmList[0] holds the patient, hmList[1..] one wound each with the fields of its latest assessment
		ArrayList<HashMap<String, String>> hmList = new ArrayList<HashMap<String, String>>();
		hmList.add(toMap(DatabaseUtils.fillBundleFromId(fDbHelper, getResources(), "ObjectPatient", R.xml.object_patient, fPatientID, getCacheDir())));

		// Stay 0 when the selected wound is not among this patient's non-hidden wounds; sigBitmap
		// stays null when its latest assessment has no signature blob.
		int x = 0, y = 0;
		Bitmap sigBitmap = null;
		Cursor cursor = sql.query("ObjectList", new String[] { "_id", "LOCATIONX", "LOCATIONY" },
				"HIDDEN = 0 AND PATIENTID = ?", new String[] { String.valueOf(fPatientID) }, null, null, "_id");
		while (cursor.moveToNext()) {
			long listRef = cursor.getLong(0);
			HashMap<String, String> hm = toMap(DatabaseUtils.fillBundleFromId(fDbHelper, getResources(), "ObjectList", R.xml.object_list, listRef, getCacheDir()));
			// Sorted newest first with limit "1", so only the latest assessment of each wound is
			// read.
			Cursor data = sql.query("ObjectData", null, "LISTREF = ?", new String[] { String.valueOf(listRef) }, null, null, "TIMESTAMP DESC", "1");
			if (data.moveToFirst()) {
				for (int i = 0; i < data.getColumnCount(); i++) {
					// Blob columns are left out of the map, and null values are skipped, so a
					// missing field has no key rather than a null value.
					if (data.getType(i) != Cursor.FIELD_TYPE_BLOB) {
						if (!data.isNull(i)) {
							hm.put(data.getColumnName(i), data.getString(i));
						}
					}
					// the signature of this wound's latest assessment, its date as caption in the patient map
					else if (listRef == fListRef && data.getColumnName(i).equals(SIG_DBNAME)) {
						byte[] sig = data.getBlob(i);
						sigBitmap = BitmapFactory.decodeByteArray(sig, 0, sig.length);
						// Date(long) reads TIMESTAMP as milliseconds since the epoch, formatted in
						// the default locale.
						hmList.get(0).put(SIG_DBNAME, DateFormat.getDateTimeInstance().format(
								new Date(data.getLong(data.getColumnIndex("TIMESTAMP")))));
					}
				}
			}
			data.close();
			hmList.add(hm);
			if (listRef == fListRef) {
				x = cursor.getInt(1);
				y = cursor.getInt(2);
			}
		}
		cursor.close();

		// the images of this wound
		ArrayList<ImageInformation> images = new ArrayList<ImageInformation>();
		// All image rows of the selected wound, in _id order, with no HIDDEN filter.
		cursor = sql.query("ObjectImages", new String[] { "FILENAME", "LISTENTRYNAME", "COMMENT", "DATE", "LISTREF", "ISMARKED" },
				"LISTREF = ?", new String[] { String.valueOf(fListRef) }, null, null, "_id");
		while (cursor.moveToNext()) {
			images.add(new ImageInformation(cursor.getString(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getInt(4), cursor.getInt(5)));
		}
		cursor.close();

		// TaskBase.start passes this array as the task's arguments in this order, with the open
		// stream and the file it writes.
		fAsyncTaskManager.setupTask(new AutoPDFTask(getResources(), new Object[] { getString(R.string.report_progress_text),
				hmList, images, sigBitmap, getResources(), f, out, x, y }));
	}


	/**
	 * A null bundle gives an empty map; a key whose value is not a String maps to null, since
	 * Bundle.getString returns null for another type.
	 */
	private HashMap<String, String> toMap(Bundle b) {
		HashMap<String, String> hm = new HashMap<String, String>();
		if (b != null) {
			for (String key : b.keySet()) {
				hm.put(key, b.getString(key));
			}
		}
		return hm;
	}


	/**
	 * Show message dialog that lets the user know that the saving is finished
	 */
	private void showSaveFinished() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.saving_finished_title);
		alertDialog.setIcon(android.R.drawable.ic_dialog_info);
		alertDialog.setMessage(getString(R.string.saving_finished_text));
		alertDialog.setButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				finish();
			}
		});
		alertDialog.show();
	}


	/**
	 * Show email screen so the user can send an email with the report
	 */
	private void sendReport() {
		Uri uri = Uri.fromFile(new File(FilesystemUtils.DCA_REPORTS_DIR, fFilename));
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.email_subject));
		intent.putExtra(Intent.EXTRA_TEXT, getText(R.string.email_body));
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType("vnd.android.cursor.dir/email");
		startActivity(Intent.createChooser(intent, "Email:"));

		// RESULT_OK is set only on the send path; the dialog path finishes without setting a
		// result.
		setResult(RESULT_OK);
		finish();
	}


	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			Debug.e("Task cancelled", getClass());
		}
		else {
			// Stays -1 when get throws, so a task without a result takes the error branch.
			int result = -1;
			try {
				result = (Integer) task.get();
			}
			catch (Exception e) {
				Debug.e("Task delivered no result", getClass());
				e.printStackTrace();
			}

			if (result == ERROR_NONE) {
				// With no file name the send request falls back to the finish dialog.
				if (fIsSending && fFilename != null) {
					sendReport();
				}
				else {
					showSaveFinished();
				}
			}
			else {
				ErrorHandler.writeToSDCardError(this, ErrorHandler.KEEP_ACTIVITY);
			}
		}
	}
}
