/*
 * Checks with Robolectric that the launcher, after one patient fixture is stored, lists that
 * patient with name, patient number and zero wounds.
 */
package de.alnevia.mobilecaredemo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherListsPatient() throws Exception {
		Fixtures.patient("4711", "Muster", "Erika");

		assertEquals("Muster , Erika Patientennummer 4711 Wunden: 0 \n", Start.rows(Start.launch()));
	}
}
