package de.alnevia.mobilecaredemo;

import android.view.View;

import java.util.ArrayList;

/**
 * Class representing a single form record, mapped to a database column.
 * <p>
 * <b>Attributes:</b>
 * <ul>
 *  <li>fDescription (String) Description name displayed in list views.</li>
 *  <li>fDbColumnName (String) Column name used in database.</li>
 *  <li>fType (int) Type of record: edittext, date, checkbox, spinner ...</li>
 * </ul>
 */
public class DatabaseRecord {
	
	/**
	 * Fallback type given by the string constructor when the type name matches none of the names
	 * below.
	 */
	public static final int NONE = 							0x00;
	
	/**
	 * Widget types. The string constructor maps each from its name, ignoring case, so "EditText"
	 * gives EDITTEXT.
	 */
	public static final int EDITTEXT = 						0x01;
	public static final int EDITTEXTNUM = 					0x02;
	public static final int DATE = 							0x03;
	public static final int CHECKBOX = 						0x04;
	public static final int RADIOBUTTON = 					0x05;
	public static final int SPINNER = 						0x06;
	public static final int HEADING = 						0x07;
	public static final int TEXT =							0x08;
	public static final int SEPARATOR = 					0x09;
	public static final int TIME = 							0x0a;
	public static final int SIGNATURE = 					0x0b;
	public static final int RATINGBAR = 					0x0c;
	public static final int EDITMONEY =						0x0d;
	
	/**
	 * Storage types for the column. DB_NONE, the fallback for an unknown name, hits the default
	 * branch in DatabaseUtils.fillBundleFromId, so that column is never copied into a bundle.
	 */
	public static final int DB_NONE =							0;
	public static final int DB_STRING =							1;
	public static final int DB_INT =							2;
	public static final int DB_STRING_NOT_NULL =				3;
	public static final int DB_INT_NOT_NULL =					4;
	public static final int DB_REAL = 							5;
	public static final int DB_REAL_NOT_NULL = 					6;
	public static final int DB_BLOB =							7;
	public static final int DB_BLOB_NOT_NULL =					8;
	
	private String fDescription = 				"";
	private String fDbColumnName = 				"";
	private String fInitValue =					"";
	private int fType=  						NONE;
	private int fDbType=  						DB_NONE;
	
	/**
	 * Stays null until the first addItem call, so a record without items reports null rather than
	 * an empty list.
	 */
	private ArrayList<String> fItems =			null;
	/**
	 * Each result type has its own field. A setter changes only its own field, and the others keep
	 * their earlier values.
	 */
	private String fResultString =				"";
	private boolean fResultBool =				false;
	private float fResultFloat = 				0.0f;
	private int fResultInt = 				0;
	
	private View fView = null;
	
	private boolean fHasResult = 				false;
	private boolean fHasChart = 				false;
	
	/**
	 * Only the string constructor limits this to ratingbars. The int constructor and setNumStars
	 * take any value.
	 */
	private int fNumStars;
	
	
	/**
	 * Default constructor.
	 */
	DatabaseRecord() {
		
	}
	
	/**
	 * Constructor.
	 * @param description
	 * 					  Description to be displayed in a list view.
	 * @param dbColumnName
	 * 					   Column name in the database.
	 * @param type
	 * 					   Type such as edittext, date, ...
	 * @param hasChart
	 * 							if display with chart graphic
	 * @param numStars
	 * 							number of stars for ratingbar
	 */
	DatabaseRecord(int id, String description, String dbColumnName, int type, int dbType, String initValue, boolean hasChart, int numStars) {
		// Values are stored as given, with no check that the type or dbType is one of the
		// constants above.
		fDescription = description;
		fDbColumnName = dbColumnName;
		fType = type;
		fDbType = dbType;
		fInitValue = initValue;
		fHasChart = hasChart;
		fNumStars = numStars;
	}
	
