package de.alnevia.mobilecaredemo;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherListsPatient() throws Exception {
		final ContentValues values = new ContentValues();
		values.put("NUMMER", "4711");
		values.put("NAME", "Muster");
		values.put("VORNAME", "Erika");
		values.put("HIDDEN", 0);
		final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		db.getWritableDatabase().insert("ObjectPatient", null, values);
		db.close();

		assertEquals("Muster , Erika Patientennummer 4711 Wunden: 0 \n", Start.rows(Start.launch()));
	}
}
