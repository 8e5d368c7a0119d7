/*
 * Lists the backup zip archives in the backup directory and lets the user create a new backup or
 * restore a listed one, with both jobs run as background tasks through an AsyncTaskManager. A new
 * backup starts from the button. A restore starts when a list row is tapped and the user confirms
 * two dialogs in turn, first an information dialog and then a warning dialog. Both paths
 * initialise the filesystem before handing a BackupTask or RestoreTask to the manager. When a task
 * finishes, onTaskComplete reads its Integer result: ERROR_NONE shows a success dialog and, after
 * a backup, reloads the list, while other codes go through showError to ErrorHandler. The running
 * task is passed across configuration changes through onRetainNonConfigurationInstance and
 * handleRetainedTask, and the list's scroll position is kept in the saved-instance bundle.
 */
package de.alnevia.mobilecaredemo;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import de.alnevia.mobilecaredemo.asynctaskmanager.AsyncTaskManager;
import de.alnevia.mobilecaredemo.asynctaskmanager.BackupTask;
import de.alnevia.mobilecaredemo.asynctaskmanager.OnTaskCompleteListener;
import de.alnevia.mobilecaredemo.asynctaskmanager.RestoreTask;
import de.alnevia.mobilecaredemo.asynctaskmanager.TaskBase;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackupActivity extends ListActivity implements
		OnTaskCompleteListener {

	/**
	 * Map keys for each list row; updateList binds them, in this order, to the four text views of
	 * a backup_list_item row.
	 */
	private static final String COLUMN_DATE = "DATE";
	private static final String COLUMN_TIME = "TIME";
	private static final String COLUMN_FILENAME = "FILENAME";
	private static final String COLUMN_FILESIZE = "FILESIZE";
	/**
	 * Bundle keys for the index of the first visible row and its pixel offset, written in
	 * onSaveInstanceState and read back in onCreate.
	 */
	private static final String SCROLL_POSITION = "ScrollPosition";
	private static final String SCROLL_LISTTOP = "ScrollListTop";

	/**
	 * Result codes a task delivers as its Integer result; onTaskComplete treats ERROR_NONE as
	 * success and passes any other value to showError.
	 */
	public static final int ERROR_NONE = 0;
	public static final int ERROR_DELETE_HOME_DIR = 1;
	public static final int ERROR_COPY_FILE_DB = 2;
	public static final int ERROR_COPY_DB_FILE = 3;
	public static final int ERROR_MISSING_BACKUP = 4;
	public static final int ERROR_DELETE_DB = 5;
	public static final int ERROR_UNZIP_FAILED = 6;
	public static final int ERROR_ZIP_FAILED = 7;
	public static final int ERROR_INIT_FILESYSTEM = 8;

	/**
	 * Passed to finishAfterSaving to pick the success dialog's title and message.
	 */
	private static final int BACKUP_DIALOG = 1;
	private static final int RESTORE_DIALOG = 2;

	/**
	 * Created in onCreate and used to start both backup and restore tasks; its task is handed to
	 * the next instance on a configuration change.
	 */
	private AsyncTaskManager fAsyncTaskManager;

	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Each item is a HashMap built in getMappedList; the literal "FILENAME" equals
			// COLUMN_FILENAME, so the bare file name, not a full path, goes into the confirmation
			// dialogs.
			Adapter adapter = parent.getAdapter();

			HashMap<String, String> hm = (HashMap<String, String>) adapter
					.getItem(position);
			String filename = hm.get("FILENAME");
			informationWindow(filename);

		}
	}

	private class NewBackupOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// If the filesystem cannot be initialised, an error is shown with KEEP_ACTIVITY and no
			// task is created.
			if (!FilesystemUtils.initFilesystem()) {
				ErrorHandler.initFileSystemError(BackupActivity.this,
						ErrorHandler.KEEP_ACTIVITY);
			} else {
				// BackupTask gets a single parameter, the progress text.
				fAsyncTaskManager
						.setupTask(new BackupTask(getResources(),
								new String[] { getString(R.string.backup_progress_backup_text) }));
			}
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// -1 means no saved position, and the list then keeps its default scroll.
		int scrollPosition = -1;
		int scrollListTop = 0;
		if (icicle != null) {
			scrollPosition = icicle.getInt(SCROLL_POSITION, -1);
			scrollListTop = icicle.getInt(SCROLL_LISTTOP, 0);
		}

		setContentView(R.layout.backup_activity);
		ImageButton newBackup = (ImageButton) findViewById(R.id.backup_new);
		newBackup.setOnClickListener(new NewBackupOnClickListener());
		initList();

		fAsyncTaskManager = new AsyncTaskManager(this, this);
		// Receives what the previous instance returned from onRetainNonConfigurationInstance, or
		// null on a fresh start, so a task running during a rotation reports to this activity.
		fAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		// Applied only after initList has set the adapter; if the backup directory could not be
		// listed, no adapter is set.
		if (scrollPosition >= 0) {
			final ListView list = getListView();
			list.setSelectionFromTop(scrollPosition, scrollListTop);
		}

		// check for external storage unavailable (MEDIA_SHARED) or otherwise unusable (MEDIA_READ_ONLY and above)
		if (FilesystemUtils.externalStorageState() == FilesystemUtils.MEDIA_SHARED) {
			// MEDIA_SHARED is tested first, so it gets its own message even if its value would
			// also pass the >= test below.
			ErrorHandler.externalStorageUnavailable(BackupActivity.this);
		} else if (FilesystemUtils.externalStorageState() >= FilesystemUtils.MEDIA_READ_ONLY) {
			ErrorHandler.initFileSystemError(BackupActivity.this);
		}
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			Debug.e("Task cancelled", getClass());
		} else {
			// -1 stays if get() throws; it is not ERROR_NONE and matches no case in showError, so
			// only the log records the failure.
			int result = -1;
			try {
				result = (Integer) task.get();
			} catch (Exception e) {
				Debug.e("Task delivered no result", getClass());
				e.printStackTrace();
			}
			if (result != ERROR_NONE) {
				showError(result);
			} else {
				// Only a backup adds a file to the directory, so only that branch reloads the
				// list.
				if (task instanceof RestoreTask) {
					finishAfterSaving(RESTORE_DIALOG);
				} else {
					finishAfterSaving(BACKUP_DIALOG);
					updateList();
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		ListView list = getListView();
		// The position and the top offset of the first visible child together restore the exact
		// scroll; child 0 is null for an empty list, and then offset 0 is stored.
		int position = list.getFirstVisiblePosition();
		View v = list.getChildAt(0);
		int listTop = v != null ? v.getTop() : 0;
		outState.putInt(SCROLL_POSITION, position);
		outState.putInt(SCROLL_LISTTOP, listTop);
	}

	@Override
	public boolean onSearchRequested() {
		/**
		 * Do not allow search function here.
		 */
		return false;
	}

	public void onBackClick(View view) {
		finish();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the manager's current task to the next instance; onCreate passes it to
		// handleRetainedTask.
		return fAsyncTaskManager.retainTask();
	}

	private void initList() {

		updateList();
		final ListView list = getListView();
		list.setOnItemClickListener(new ListOnItemClickListener());
	}

	private void updateList() {
		// File.list returns null when the directory does not exist or cannot be read; the list
		// then keeps whatever adapter it had.
		final File backupDir = new File(FilesystemUtils.DCA_BACKUP_DIR);
		final String[] dirList = backupDir.list(new BackupFilenameFilter());

		if (dirList != null) {

			final List<? extends Map<String, String>> dirListMap = getMappedList(dirList);

			final ListView list = getListView();
			SimpleAdapter dirListAdapter = new SimpleAdapter(this,
					dirListMap, R.layout.backup_list_item, new String[] {
							COLUMN_DATE, COLUMN_TIME, COLUMN_FILENAME,
							COLUMN_FILESIZE }, new int[] {
							R.id.list_item_top1, R.id.list_item_top2,
							R.id.list_item_bottom1, R.id.list_item_bottom2 });
			list.setAdapter(dirListAdapter);
		}
	}

	private class BackupFilenameFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String filename) {

			// The match is case-sensitive: "Backup_1.zip" passes, but "backup_1.zip" and
			// "Backup_1.ZIP" do not.
			if (filename.endsWith(".zip") && filename.startsWith("Backup_")) {
				return true;
			}
			return false;
		}
	}

	private List<? extends Map<String, String>> getMappedList(String[] dirList) {
		// Each row calls getDate, getTime and getFilesize, and each of these looks the file up
		// again under the backup directory.
		final List<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map;

		// list backups in reverse order
		for (int i = dirList.length - 1; i >= 0; i--) {
			map = new HashMap<String, String>();
			map.put(COLUMN_DATE, getDate(dirList[i]));
			map.put(COLUMN_TIME, getTime(dirList[i]));
			map.put(COLUMN_FILENAME, dirList[i]);
			map.put(COLUMN_FILESIZE, getFilesize(dirList[i]));
			mList.add(map);
		}

		return (mList);
	}

	private String getDate(String filename) {
		final File file = new File(FilesystemUtils.DCA_BACKUP_DIR + "/" + filename);
		// lastModified returns 0 for a missing file, which formats as the epoch; getDate and
		// getTime use the default locale's SHORT style.
		final long millis = file.lastModified();
		final Date date = new Date(millis);

		return (DateFormat.getDateInstance(DateFormat.SHORT).format(date));
	}

	private String getTime(String filename) {
		final File file = new File(FilesystemUtils.DCA_BACKUP_DIR + "/" + filename);
		final long millis = file.lastModified();
		final Date date = new Date(millis);

		return (DateFormat.getTimeInstance(DateFormat.SHORT).format(date));
	}

	private String getFilesize(String filename) {
		final File file = new File(FilesystemUtils.DCA_BACKUP_DIR + "/" + filename);
		final long bytes = file.length();

		final DecimalFormat df = new DecimalFormat("#.##");
		// Example: 3,000,000 bytes / 1048576 = 2.861…, shown as "2.86 MB". "#.##" drops trailing
		// zeros, so 1,572,864 bytes gives "1.5 MB" and 0 bytes gives "0 MB".
		return (df.format(bytes / 1048576.0) + " MB"); // 1048576 = 1024 x 1024
	}

	private void informationWindow(final String filename) {
		final AlertDialog alertDialog = new AlertDialog.Builder(
				BackupActivity.this).create();
		alertDialog.setTitle(getString(R.string.backup_info_title));
		alertDialog.setIcon(android.R.drawable.ic_dialog_info);
		String message = getString(R.string.backup_info_msg) + "\n" + filename
				+ "\n\n";
		alertDialog.setMessage(message);
		// Cancel goes in the first button slot and OK in the second; OK opens securityWindow with
		// the same filename, and Cancel ends the chain.
		alertDialog.setButton(getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				});
		alertDialog.setButton2(getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						securityWindow(filename);
					}
				});
		alertDialog.show();
	}

	private void securityWindow(final String filename) {
		final AlertDialog alertDialog = new AlertDialog.Builder(
				BackupActivity.this).create();
		alertDialog.setTitle(getString(R.string.backup_warning_title));
		alertDialog.setMessage(getString(R.string.backup_warning_msg));
		alertDialog.setButton(getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				});
		alertDialog.setButton2(getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Second confirmation; only this OK starts the restore.
						restoreBackup(filename);
					}
				});
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog.show();
	}

	/**
	 * path receives the bare file name from the list; RestoreTask gets the parameters {file name,
	 * progress text}.
	 */
	private void restoreBackup(final String path) {
		if (!FilesystemUtils.initFilesystem()) {
			ErrorHandler.initFileSystemError(this, ErrorHandler.KEEP_ACTIVITY);
		} else {
			fAsyncTaskManager.setupTask(new RestoreTask(getResources(),
					new String[] { path,
							getString(R.string.backup_progress_restore_text) }));
		}
	}

	/**
	 * Shows a dialog informing about the finished backup or restore.
	 */
	private void finishAfterSaving(int dialogCode) {
		// Title and message stay empty if dialogCode matches neither constant.
		String title = "";
		String message = "";
		if (dialogCode == RESTORE_DIALOG) {
			title = getString(R.string.backup_restore_title);
			message = getString(R.string.backup_restore_msg);

		} else if (dialogCode == BACKUP_DIALOG) {
			title = getString(R.string.backup_backup_title);
			message = getString(R.string.backup_backup_msg);
		}
		final AlertDialog alertDialog = new AlertDialog.Builder(
				BackupActivity.this).create();
		alertDialog.setTitle(title);
		alertDialog.setIcon(android.R.drawable.ic_dialog_info);
		alertDialog.setMessage(message);

		alertDialog.setButton(getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alertDialog.show();
	}

	private void showError(int errorCode) {

		// Zip, unzip and init failures all show the same file system error; ERROR_NONE and codes
		// with no case, such as -1, show nothing.
		switch (errorCode) {

		case ERROR_COPY_DB_FILE:
			ErrorHandler.copyDBToFileError(this);
			break;
		case ERROR_COPY_FILE_DB:
			ErrorHandler.copyFileToDBError(this);
			break;
		case ERROR_DELETE_DB:
			ErrorHandler.deletingDBError(this);
			break;
		case ERROR_DELETE_HOME_DIR:
			ErrorHandler.deleteHomeDirError(this);
			break;
		case ERROR_MISSING_BACKUP:
			ErrorHandler.backupDoesNotExistError(this);
			break;
		case ERROR_UNZIP_FAILED:
			ErrorHandler.initFileSystemError(this);
			break;
		case ERROR_ZIP_FAILED:
			ErrorHandler.initFileSystemError(this);
			break;
		case ERROR_INIT_FILESYSTEM:
			ErrorHandler.initFileSystemError(this);
			break;
		}
	}

}