	/**
	 * Constructor.
	 * @param description
	 * 					  Description to be displayed in a list view.
	 * @param dbColumnName
	 * 					   Column name in the database.
	 * @param type
	 * 					   Type such as edittext, date, ...
	 * @param hasChart
	 * 							value if has chart
	 * @param numStars
	 * 							number of stars for ratingbar
	 */
	DatabaseRecord(String description, String dbColumnName, String type, String dbType, String initValue, boolean hasChart, int numStars) {
		fDescription = description;
		fDbColumnName = dbColumnName;
		fInitValue = initValue;
		// Starts at 0 and takes numStars only in the ratingbar branch, so other types always
		// report 0 stars.
		fNumStars = 0;
		
		// Each test matches the whole string ignoring case. A null type throws
		// NullPointerException here.
		if(type.compareToIgnoreCase("edittext") == 0) {
			fType = EDITTEXT;
		}
		else if(type.compareToIgnoreCase("edittextnum") == 0) {
			fType = EDITTEXTNUM;
		}
		else if(type.compareToIgnoreCase("date") == 0) {
			fType = DATE;
		}
		else if(type.compareToIgnoreCase("checkbox") == 0) {
			fType = CHECKBOX;
		}
		else if(type.compareToIgnoreCase("radiobutton") == 0) {
			fType = RADIOBUTTON;
		}
		else if(type.compareToIgnoreCase("spinner") == 0) {
			fType = SPINNER;
		}
		else if(type.compareToIgnoreCase("heading") == 0) {
			fType = HEADING;
		}
		else if(type.compareToIgnoreCase("text") == 0) {
			fType = TEXT;
		}
		else if(type.compareToIgnoreCase("separator") == 0) {
			fType = SEPARATOR;
		}
		else if(type.compareToIgnoreCase("time") == 0) {
			fType = TIME;
		}
		else if(type.compareToIgnoreCase("signature") == 0) {
			fType = SIGNATURE;
		}
		else if(type.compareToIgnoreCase("ratingbar") == 0) {
			fType = RATINGBAR;
			fNumStars = numStars;
		}
		else if(type.compareToIgnoreCase("editmoney") == 0) {
			fType = EDITMONEY;
		}
		else {
			fType = NONE;
		}
		
		// Whole-string matching means "string" cannot match "stringnotnull", so the order of these
		// tests does not matter.
		if(dbType.compareToIgnoreCase("stringnotnull") == 0) {
			fDbType = DB_STRING_NOT_NULL;
		}
		else if(dbType.compareToIgnoreCase("intnotnull") == 0) {
			fDbType = DB_INT_NOT_NULL;
		}
		else if(dbType.compareToIgnoreCase("string") == 0) {
			fDbType = DB_STRING;
		}
		else if(dbType.compareToIgnoreCase("int") == 0) {
			fDbType = DB_INT;
		}
		else if(dbType.compareToIgnoreCase("realnotnull") == 0) {
			fDbType = DB_REAL_NOT_NULL;
		}
		else if(dbType.compareToIgnoreCase("real") == 0) {
			fDbType = DB_REAL;
		}
		
		else if(dbType.compareToIgnoreCase("blob") == 0) {
			fDbType = DB_BLOB;
		}
		
		else if(dbType.compareToIgnoreCase("blobnotnull") == 0) {
			fDbType = DB_BLOB_NOT_NULL;
		}
		else {
			// An unrecognised or empty dbType name leaves the column out of bundles built by
			// DatabaseUtils.fillBundleFromId.
			fDbType = DB_NONE;
		}
		
		
		fHasChart = hasChart;
	
	}
	
	/**
	 * Adds an item to the list of items.
	 * @param item
	 * 			   Item to add.
	 */
	public void addItem(String item) {
		// Created on first use, so records that never get items keep fItems null.
		if(fItems == null) {
			fItems = new ArrayList<String>();
		}
		
		fItems.add(item);
	}
	
	/**
	 * Returns the list of items.
	 * @return List of items.
	 */
	public ArrayList<String> getItemList() {
		// Returns the stored list itself, so changes by the caller show up in this record. Returns
		// null if addItem was never called.
		return fItems;
	}
	
	/**
	 * Returns a reference to the column name associated with this record entry.
	 * @return Column name.
	 */
	public String getDbColumnName() {
		return fDbColumnName;
	}
	
	/**
	 * Returns the db type associated with this record entry.
	 * @return Db type.
	 */
	public int getDbType() {
		return fDbType;
	}
	
	/**
	 * Returns a reference to the description associated with this record entry.
	 * @return Description.
	 */
	public String getDescription() {
		return fDescription;
	}
	
	/**
	 * Returns the initial value as String (or empty string).
	 * @return Initial value.
	 */
	public String getInitValue() {
		return fInitValue;
	}
	
	/**
	 * Returns the initial value in numeric (int) representation.
	 * @return Initial value in numeric (int) representation or -1 if conversion
	 * 		   fails.
	 */
	public int getIntInitValue() {
		// Returns -1 for an empty or non-numeric init value, which cannot be told apart from a
		// stored "-1". Surrounding spaces are trimmed, so " 12 " gives 12.
		int i = -1;
		
		try {
			i = Integer.parseInt(fInitValue.trim());
		} catch (NumberFormatException ex) { /* ignore */ }
		
		return i;
	}
	
	/**
	 * Returns the initial value in numeric (float) representation.
	 * @return Initial value in numeric (float) representation or 0 if conversion
	 * 		   fails.
	 */
	public float getFloatInitValue() {
		// Returns 0 on failure, e.g. for "" or "abc". "2.5" gives 2.5f.
		float f = 0f;
		
		try {
			f = Float.parseFloat(fInitValue.trim());
		} catch (NumberFormatException ex) { /* ignore */ }
		
		return f;
	}
	
