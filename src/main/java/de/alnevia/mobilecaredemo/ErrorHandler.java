package de.alnevia.mobilecaredemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * All error handling routines should be out-sourced in this class.  Use the
 * error alert box for displaying any error messages.
 */
public class ErrorHandler 
{
	/**
	 * Values for bPerformFinish: FINISH_ACTIVITY closes the calling activity once OK is pressed.
	 */
	public static final boolean					FINISH_ACTIVITY = true;
	public static final boolean					KEEP_ACTIVITY = false;
	
	private ErrorHandler()
	{
		// keep the default constructor private to avoid instantiation of this class
	}

	/**
	 * This is the only handler that passes an ErrorState, so a caller waiting on it sees false
	 * after OK. The activity stays open.
	 */
	public static void wrongBarcode(final Context context, final ErrorState errorState)
	{
		Debug.e("Could not find barcode", context.getClass());
		errorAlertBox(context, 
				context.getResources().getString(R.string.error_wrong_barcode_heading), 
				context.getResources().getString(R.string.error_wrong_barcode), 
				KEEP_ACTIVITY, errorState);
	}
	
	public static void deleteHomeDirError(final Context context)
	{
		Debug.e("Unable to delete old directory.", context.getClass());
		errorAlertBox(context, 
				context.getResources().getString(R.string.error_delete_home_dir_heading), 
				context.getResources().getString(R.string.error_delete_home_dir), KEEP_ACTIVITY);
	}
	
	public static void copyFileToDBError(final Context context)
	{
		Debug.e("Unable to copy file to DB.", context.getClass());
		errorAlertBox(context, 
				context.getResources().getString(R.string.error_copy_file_to_db_heading), 
				context.getResources().getString(R.string.error_copy_file_to_db), KEEP_ACTIVITY);
	}
	
	public static void copyDBToFileError(final Context context)
	{
		Debug.e("Unable to copy DB to file.", context.getClass());
		errorAlertBox(context, 
				context.getResources().getString(R.string.error_copy_db_to_file_heading), 
				context.getResources().getString(R.string.error_copy_db_to_file), KEEP_ACTIVITY);
	}
	
	public static void backupDoesNotExistError(final Context context)
	{
		Debug.e("Backup not found.", context.getClass());
		errorAlertBox(context,
				context.getResources().getString(R.string.error_backup_does_not_exist_heading),
				context.getResources().getString(R.string.error_backup_does_not_exist), KEEP_ACTIVITY);
	}
	
	public static void deletingDBError(final Context context)
	{	
		Debug.e("Unable to delete DB file on sd card.", context.getClass());
		errorAlertBox(context,
				context.getResources().getString(R.string.error_db_delete_fail_heading),
				context.getResources().getString(R.string.error_db_delete_fail), KEEP_ACTIVITY);
	}
	
	/**
	 * This method should be called to display the error message if the SD Card is not present (i.e. not accessible).
	 */
	public static void initFileSystemError(final Context context)
	{
		// Without a flag, the calling activity is finished.
		initFileSystemError(context, FINISH_ACTIVITY);
	}
	
	/**
	 * This method should be called to display the error message if the SD Card is not present (i.e. not accessible).
	 */
	public static void initFileSystemError(final Context context, boolean bPerformFinish)
	{
		Debug.e("Filesystem initialization failed.", context.getClass());
		errorAlertBox(context,
				context.getResources().getString(R.string.error_filesystem_heading),
				context.getResources().getString(R.string.error_filesystem), bPerformFinish);		
	}
	
	/**
	 * This method should always be called if the external storage directory was not available.  This can be tested
	 * by calling FilesystemUtils.externalStorageState() == FilesystemUtils.MEDIA_AVAILABLE.
	 */
	public static void externalStorageUnavailable(final Context context)
	{
		// Without a flag, the calling activity is finished.
		externalStorageUnavailable(context, FINISH_ACTIVITY);
	}
	
	/**
	 * This method should always be called if the external storage directory was not available.  This can be tested
	 * by calling FilesystemUtils.externalStorageState() == FilesystemUtils.MEDIA_AVAILABLE.
	 */
	public static void externalStorageUnavailable(final Context context, boolean bPerformFinish)
	{
		Debug.e("External storage unavailable", context.getClass());
		errorAlertBox(context,
				context.getResources().getString(R.string.error_storage_heading),
				context.getResources().getString(R.string.error_storage), bPerformFinish);		
	}
	
