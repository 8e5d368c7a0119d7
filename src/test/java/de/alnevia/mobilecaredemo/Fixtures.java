/*
 * Writes test rows straight into the app database through DatabaseHelper and returns each new row
 * id, so a patient's id can become a wound's PATIENTID and a wound's id a ListRef extra.
 */
package de.alnevia.mobilecaredemo;

import android.content.ContentValues;

import org.robolectric.RuntimeEnvironment;

/**
 * Rows that a test starts from, written into the app's own database.
 */
public class Fixtures {

	public static long insert(String table, Object... columnsAndValues) {
		final ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			// Arguments alternate column and value, and each value is stored as its String.valueOf
			// text.
			values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
		}
		final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		final long id = db.getWritableDatabase().insert(table, null, values);
		db.close();
		return id;
	}

	public static long patient(String number, String name, String firstName) {
		return insert("ObjectPatient", "NUMMER", number, "NAME", name, "VORNAME", firstName, "HIDDEN", 0);
	}

	public static long wound(long patientId, String place, int x, int y) {
		return insert("ObjectList", "PATIENTID", patientId, "WUNDORT", place, "LOCATIONX", x, "LOCATIONY", y, "HIDDEN", 0);
	}
}