	/**
	 * 
	 * @return result as boolean
	 */
	public boolean getResultBoolean() {
		return fResultBool;
	}
	
	/**
	 * 
	 * @return result as float
	 */
	public float getResultFloat() {
		return fResultFloat;
	}
	
	/**
	 * 
	 * @return result as integer
	 */
	public int getResultInt() {
		return fResultInt;
	}
	
	/**
	 * 
	 * @return result as string
	 */
	public String getResultString() {
		return fResultString;
	}
	
	/**
	 * Returns the type of this record entry.
	 * @return Type.
	 */
	public int getType() {
		return fType;
	}
	
	/**
	 * Returns the stored reference to a view associated with this record entry.
	 * @return Reference to view.
	 */
	public View getView() {
		return fView;
	}
	
	/**
	 * @return true if this record/view has a result
	 */
	public boolean hasResult() {
		return fHasResult;
	}
	
	/**
	 * 
	 * @return true if there is a chart for the scoring
	 */
	public boolean hasChart() {
		return fHasChart;
	}
	
	/**
	 * 
	 * @return number of stars for ratingbar
	 */
	public int getNumberOfStars() {
		return fNumStars;
	}
	
	
	/**
	 * Sets the db column name associated with this record entry.
	 * @param dbColumnName
	 * 					   Column name.
	 */
	public void setDbColumnName(String dbColumnName) {
		fDbColumnName = dbColumnName;
	}
	
	/**
	 * Sets the db type associated with this record entry.
	 * @param type
	 * 					   Db type.
	 */
	public void setDbType(int type) {
		fDbType = type;
	}
	
	/**
	 * Sets the description of this record.
	 * @param description
	 * 					  Description.
	 */
	public void setDescription(String description) {
		fDescription = description;
	}
	
	/**
	 * Sets the initial value to represent a String.
	 * @param init
	 * 			   Initial value to set.
	 */
	public void setInitValue(String init) {
		fInitValue = init;
	}
	
	/**
	 * Sets the initial value to represent an int by converting
	 * the int param to a String.
	 * @param initValue
	 * 					Initial value parameter as numeric (int).
	 */
	public void setInitValue(int initValue) {
		// Stored as text, e.g. 7 becomes "7", which getIntInitValue turns back into 7.
		fInitValue = Integer.toString(initValue);
	}
	
	/**
	 * Sets the number of stars for a ratingbar
	 * @param n
	 * 			Number of stars for ratingbar
	 */
	public void setNumStars(int n) {
		fNumStars = n;
	}
	
	/**
	 * Sets this result entry to a String value.
	 * @param r
	 * 					The new value.
	 */
	public void setResult(String r) {
		fResultString = r;
		// fHasResult is set by every setResult overload and is never cleared.
		fHasResult = true;
	}
	
	/**
	 * Sets this result entry to a float value.
	 * @param r
	 * 					The new value.
	 */
	public void setResult(float r) {
		fResultFloat = r;
		fHasResult = true;
	}
	
	/**
	 * Sets this result entry to a boolean value.
	 * @param r
	 * 					The new value.
	 */
	public void setResult(boolean r) {
		fResultBool = r;
		fHasResult = true;
	}
	
	/**
	 * Sets this result entry to a integer value.
	 * @param r
	 * 					The new value.
	 */
	public void setResult(int r) {
		fResultInt = r;
		fHasResult = true;
	}
	
	/**
	 * Sets the type of this record.
	 * @param type
	 * 					   The new type.
	 */
	public void setType(int type) {
		fType = type;
	}
	
	/**
	 * Stores a reference to a view for this record entry.
	 * @param view
	 * 					   Ref to view.
	 */
	public void setView(View view) {
		fView = view;
	}
	
	@Override
	public String toString() {
		// The Result line prints whether a result was set, not the result value itself.
		String t = "Record {\n";
		
		t += "   Description: " + fDescription + "\n";
		t += "  DbColumnName: " + fDbColumnName + "\n";
		t += "          Type: " + fType + "\n";
		t += "        DbType: " + fDbType + "\n";
		t += "     InitValue: " + fInitValue + "\n";
		t += "        Result: " + fHasResult + "\n";
		t += "         Stars: " + fNumStars + "\n";
		t += "         Chart: " + fHasChart + "\n";
		
		if(fItems != null) {
			for(int i = 0; i < fItems.size(); i++) {
				t += "          Item: " + fItems.get(i) + "\n";
			}
		}
		
		t += "}\n\n";
		
		return t;
	}
	
}