	/**
	 * This method should be called when a report was saved to the database but could not be written to the SD card.
	 */
	public static void reportSDCardError(final Context context)
	{
		// The report did reach the database, so RESULT_OK is set before the dialog closes the
		// activity. The context must be an Activity or the cast throws.
		Debug.e("Report was saved to DB but not to SD card.", context.getClass());
		((Activity) context).setResult(Activity.RESULT_OK);
		errorAlertBox(context,
				context.getResources().getString(R.string.error_writing_report_heading),
				context.getResources().getString(R.string.error_writing_report), FINISH_ACTIVITY);
	}
	
	public static void imageNotFoundError(final Context context)
	{
		Debug.e("Image could not be loaded.", context.getClass());
		errorAlertBox(context,
				context.getResources().getString(R.string.error_load_image_heading),
				context.getResources().getString(R.string.error_load_image), FINISH_ACTIVITY);
	}
	
	public static void columnNotFoundError(final Context context)
	{
		Debug.e("Column not found.", context.getClass());
		errorAlertBox(context,
				context.getResources().getString(R.string.error_column_heading),
				context.getResources().getString(R.string.error_column), FINISH_ACTIVITY);
	}
	
	public static void writeToSDCardError(final Context context)
	{
		// Without a flag, the calling activity is finished.
		writeToSDCardError(context, FINISH_ACTIVITY);
	}
	
	public static void writeToSDCardError(final Context context, boolean bPerformFinish)
	{
		Debug.e("Write error on SD Card.", context.getClass());
		errorAlertBox(context,
				context.getResources().getString(R.string.error_write_sd_card_heading),
				context.getResources().getString(R.string.error_write_sd_card), bPerformFinish);
	}
	
	/**
	 * This is the main method for displaying an error message that should be called from inside the other error
	 * handler methods of this class.
	 * @param context The calling activity.
	 * @param errorTitle The error title that should be displayed
	 * @param errorMessage The error message that should be displayed
	 * @param bPerformFinish If this variable is set to true, then the finish() method of the calling Activity will be called.
	 */
	public static void errorAlertBox(final Context context, final String errorTitle, final String errorMessage, final boolean bPerformFinish)
	{
		// No ErrorState is given, so no waiting caller is notified.
		errorAlertBox(context, errorTitle, errorMessage, bPerformFinish, null);
	}
	
	/**
	 * This is the main method for displaying an error message that should be called from inside the other error
	 * handler methods of this class.
	 * @param context The calling activity.
	 * @param errorTitle The error title that should be displayed
	 * @param errorMessage The error message that should be displayed
	 * @param bPerformFinish If this variable is set to true, then the finish() method of the calling Activity will be called.
	 * @param errorState If this variable is not set to null, then the state of the error will be updated to 'false'.
	 * This is e.g. used when barcode cannot be read and the calling method waits for the error to be handled.
	 */
	public static void errorAlertBox(final Context context, final String errorTitle, final String errorMessage, final boolean bPerformFinish, final ErrorState errorState)
	{
		SpannableString errorText = new SpannableString(errorMessage);
		// Linkify.ALL makes web addresses, email addresses, phone numbers and map addresses in the
		// message into link spans.
		Linkify.addLinks(errorText, Linkify.ALL);

		// The dialog does not block. Each handler returns at once, and this is why callers that
		// must wait use an ErrorState.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(errorTitle);
		alertDialog.setMessage(errorText);
		alertDialog.setButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// The state is cleared before finish() so that a waiting caller sees the error as
				// handled even when the activity closes. If bPerformFinish is true, the context
				// must be an Activity.
				if (errorState != null)
					errorState.setState(false);
				if (bPerformFinish)
					((Activity) context).finish();
			}
		});
		alertDialog.setIcon(R.drawable.error_icon);
		// show() must come before findViewById, because the message view only exists once the
		// dialog has been created.
		alertDialog.show();

		// need a MovementMethod so that any html links can be clicked
		TextView messageView = (TextView) alertDialog.findViewById(android.R.id.message);
		messageView.setMovementMethod(LinkMovementMethod.getInstance());
	}

}
