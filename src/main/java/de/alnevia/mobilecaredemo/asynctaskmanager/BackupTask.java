/*
 * Backs up the app database on a background thread. It copies the database file into the home
 * directory, zips that whole directory into a time-stamped archive in the backup directory, then
 * deletes the copied file. Each step runs only if the previous one succeeded, and the first
 * failure sets fError to the matching BackupActivity code, which doInBackground returns.
 */
package de.alnevia.mobilecaredemo.asynctaskmanager;

import android.content.res.Resources;
import android.os.Environment;

import de.alnevia.mobilecaredemo.BackupActivity;
import de.alnevia.mobilecaredemo.Debug;
import de.alnevia.mobilecaredemo.FilesystemUtils;
import de.alnevia.mobilecaredemo.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

 /**
 * Backup Datenbank
 * 
 */
public class BackupTask extends TaskBase<String, Integer> {

	private int fError = BackupActivity.ERROR_NONE;

	public BackupTask(Resources resources, String[] args) {
		super(resources, args);
	}

	@Override
	protected Integer doInBackground(String... params) {
		// Nachricht für die Statusbar
		publishProgress(params[0]);
		
		newBackup();
		return fError;
	}
	
	// Neues Backup erstellen
	private void newBackup() {
		
		// The copy must succeed first so that the archive contains the database.
		if(copyDB(true)) {
			
			// Backupfile name initialisieren
			String filename = getBackupFilename();

			// Zip sichern
			ZipUtils zip = new ZipUtils();
	    	if(!zip.zipDir(filename, FilesystemUtils.DCA_HOME_DIR)) {
	        	Debug.e("Zip failed", getClass());
	        	fError = BackupActivity.ERROR_ZIP_FAILED;
	        }
	    	
	        // Datenbank löschen
	        else {
	        	// Runs only after a successful zip, so the copy is removed once it is inside the
	        	// archive.
	        	deleteDBFromSDCard();
	        }
		}
		else {
			// Error
			Debug.e("Copy DB to File Error", getClass());
			fError = BackupActivity.ERROR_COPY_DB_FILE;
		}
	}
	
	// Dateinamen generieren
    private String getBackupFilename() {
		String filename = FilesystemUtils.DCA_BACKUP_DIR;
		// The name is the backup dir, then this prefix, then time and date as HH-mm-ss_dd.MM.yyyy,
		// then .zip; two backups started within the same second get the same name.
		filename += "//Backup_";
		
		// Datum und Uhrzeit ranhängen
		Calendar c = Calendar.getInstance(); 
		SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss_dd.MM.yyyy", Locale.GERMAN);
		String date = sdf.format(c.getTime());
		
		filename += date;
		filename += ".zip";
		return filename;
	}
	
    // Temporäre datenbank löschen
	private void deleteDBFromSDCard() {
		File backupDB = new File(FilesystemUtils.DCA_HOME_DIR, "mobilecareDB");
		// A failed delete is recorded as ERROR_DELETE_DB even though the archive was already
		// written.
		if(!backupDB.delete()) {
			Debug.e("Deleting DB Error", getClass());
			fError = BackupActivity.ERROR_DELETE_DB;
		}
	}
    
    /**
     * 
     * Datenbank kopieren:
     * 
     * data/data/de.alnevia.mobilecaredemo
     * 		/databases/mobilecareDB
     * 
     * copyDB(true): Datenbank nach FilesystemUtils.DCA_HOME_DIR
     * copyDB(false): FilesystemUtils.DCA_HOME_DIR/Datenbank nach data/data/...
     * 
     */
    private boolean copyDB(boolean toFile) {
    	boolean copied = false;
    	
    	try {
	        File sd = new File(FilesystemUtils.DCA_HOME_DIR);
	        File data = Environment.getDataDirectory();
	
	        // If the home directory is not writable, nothing is copied and false is returned
	        // without an exception.
	        if (sd.canWrite()) {
	            String currentDBPath = "/data/de.alnevia.mobilecaredemo/databases/mobilecareDB";
	            // Must match the file name that deleteDBFromSDCard removes.
	            String backupDBPath = "mobilecareDB";
	            File currentDB = new File(data, currentDBPath);
	            File backupDB = new File(sd, backupDBPath);
	
	            if (currentDB.exists()) {
	            	FileChannel dbDirChannel = null;
	            	FileChannel sdDirChannel = null;
	            	try {
		            	if(toFile) {
		            		dbDirChannel = new FileInputStream(currentDB).getChannel();
		            		sdDirChannel = new FileOutputStream(backupDB).getChannel();
			                sdDirChannel.transferFrom(dbDirChannel, 0, dbDirChannel.size());
		            	}
		            	else {
		            		// The source is opened first, so a missing copy leaves the database untouched.
		            		sdDirChannel = new FileInputStream(backupDB).getChannel();
		            		dbDirChannel = new FileOutputStream(currentDB).getChannel();
			                dbDirChannel.transferFrom(sdDirChannel, 0, sdDirChannel.size());
		            	}
	            	} finally {
	            		// Both channels are closed even when the transfer throws; copied then
	            		// stays false, because the exception skips that assignment.
	            		if(dbDirChannel != null) {
	            			dbDirChannel.close();
	            		}
	            		if(sdDirChannel != null) {
	            			sdDirChannel.close();
	            		}
	            	}
	                copied = true;
	            }
	            else {
	            	// A missing database is treated like an I/O failure: the empty catch below
	            	// absorbs it, and copyDB returns false.
	            	throw new IOException();
	            }
	        }
    	} catch(IOException e) {}
    	
    	return copied;
    }	
}
