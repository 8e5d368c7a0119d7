package de.alnevia.mobilecaredemo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.FilterQueryProvider;

/**
 * ListFilterQueryProvider for database access based on prefix (ShowAll,
 * ShowNonHidden or ShowHidden)
 * 
 * Depending on this prefix a condition on <code>HIDDEN</code> is appended in
 * the <code>runQuery</code> method.
 */
public class ListFilterQueryProvider implements FilterQueryProvider {
	/**
	 * The ShowAll prefix.
	 */
	public static final String	SHOWALL = "ShowAll";
	
	/**
	 * The NonHidden prefix.
	 */
	public static final String	SHOWNONHIDDEN = "ShowNonHidden";
	
	/**
	 * The ShowHidden prefix.
	 */
	public static final String	SHOWHIDDEN = "ShowHidden";
	
	/**
	 * The ShowNonHidden + Search prefix. 
	 */
	public static final String	SHOWNONHIDDEN_SEARCH = "ShowNonHidden, Search=";
	
	/**
	 * Stores the table name to search within
	 */
	private String	fTableName;
	
	/** The database helper. */
	private DatabaseHelper	fDbHelper;
	
	/**
	 * Stores the columns to select
	 */
	private String[]	fColumns;
	
	/**
	 * Stores the "where" expression to search for.
	 */
	private String	fWhere;
	
	/**
	 * Stored the "order by" part of the SQL query.
	 */
	private String	fOrder;
	
	/**
	 * Constructor of the Search class.
	 * 
	 * @param tableName
	 *            name of the table to search in
	 * @param dbHelper
	 *            the database helper to use
	 * @param columns
	 *            the columns to select
	 * @param where
	 *            the "where" expression
	 * @param order
	 *            the "order by" query part
	 */
	ListFilterQueryProvider(	String tableName, DatabaseHelper dbHelper,
								String[] columns, String where, String order	)
	{
		fTableName = tableName;
		fDbHelper  = dbHelper;
		fColumns   = columns;
		fWhere     = where;
		fOrder     = order;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.FilterQueryProvider#runQuery(java.lang.CharSequence)
	 */
	@Override
	public Cursor runQuery(CharSequence constraint) {
		SQLiteDatabase sql = fDbHelper.getReadableDatabase();
		Cursor cursor = null;
		// Call SQLiteDatabase.query with appended WHERE
		String wherePart = fWhere;
		// The comparison uses the constraint's own equals. A constraint that is not a String never
		// matches and falls to the default branch, and a null constraint throws.
		if (constraint.equals(SHOWALL)) {
			cursor = sql.query(	fTableName, fColumns, wherePart,
								null, null, null, fOrder);
		} else if (constraint.equals(SHOWNONHIDDEN)) {
			if (wherePart != null) {
				// The HIDDEN condition is appended with AND to the configured where expression, or
				// used alone when there is none.
				wherePart = wherePart + " AND HIDDEN = 0";
			} else {
				wherePart = "HIDDEN = 0";
			}
			cursor = sql.query(	fTableName, fColumns, wherePart,
								null, null, null, fOrder);
		} else if (constraint.equals(SHOWHIDDEN)) {
			if (wherePart != null) {
				wherePart = wherePart + " AND HIDDEN = 1";
			} else {
				wherePart = "HIDDEN = 1";
			}
			cursor = sql.query(	fTableName, fColumns, wherePart,
								null, null, null, fOrder);
		} else {
			// Any other constraint, including one starting with SHOWNONHIDDEN_SEARCH, is handled
			// exactly like SHOWNONHIDDEN.
			Debug.e("Invalid constraint, doing normal query.",
					getClass());
			if (wherePart != null) {
				wherePart = wherePart + " AND HIDDEN = 0";
			} else {
				wherePart = "HIDDEN = 0";
			}
			cursor = sql.query(	fTableName, fColumns, wherePart,
								null, null, null, fOrder);
		}
		
		// The cursor is handed back open to the caller.
		return cursor;
	}
}
