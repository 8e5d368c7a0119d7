package de.alnevia.mobilecaredemo;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.format.Time;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This class provides utility functions for dealing with the filesystem,
 * including the creation of report and signature image filenames.
 */
public class FilesystemUtils
{
	/**
	 * These paths are fixed when the class loads, from the external storage directory at that
	 * moment.
	 */
	public static final String		DCA_HOME_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/formuliser/MobileCare";
	public static final String		DCA_REPORTS_DIR = DCA_HOME_DIR + "/reports";
	public static final String		DCA_IMAGES_DIR = DCA_HOME_DIR + "/images";
	public static final String		DCA_BACKUP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/formuliser/MobileCare-Backup";

	/**
	 * Codes returned by externalStorageState().
	 */
	public static final int			MEDIA_AVAILABLE = 0;
	public static final int			MEDIA_SHARED = 1;
	public static final int			MEDIA_READ_ONLY = 2;
	public static final int			MEDIA_UNAVAILABLE = 3;
	
	/**
	 * Replaces the dots in generated names, so a date dd.mm.yyyy becomes dd-mm-yyyy.
	 */
	public static final char 		FILENAME_SEPARATOR = '-';
	
	private FilesystemUtils()
	{
		// prevent instantiation of this class, as it just contains static functions
	}
	
	/**
	 * Check the state of the SD card
	 * @return int MEDIA_AVAILABLE, MEDIA_SHARED, MEDIA_READ_ONLY or MEDIA_UNAVAILABLE depending on
	 * the state of the external storage.
	 */
	public static int externalStorageState()
	{
		String			state = Environment.getExternalStorageState();
		int				ret;
		
		// Every other state, such as removed or unmounted, counts as unavailable.
		if (state.equals(Environment.MEDIA_MOUNTED))
			ret = MEDIA_AVAILABLE;
		else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
			ret = MEDIA_READ_ONLY;
		else if (state.equals(Environment.MEDIA_SHARED))
			ret = MEDIA_SHARED;
		else
			ret = MEDIA_UNAVAILABLE;
		
		return ret;
	}
	
	/**
	 * Checks to see if DCA_HOME_DIR and its reports and images directories exist and are writable.
	 * Missing directories are created.
	 * @return boolean True if all directories exist and are writable, false otherwise
	 */
	public static boolean initFilesystem()
	{
        File		homeDir = new File(DCA_HOME_DIR);
        File		reportsDir = new File(DCA_REPORTS_DIR);
        File		imagesDir = new File(DCA_IMAGES_DIR);
        
        // exists() comes first because mkdirs() returns false for a directory that already exists.
        // Evaluation stops at the first failure, so later directories are then not created.
        return (homeDir.exists() || homeDir.mkdirs()) && 
        		homeDir.exists() && homeDir.isDirectory() && homeDir.canWrite() &&
        		(reportsDir.exists() || reportsDir.mkdirs()) &&
        		reportsDir.exists() && reportsDir.isDirectory() && reportsDir.canWrite() &&
        		(imagesDir.exists() || imagesDir.mkdirs()) &&
        		imagesDir.exists() && imagesDir.isDirectory() && imagesDir.canWrite();
	}
	
