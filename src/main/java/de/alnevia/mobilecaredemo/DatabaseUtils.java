/*
 * Static helpers that move form data between SQLite tables and Android Bundles, using the column
 * layout a DatabaseXmlParser reads from an XML resource. fillBundleFromId reads one row into a
 * Bundle of strings and writes blob columns as files in a cache directory.
 * updateListFormFromBundle and saveFormFromBundle go the other way, turning Bundle strings into
 * ContentValues and bitmap files into PNG blobs. The remaining methods run single-column queries,
 * counts or updates keyed by "_id", LISTREF or PATIENTID. Both blob directions build the file name
 * with FilesystemUtils.getSignatureFilename, so the reader and writer meet on the same file inside
 * cacheDir.
 */
package de.alnevia.mobilecaredemo;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DatabaseUtils {
	
	/**
	 * Values of the UPLOADED column in ObjectData; isUploaded treats only SAVED_AND_UPLOADED as
	 * uploaded, so any other stored number reads as not uploaded.
	 */
	public static final int 	SAVED_AND_UPLOADED = 1;
	public static final int		SAVED = 0;
	
	/**
	 * Fill bundle with data; signature blobs are written as files to the cache directory
	 * @param dbHelper
	 * @param res
	 * @param table
	 * @param xml
	 * @param listRef
	 * @param cacheDir
	 * @return Bundle with data (or null)
	 */
	public static Bundle fillBundleFromId(DatabaseHelper dbHelper, Resources res, String table, int xml, long listRef, File cacheDir) {
		if((dbHelper == null) || (res == null)) {
			return null;
		}
		
		// The handle is left open here; only updateListFormFromBundle and saveFormFromBundle call
		// close().
		SQLiteDatabase sql = dbHelper.getWritableDatabase();
		Bundle b = new Bundle();
		
		DatabaseXmlParser p = new DatabaseXmlParser(res, xml);
		
		// One query per mapped record; records with an empty column name have no database column
		// and are skipped.
		for(int i = 0; i < p.countRecords(); i++) {
			DatabaseRecord rec = p.getRecord(i);
			
			if(rec.getDbColumnName().equals("")) {
				continue;
			}
			
			String column = rec.getDbColumnName();
			
			// Only the first row is read, so listRef acts as the row's _id.
			Cursor cursor = sql.query(table, new String[] { column }, "_id = " + listRef, null, null, null, null);
			
			if(cursor.moveToFirst()) {
				// Every value is stored as a String so the bundle holds one type only; for example
				// an int column holding 42 becomes "42" and a real column holding 3 becomes "3.0".
				switch(rec.getDbType()) {			
				case DatabaseRecord.DB_INT: 
					
				case DatabaseRecord.DB_INT_NOT_NULL:
					b.putString(column, String.valueOf(cursor.getInt(0)));
					break;
				
				case DatabaseRecord.DB_STRING:
					
				case DatabaseRecord.DB_STRING_NOT_NULL:
					b.putString(column, cursor.getString(0));
					break;
					
				case DatabaseRecord.DB_REAL:
					
				case DatabaseRecord.DB_REAL_NOT_NULL:
					b.putString(column, String.valueOf(cursor.getDouble(0)));
				break;
				
		case DatabaseRecord.DB_BLOB:
			
		case DatabaseRecord.DB_BLOB_NOT_NULL:
			// Blob columns put nothing into the bundle; the bytes go to a cache file whose name is
			// built from column and description, the same name updateListFormFromBundle reads
			// back.
			String filename = FilesystemUtils.getSignatureFilename(rec.getDbColumnName(), rec.getDescription());
			
			try {
				// The append flag false overwrites any earlier file with the same name. A NULL blob
				// leaves the file empty.
				FileOutputStream outStream = new FileOutputStream(new File(cacheDir, filename), false);
				try {
					if(!cursor.isNull(0)) {
						outStream.write(cursor.getBlob(0));
					}
				} finally {
					outStream.close();
				}
			} catch (IOException e) {
				Debug.e("Could not write signature!", DatabaseUtils.class);
			}
			
			break;
				
				// DB_NONE and any unknown type leave no key in the bundle.
				default: // not saved
					break;
				}
				
			}
			
			// The cursor is closed whether or not a row was found.
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			
		}
		
		// Callers get null both for null arguments and when no column produced a value, for
		// example when no row has that _id.
		if(b.size() == 0) {
			b = null;
		}
		
		return b;
	}
	
	/**
	 * Update current object (list) with data from a bundle; signatures are read from the cache directory
	 * @param dbHelper
	 * @param res
	 * @param table
	 * @param id
	 * @param bundle
	 * @param cacheDir
	 * @return true if update was successfull
	 */
	public static boolean updateListFormFromBundle(DatabaseHelper dbHelper, Resources res, String table, long id, Bundle bundle, File cacheDir) {
		if((dbHelper == null) || (res == null) || (bundle == null)) {
			return false;
		}
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		
		DatabaseXmlParser p;
		
		// The layout is picked from the table name; any table other than ObjectPatient uses the
		// object_list layout.
		if(table.equals("ObjectPatient")) {
			p = new DatabaseXmlParser(res, R.xml.object_patient);
		}
		else {
			p = new DatabaseXmlParser(res, R.xml.object_list);
		}
		
		for(int i = 0; i < p.countRecords(); i++) {
			DatabaseRecord rec = p.getRecord(i);
			
			if(rec.getDbColumnName().equals("")) {
				continue;
			}
			
			String column = rec.getDbColumnName();
			// Only columns present as strings in the bundle go into the update, so a missing key
			// leaves that column unchanged.
			String value = bundle.getString(column);
			
			if(value == null) {
				continue;
			}
			
			// save bitmap as BLOB
			if(rec.getDbType() == DatabaseRecord.DB_BLOB || rec.getDbType() == DatabaseRecord.DB_BLOB_NOT_NULL) {
				
				// For blob columns the bundle string only marks that the column should be written;
				// the image itself is decoded from the cache file that fillBundleFromId writes
				// under the same name.
				String filename = FilesystemUtils.getSignatureFilename(rec.getDbColumnName(), rec.getDescription());
				
				try {
					FileInputStream in = new FileInputStream(new File(cacheDir, filename));
					Bitmap bmp = BitmapFactory.decodeStream(in, null, null);
					in.close();
					
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// PNG is lossless, so Android ignores the quality argument here.
					bmp.compress(Bitmap.CompressFormat.PNG, 0, stream);
					byte[] byteArray = stream.toByteArray();

					cv.put(column, byteArray);
				} catch (IOException e) {
					Debug.e("Could not write signature!", DatabaseUtils.class);
				}
			}
			else {		
				cv.put(column, value);
			}
		}

		// Only columns placed in cv are changed; true is returned no matter how many rows matched.
		db.update(table, cv, "_id = " + id, null);
		db.close();
		
		return true;
	}
	
	/**
	 * Save form data to DB; mandatory data are given by table, listRef and patientId
	 * @param dbHelper
	 * @param res
	 * @param table
	 * @param xml
	 * @param listRef
	 * @param patientId
	 * @param uploaded
	 * @param bundle
	 * @param locationX
	 * @param locationY
	 * @return getRowId; return -1 if any error occurs
	 */
	public static long saveFormFromBundle(DatabaseHelper dbHelper, Resources res, String table, int xml, long listRef, long patientId, int uploaded, Bundle bundle, ArrayList<Integer> imageIds, int locationX, int locationY) {
		// -1 is also the value SQLiteDatabase.insert returns on failure, so callers check one
		// sentinel.
		if((dbHelper == null) || (res == null) || (bundle == null)) {
			return -1;
		}
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		
		DatabaseXmlParser p = new DatabaseXmlParser(res, xml);
		
		for(int i = 0; i < p.countRecords(); i++) {
			DatabaseRecord rec = p.getRecord(i);
			
			if(rec.getDbColumnName().equals("")) {
				continue;
			}
			
			String column = rec.getDbColumnName();
			String value = bundle.getString(column);
			
			// save bitmap as BLOB
			if( (rec.getDbType() == DatabaseRecord.DB_BLOB || rec.getDbType() == DatabaseRecord.DB_BLOB_NOT_NULL) && value != null && !value.equals("")) {
				// Here the bundle value is a full image path rather than a cache-file marker; a
				// missing or undecodable file leaves the column out of the insert.
				File f = new File(value); // value is a file path here
				
				if(f.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(value);
					
					if(bitmap != null) {
						ByteArrayOutputStream thumbStream = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, thumbStream);
						cv.put(column, thumbStream.toByteArray());
					}
				}
				
			}
			else {		
				// A blob column whose bundle value is the empty string lands in this branch and is
				// stored as an empty string.
				if(value != null) {
					cv.put(column, value);
				}
			}
		}
		
		// Stays -1 when the table name matches none of the three branches.
		long rowId = -1;
		
		// add additionally columns for this table
		if(table.equals("ObjectList")) {
			cv.put("HIDDEN", 0); // not hidden by now
			cv.put("PATIENTID", patientId);
			cv.put("LOCATIONX", locationX);
			cv.put("LOCATIONY", locationY);
			
			rowId = db.insert("ObjectList", "ROWID", cv);
		}
		else if(table.equals("ObjectData")) {
			cv.put("LISTREF", listRef);
			cv.put("UPLOADED", uploaded);
			cv.put("HIDDEN", 0); // not hidden by now
			cv.put("FILENAME", "");
			// Milliseconds since the epoch; getLatestTimestampInDataTable later picks the largest
			// of these per LISTREF.
			cv.put("TIMESTAMP", System.currentTimeMillis());
			
			rowId = db.insert("ObjectData", "ROWID", cv);
		}
		else if(table.equals("ObjectPatient")) {
			cv.put("HIDDEN", 0);
			
			rowId = db.insert("ObjectPatient", "ROWID", cv);
		}
		
		else {
			Debug.e("Wrong TableName!", DatabaseUtils.class);
		}

		// save images if available
		if(imageIds != null) {
			// Image links need the new row id; this early return skips the close() below.
			if(rowId == -1) { // unable to save rowId
				return -1;
			}
			
			// cv is reused, and each pass overwrites the same three keys, so imageIds [4, 9] give
			// two ObjectLinkImages rows with REPORTID rowId and IMAGEID 4 and 9.
			cv.clear();
			
			for(int i = 0; i < imageIds.size(); i++) {
				cv.put("TABLENAME", table);
				cv.put("REPORTID", rowId);
				cv.put("IMAGEID", imageIds.get(i));
				
				db.insert("ObjectLinkImages", "ROWID", cv);
			}
		}
		
		db.close();
		
		return rowId;
	}
	
	/**
	 * Update filename TODO: parameter checking
	 * @param dbHelper
	 * @param id
	 * @param filename
	 */
	public static void updateFilenameForDataTable(DatabaseHelper dbHelper, long id, String filename) {
		// Sets FILENAME on the ObjectData row with this _id, replacing the empty string
		// saveFormFromBundle stores at insert.
		SQLiteDatabase sql = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("FILENAME", filename);
		
		sql.update("ObjectData", values, "_id = " + id, null);
	}
	
	public static void updateUploaded(DatabaseHelper dbHelper, String table, long id, int uploaded) {
		// Only ObjectData has an UPLOADED column here; calls for other tables return without any
		// change.
		if(!table.equals("ObjectData")) {
			return;
		}
		
		SQLiteDatabase sql = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("UPLOADED", uploaded);
		
		sql.update(table, values, "_id = " + id, null);
	}
	
	public static boolean isUploaded(DatabaseHelper dbHelper, String table, long id) {
		boolean uploaded = false;
		
		if(!table.equals("ObjectData")) {
			return uploaded;
		}
		
		SQLiteDatabase sql = dbHelper.getReadableDatabase();
		
		Cursor cursor = sql.query(table, new String[] { "UPLOADED" }, "_id = " + id, null, null, null, null);
		
		if (cursor.moveToFirst()) {
			if(cursor.getInt(0) == SAVED_AND_UPLOADED) {
				uploaded = true;
			}
		}
		
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		return uploaded;
	}
	
	/**
	 * Works on any table; isHidden treats HIDDEN = 1 as hidden and every other value as visible.
	 */
	public static void updateHidden(DatabaseHelper dbHelper, String table, long id, int hidden) {
		SQLiteDatabase sql = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("HIDDEN", hidden);
		
		sql.update(table, values, "_id = " + id, null);
	}
	
	public static boolean isHidden(DatabaseHelper dbHelper, String table, long id) {
		boolean hidden = false;
		
		SQLiteDatabase sql = dbHelper.getReadableDatabase();
		
		Cursor cursor = sql.query(table, new String[] { "HIDDEN" }, "_id = " + id, null, null, null, null);
		
		if (cursor.moveToFirst()) {
			if(cursor.getInt(0) == 1) {
				hidden = true;
			}
		}
		
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		return hidden;
	}
	
	/**
	 * Joins the names as "NAME, VORNAME", so values x and y give "x, y"; an empty VORNAME gives
	 * just x, and a missing row gives "".
	 */
	public static String getPatientName(DatabaseHelper dbHelper, long id) {
		String name = "";

		SQLiteDatabase sql = dbHelper.getReadableDatabase();
		
		Cursor cursor = sql.query("ObjectPatient", 
				new String[] { "NAME", "VORNAME" }, 
				"_id = " + id, null, null, null, null);
		
		if (cursor.moveToFirst()) {
			name = cursor.getString(0);
			String vorname = cursor.getString(1);
			
			if(!vorname.equals("")) {
				name += ", " + vorname;
			}
		}
		
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		return name;
	}

	/**
	 * Get number (count) of wounds for one patient TODO: parameter checking
	 * @param dbHelper
	 * @param patId
	 * @return number of wounds for one patient (nullAble)
	 */
	public static int getWoundCount(DatabaseHelper dbHelper, long patId) {
		SQLiteDatabase sql = dbHelper.getReadableDatabase();
		
		// Counts ObjectList rows whose PATIENTID matches, the column saveFormFromBundle fills for
		// that table.
		Cursor cursor = sql.query("ObjectList", new String[] { "_id" },
				"PATIENTID = " + patId, null, null, null, null);
		
		int count = cursor.getCount();
		
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		return count;
	}

	public static int getNumEntries(DatabaseHelper dbHelper, String table) {
		SQLiteDatabase sql = dbHelper.getReadableDatabase();
		
		Cursor cursor = sql.query(table, new String[] { "_id" },
				null, null, null, null, null);
		
		int numEntries = cursor.getCount();
		
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		return numEntries;
	}

	/**
	 * Counts ObjectData rows linked through LISTREF, as set by saveFormFromBundle.
	 */
	public static int getNumDataEntries(DatabaseHelper dbHelper, long listRef) {
		SQLiteDatabase sql = dbHelper.getReadableDatabase();
		
		Cursor cursor = sql.query("ObjectData", new String[] { "_id" },
				"LISTREF=" + listRef, null, null, null, null);
		
		int numEntries = cursor.getCount();
		
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		return numEntries;
	}

	public static int getNumImagesForListRef(DatabaseHelper dbHelper, long listRef) {
		SQLiteDatabase sql = dbHelper.getReadableDatabase();
		
		Cursor cursor = sql.query("ObjectImages", new String[] { "_id" },
				"LISTREF = " + listRef, null, null, null, null);
		
		int numEntries = cursor.getCount();
		
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		return numEntries;
	}

	/**
	 * Two lookups: the ObjectData row gives LISTREF, then the first column of the list layout is
	 * read from that ObjectList row; "" comes back if any step finds nothing.
	 */
	public static String getListNameForDataTableEntry(DatabaseHelper dbHelper, Resources res, long id) {
		String ret = "";
		
		SQLiteDatabase sql = dbHelper.getReadableDatabase();
		
		Cursor cursor = sql.query("ObjectData", new String[] { "LISTREF" },
				"_id = " + id, null, null, null, null);
		
		if(cursor.moveToFirst()) { // should always be the case
			long listref = cursor.getLong(0);
			
			String column = XMLParserUtils.getFirstColumnNameFromListTable(res);
			
			if(!column.equals("")) {
				Cursor listCursor = sql.query("ObjectList", new String[] { column },
						"_id = " + listref, null, null, null, null);
								
				if(listCursor.moveToFirst()) {
					ret = listCursor.getString(0); // otherwise ret is empty string ""
				}
				
				if(listCursor != null && !listCursor.isClosed()) {
					listCursor.close();
				}
			}
		}
		
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		return ret;
	}

	/**
	 * Returns "" until updateFilenameForDataTable has stored a name, since inserts write an empty
	 * FILENAME.
	 */
	public static String getFilenameForDataTableEntry(DatabaseHelper dbHelper, Resources res, long id) {
		String ret = "";
		
		SQLiteDatabase sql = dbHelper.getReadableDatabase();
		
		Cursor cursor = sql.query("ObjectData", new String[] { "FILENAME" },
				"_id = " + id, null, null, null, null);
		
		if(cursor.moveToFirst()) { // should always be the case
			ret = cursor.getString(0);
		}
		
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		return ret;
	}

	/**
	 * True when insert yields a row id, i.e. anything other than -1.
	 */
	public static boolean saveChart(DatabaseHelper dbHelper, long listref,
			long timestamp, String filename) {
		
		SQLiteDatabase sql = dbHelper.getReadableDatabase();
		ContentValues cv = new ContentValues();
		
		cv.put("LISTREF", listref);
		cv.put("TIMESTAMP", timestamp);
		cv.put("FILENAME", filename);
		
		return sql.insert("ObjectCharts", null, cv) != -1;
	}

	/**
	 * Returns the chart row's FILENAME, or "" when no ObjectCharts row has this _id.
	 */
	public static String getFilenameForChartTableEntry(DatabaseHelper dbHelper, Resources res, long id) {
		String ret = "";
		
		SQLiteDatabase sql = dbHelper.getReadableDatabase();
		
		Cursor cursor = sql.query("ObjectCharts", new String[] { "FILENAME" },
				"_id = " + id, null, null, null, null);
		
		if(cursor.moveToFirst()) { // should always be the case
			ret = cursor.getString(0);
		}
		
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		return ret;
	}

	public static long getLatestTimestampInDataTable(DatabaseHelper dbHelper, long listRef) {
		long timestamp = 0L;
		
		SQLiteDatabase sql = dbHelper.getReadableDatabase();
		
		Cursor cursor = sql.query("ObjectData", new String[] { "TIMESTAMP" }, "LISTREF = " + listRef, null, null, null, null);
		
		// Keeps the maximum over all rows of the list; for timestamps 100, 250 and 180 the result
		// is 250, and 0 is returned when there are none.
		while(cursor.moveToNext()) { // iterate all records
			long t = cursor.getLong(0);
			
			if(t >= timestamp) {
				timestamp = t;
			}
		}
		
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		return timestamp;
	}

	/**
	 * Returns 0 when no ObjectData row has this _id.
	 */
	public static long getTimestampForDataTableEntry(DatabaseHelper dbHelper, long dataRef) {
		long timestamp = 0L;
		
		SQLiteDatabase sql = dbHelper.getReadableDatabase();
		
		Cursor cursor = sql.query("ObjectData", new String[] { "TIMESTAMP" }, "_id = " + dataRef, null, null, null, null);
		
		if(cursor.moveToFirst()) { // should always be the case
			timestamp = cursor.getLong(0);
		}
		
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		return timestamp;
	}

	/**
	 * Returns the patient's NUMMER column, or "" when no row matches.
	 */
	public static String getPatientNumber(DatabaseHelper dbHelper, long id) {
		String number = "";

		SQLiteDatabase sql = dbHelper.getReadableDatabase();
		
		Cursor cursor = sql.query("ObjectPatient", 
				new String[] { "NUMMER" }, 
				"_id = " + id, null, null, null, null);
		
		if (cursor.moveToFirst()) {
			number = cursor.getString(0);
		}
		
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		return number;
	}
	

}
