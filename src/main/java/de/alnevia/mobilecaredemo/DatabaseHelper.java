/*
 * Builds the schema of the app's SQLite database the first time it is opened. Three tables have
 * fixed columns and are created from literal SQL: images with a thumbnail blob, links between
 * images and reports, and charts. Three more (list, data, patient) start with a fixed set of
 * columns, and DatabaseXmlParser then adds one column for each persisted record in an XML
 * resource. CameraActivity writes its captured images into TABLEIMAGES through this helper.
 */
package de.alnevia.mobilecaredemo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * These are indices for the XML-driven loop in onCreate, and MAX_TABLES is one past the last
	 * of them (3). Adding such a table needs a new index, a matching switch case and an updated
	 * MAX_TABLES.
	 */
	private static final int CREATE_TABLELIST = 0;
	private static final int CREATE_TABLEDATA = 1;
	private static final int CREATE_TABLEPATIENT = 2;
	private static final int MAX_TABLES = CREATE_TABLEPATIENT + 1;

	public static final String TABLELIST = "ObjectList";
	public static final String TABLEDATA = "ObjectData";
	public static final String TABLEIMAGES = "ObjectImages";
	public static final String TABLELINKIMAGES = "ObjectLinkImages";
	public static final String TABLECHARTS = "ObjectCharts";
	public static final String TABLEPATIENT = "ObjectPatient";
	
	
	public static final int RESOURCEPATIENT = R.xml.object_patient;
	public static final int RESOURCELIST = R.xml.object_list;
	public static final int RESOURCEDATA = R.xml.object_data;
	
	public static final String DBNAME = "mobilecareDB";
	/**
	 * SQLiteOpenHelper calls onCreate only when no database file exists yet, and onUpgrade when
	 * the stored version is lower than this value.
	 */
	public static final int DBVERSION = 1;
	

	/**
	 * Kept so that onCreate can read the XML resources. onCreate runs later, on the first
	 * getWritableDatabase or getReadableDatabase call, not in the constructor.
	 */
	private Context fContext;
	


	public DatabaseHelper(Context pContext) {
		super(pContext, DBNAME, null, DBVERSION);
		
		this.fContext = pContext;
	}

	@Override
	public void onCreate(SQLiteDatabase pDatabase) {
		Debug.v("onCreate starts", this.getClass());
		String lTableCreate = "";
		
		/* my table, where the images are stored. */ 
		lTableCreate = "CREATE TABLE " + TABLEIMAGES + "( _id INTEGER PRIMARY KEY, " +
		"FILENAME TEXT, LISTREF INTEGER, LISTENTRYNAME TEXT, COMMENT TEXT, DATE TEXT, " +
		"ISMARKED INTEGER, SIZE1 INTEGER, SIZE2 INTEGER, SIZE3 INTEGER, " +
		"WIDTH INTEGER, HEIGHT INTEGER, NAME1 TEXT, NAME2 TEXT, NAME3 TEXT, " + 
		"THUMBNAIL BLOB);";
		Debug.v("Creating image table", this.getClass());
		pDatabase.execSQL(lTableCreate);

		/* my table, where the images are linked */
		lTableCreate = "CREATE TABLE " + TABLELINKIMAGES + "( _id INTEGER PRIMARY KEY, " +
		"TABLENAME TEXT, REPORTID INTEGER, IMAGEID INTEGER);";
		Debug.v("Creating images link table", this.getClass());
		pDatabase.execSQL(lTableCreate);

		/* my table, where the charts are stored. */ 
		lTableCreate = "CREATE TABLE " + TABLECHARTS + "( _id INTEGER PRIMARY KEY, " +
		"LISTREF TEXT, TIMESTAMP INTEGER, FILENAME TEXT);";
		Debug.v("Creating chart table", this.getClass());
		pDatabase.execSQL(lTableCreate);
		
		/*
		 * create data stores which are defined by XML resource files.
		 * 
		 */
		for (int lTableIndex = 0; lTableIndex < MAX_TABLES; lTableIndex++) {
			DatabaseXmlParser lParser = null;
			// Makes sure only columns after the first are preceded by a comma. The fixed prefix
			// already ends in ", ", so the first XML column follows it directly.
			boolean lFirstTimeExec = true;
			lTableCreate = "";
			switch (lTableIndex) {
			case CREATE_TABLELIST:
				lTableCreate += "CREATE TABLE " + TABLELIST + "( _id INTEGER PRIMARY KEY, " +
				"HIDDEN INTEGER, PATIENTID INTEGER, LOCATIONX INTEGER, " +
				"LOCATIONY INTEGER, ";
				lParser = new DatabaseXmlParser(this.fContext.getResources(), RESOURCELIST);
				break;
			case CREATE_TABLEDATA:
				lTableCreate += "CREATE TABLE " + TABLEDATA + "( _id INTEGER PRIMARY KEY, " +
				"UPLOADED INTEGER, HIDDEN INTEGER, LISTREF INTEGER, FILENAME TEXT, " +
				"TIMESTAMP INTEGER, ";
				lParser = new DatabaseXmlParser(this.fContext.getResources(), RESOURCEDATA);
				break;
			case CREATE_TABLEPATIENT:
				lTableCreate += "CREATE TABLE " + TABLEPATIENT + "( _id INTEGER PRIMARY KEY, " +
				"HIDDEN INTEGER, ";
				lParser = new DatabaseXmlParser(this.fContext.getResources(), RESOURCEPATIENT);
				break;
			}
			int lRecordCount = lParser.countRecords();
			for (int lRecordIndex = 0; lRecordIndex<lRecordCount; lRecordIndex++) {
				DatabaseRecord lCurrentRecord = lParser.getRecord(lRecordIndex);
				// don't create columns which must not be persisted, spacers and ImageViews are
				// all columns with empty column name
				if ((!lCurrentRecord.getDbColumnName().equals("")) && (lCurrentRecord.getDbType() != DatabaseRecord.DB_NONE)) {
					// Example for the list table with records A (DB_STRING), a spacer with an
					// empty name, and B (DB_INT): the spacer is skipped, and the result is "...
					// LOCATIONY INTEGER, A TEXT,\nB INTEGER);".
					if (!lFirstTimeExec) {
						lTableCreate += ",\n";
					} else {
						lFirstTimeExec = false;
					}
					lTableCreate += (lCurrentRecord.getDbColumnName() + " ");
					// A db type without a case below leaves the column untyped, which SQLite accepts.
					switch (lCurrentRecord.getDbType()) {
					// these data can be null
					case DatabaseRecord.DB_STRING:
						lTableCreate += "TEXT";
						break;
					case DatabaseRecord.DB_INT:
						lTableCreate += "INTEGER";
						break;
					case DatabaseRecord.DB_REAL:
						lTableCreate += "REAL";
						break;
					// these data mustn't be null
					case DatabaseRecord.DB_STRING_NOT_NULL:
						lTableCreate += "TEXT NOT NULL";
						break;
					case DatabaseRecord.DB_INT_NOT_NULL:
						lTableCreate += "INTEGER NOT NULL";
						break;
					case DatabaseRecord.DB_REAL_NOT_NULL:
						lTableCreate += "REAL NOT NULL";
						break;
					// only these 2 mean the same for the DB
					case DatabaseRecord.DB_BLOB:
					case DatabaseRecord.DB_BLOB_NOT_NULL:
						lTableCreate += "BLOB";
						break;
					default:
						break;
					}
				}
			}
			// Closes the column list that the fixed prefix opened. The statement for each of the
			// three tables is run as soon as it is built.
			lTableCreate += ");";
			Debug.v("onCreate: " + lTableCreate, this.getClass());
			pDatabase.execSQL(lTableCreate);
		} 
		Debug.v("onCreate finished", this.getClass());
	}

	/**
	 * Left empty, so raising DBVERSION keeps the existing tables as they are. Columns later added
	 * to the XML resources reach a device only when its database is created anew.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase pDatabase, int pOldVersion, int pNewVersion) {
	}
}