	/**
	 * Generates a unique report file in the reports directory based on the patient name, the list entry,
	 * the current date and a filename extension given as argument (e.g. ".pdf").
	 * @param dbHelper A pointer to the dbHelper class
	 * @param res The resources as given by getResources()
	 * @param resourceXmlId An XML resource id (not used)
	 * @param patientRef The reference to the selected patient record in the database
	 * @param listRef The reference to the selected list record in the database
	 * @param ext The file extension as a string
	 */
	public static File createReportFile(DatabaseHelper dbHelper, Resources res, int resourceXmlId, long patientRef, long listRef, String ext)
	{
		String					filename = res.getString(R.string.report_filename);
		SQLiteDatabase			sql = dbHelper.getReadableDatabase();
		String[]				columns = new String[1];
		Cursor					cursor;
		
		columns[0] = "NAME";
		// If no row matches, this part of the name is left out.
		cursor = sql.query("ObjectPatient", columns, "_id = " + patientRef, null, null, null, null);
		
		if (cursor.moveToFirst())
		{
			filename = filename + cursor.getString(0) + "_";
		}
		
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		
		columns[0] = "WUNDORT";
		cursor = sql.query("ObjectList", columns, "_id = " + listRef, null, null, null, null);
		
		if (cursor.moveToFirst())
		{
			filename = filename + cursor.getString(0) + "_";
		}
		
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		
		Time		time = new Time(Time.getCurrentTimezone());
		String		date;
		
		time.setToNow();
		date = time.format("%d.%m.%Y");
		filename = filename + date;
		// Dots are replaced before the extension is added, which also affects dots in the patient
		// or list name. Spaces and \ / : * ? " < > | then become "_".
		filename = replaceInvalidChars(filename.replace('.', FILENAME_SEPARATOR));
		
		File		f;
		/*
		 * In case that the above filename exists already, a counter
		 * in parentheses is appended until a free name is found.
		 */
		int 			count = 1;
		String			t = ext;
		File			reportsDir = new File(DCA_REPORTS_DIR);
		
		// The first candidate is "name.pdf", then "name(2).pdf", "name(3).pdf" and so on until a
		// name is free.
		do
		{
			if (count > 1)
				t = "(" + count + ")" + ext;
			
			f = new File(reportsDir, filename + t);
			count++;
		} while (f.exists());
		
		// The file is only named, not created. Two calls made before anything is written can
		// return the same name.
		return f;
	}
	
	
	/**
	 * Generates a unique rich text report file in the reports directory based on the list entry
	 * and the date of the given timestamp.
	 * @param dbHelper A pointer to the dbHelper class
	 * @param res The resources as given by getResources()
	 * @param listRef The list item reference that should be exported
	 * @param timestamp The timestamp whose date is used in the filename
	 */
	public static File createChartReportFile(DatabaseHelper dbHelper, Resources res, long listRef, long timestamp)
	{
		String						filename = "Stat_";	
		SQLiteDatabase				sql = dbHelper.getReadableDatabase();
		String[]					columns;
		Cursor						cursor;
		
		columns = new String[1];
		columns[0] = XMLParserUtils.getFirstColumnNameFromListTable(res);
		
		cursor = sql.query("ObjectList", columns, "_id = " + listRef, null, null, null, null);
		
		if (cursor.moveToFirst())
		{
			filename = filename + cursor.getString(0) + "_";
		}
		
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		
		Date			d = new Date(timestamp);
		
		// The pattern is fixed, so the locale only affects formatting, not the order of the
		// fields.
		SimpleDateFormat 	sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
		String 			date = sdf.format(d);
		
		filename = filename + date;
		filename = replaceInvalidChars(filename.replace('.', FILENAME_SEPARATOR));
		
		File		f;
		/*
		 * In case that the above filename exists already, a counter
		 * in parentheses is appended until a free name is found.
		 */
		int 			count = 1;
		String			t = ".rtf";
		File			reportsDir = new File(DCA_REPORTS_DIR);
		
		do
		{
			if (count > 1)
				t = "(" + count + ").rtf";
			
			f = new File(reportsDir, filename + t);
			count++;
		} while (f.exists());
		
		return f;
	}
	
	/**
	 * Removes a complete directory structure from the filesystem.
	 * @param dir Recursively removes the given directory and all files inside.
	 * @throws FileNotFoundException if a file or directory could not be deleted
	 */
	public static void deleteDir(File dir) throws java.io.FileNotFoundException
	{
		// Children are deleted first, because delete() fails on a directory that is not empty. The
		// first failure throws and leaves the remaining files in place.
		if (dir.isDirectory())
		{
			File[] children = dir.listFiles();
			
	        for (File child : children)
	        {
	        	deleteDir(child);
	        }
	    }
		
		if (!dir.delete())
			throw new java.io.FileNotFoundException("Failed to delete file: " + dir);
	}
	
	public static String replaceInvalidChars(String filename)
	{
		// Each of \ / : * ? " < > | and space becomes "_", e.g. "A B/C" becomes "A_B_C".
		return filename.replaceAll("[\\\\/:*?\"<>| ]", "_");
	}
	
	public static String getSignatureFilename(String columnName, String description)
	{
		// E.g. columnName "Doe" and description "7" give "SIG_Doe_7.png".
		String			sig = "SIG_" + columnName + "_" + description + ".png";
		
		return replaceInvalidChars(sig);
	}
	
	/**
	 * Warning: This deletes all files that begin with "SIG_"
	 * @param cache The directory to clean up
	 */
	public static void deleteAllCacheFiles(File cache)
	{
		String[]				fileNames = cache.list();
		File					f;
		
		for (int i=0;i<fileNames.length;i++)
		{
			// The prefix must match getSignatureFilename(), or signature files are kept.
			if (fileNames[i].startsWith("SIG_"))
			{
				f = new File(cache, fileNames[i]);
				f.delete();
			}
		}
	}
}
