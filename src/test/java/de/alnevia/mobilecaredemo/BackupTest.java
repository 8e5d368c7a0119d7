/*
 * Robolectric tests that open BackupActivity through the start screen's options menu. One test
 * makes a backup, checks the zip's name, entries and list row, changes the database and deletes a
 * photo, restores, and checks that both come back. The other two restore a zip without the
 * database and a listed backup that was deleted, and check the error messages. setUp redirects the
 * data directory, mounts external storage, runs AsyncTasks inline and clears earlier app files.
 */
package de.alnevia.mobilecaredemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackupTest.DataDirectoryShadow.class)
public class BackupTest {

	/**
	 * Host stand-in: on a device getDataDirectory() + "/data/<package>" is the app's data dir. Here a
	 * folder in the test's temp dir whose data/de.alnevia.mobilecaredemo links to Robolectric's data dir of the app.
	 */
	@Implements(Environment.class)
	public static class DataDirectoryShadow extends ShadowEnvironment {
		/**
		 * Set in setUp before any activity asks for the data directory.
		 */
		static File sDataDirectory;

		@Implementation
		protected static File getDataDirectory() {
			return sDataDirectory;
		}
	}

	private Intent fBackupIntent;

	@Before
	public void setUp() throws Exception {
		final Path appData = Paths.get(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
		final Path dir = appData.resolveSibling("host-data");
		Files.createSymbolicLink(Files.createDirectories(dir.resolve("data")).resolve("de.alnevia.mobilecaredemo"), appData);
		DataDirectoryShadow.sDataDirectory = dir.toFile();
		// Storage checks such as ReportActivity's need a mounted state to go on.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Background work runs at once on the calling thread; results posted to the main looper
		// still need idleMainLooper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// FilesystemUtils keeps the external dir of the first test of the run: start without earlier files
		final File formuliser = new File(FilesystemUtils.DCA_BACKUP_DIR).getParentFile();
		if (formuliser.exists()) {
			FilesystemUtils.deleteDir(formuliser);
		}
	}

	/** Start screen, options menu "Backup", the started BackupActivity. */
	private BackupActivity openBackup(Activity main) {
		final RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findMenuItem(main.getString(R.string.Backup)));
		// Kept so backupAndRestore can later hand BackupActivity's result back to the start
		// screen.
		fBackupIntent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(BackupActivity.class, fBackupIntent).setup().get();
	}

	/** Taps the first listed backup and confirms the info dialog and the warning. */
	private static void restoreFirst(BackupActivity backup) {
		backup.getListView().performItemClick(null, 0, 0);
		for (int i = 0; i < 2; i++) {
			// OK is the dialogs' second button
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			// Lets the click's posted work run, so the next dialog fetched is the one it opened.
			ShadowLooper.idleMainLooper();
		}
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void backupAndRestore() throws Exception {
		final long patient = Fixtures.patient("4711", "Muster", "Erika");
		final long wound = Fixtures.wound(patient, "Ferse links", 10, 20);
		assertTrue(FilesystemUtils.initFilesystem());
		final File photo = new File(FilesystemUtils.DCA_IMAGES_DIR + "/" + wound + "_4711/4711_photo.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		Files.write(Paths.get(FilesystemUtils.DCA_REPORTS_DIR, "Stat_Ferse_links.rtf"), "{\\rtf1}".getBytes());
		final Activity main = Start.launch();

		final BackupActivity backup = openBackup(main);
		backup.findViewById(R.id.backup_new).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals(backup.getString(R.string.backup_backup_msg), message());
		final String[] zips = new File(FilesystemUtils.DCA_BACKUP_DIR).list();
		assertEquals(1, zips.length);
		assertTrue(zips[0].matches("Backup_\\d\\d-\\d\\d-\\d\\d_\\d\\d\\.\\d\\d\\.\\d{4}\\.zip"));
		final ZipFile zip = new ZipFile(new File(FilesystemUtils.DCA_BACKUP_DIR, zips[0]));
		final String entries = Collections.list(zip.entries()).toString();
		zip.close();
		// The entry list is the failure message, so a missing path shows what was zipped.
		assertTrue(entries, entries.contains("mobilecareDB") && entries.contains("images/" + wound + "_4711/4711_photo.jpg")
				&& entries.contains("reports/Stat_Ferse_links.rtf"));
		final String row = Start.rows(backup);
		// A row starts with today's short date and ends with the file name and its size, where a
		// few bytes show as 0 MB.
		assertTrue(row, row.startsWith(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date()) + " ")
				&& row.endsWith(" " + zips[0] + " 0 MB \n"));
		// Backing up leaves no mobilecareDB copy in the home directory.
		assertFalse(new File(FilesystemUtils.DCA_HOME_DIR, "mobilecareDB").exists());

		final DatabaseHelper db = new DatabaseHelper(backup);
		// Changed after the backup, so only a restore can bring back the name "Erika".
		db.getWritableDatabase().execSQL("UPDATE ObjectPatient SET VORNAME = ?", new Object[] { "Erika Maria" });
		assertEquals("Muster, Erika Maria", DatabaseUtils.getPatientName(db, patient));
		db.close();
		// Deleted so that its reappearance proves the images were extracted.
		assertTrue(photo.delete());
		restoreFirst(backup);

		assertEquals(backup.getString(R.string.backup_restore_msg), message());
		assertTrue(photo.exists());
		// Delivering the result makes the start screen requery, so its row shows the restored
		// first name.
		shadowOf(main).receiveResult(fBackupIntent, Activity.RESULT_CANCELED, null);
		assertEquals("Muster , Erika Patientennummer 4711 Wunden: 1 \n", Start.rows(main));
	}

	@Test
	public void archiveWithoutDatabaseKeepsTheData() throws Exception {
		final long patient = Fixtures.patient("4711", "Muster", "Erika");
		// Holds only a report and no mobilecareDB entry, so the restore cannot copy a database.
		final File zip = new File(FilesystemUtils.DCA_BACKUP_DIR, "Backup_10-00-00_01.12.2026.zip");
		zip.getParentFile().mkdirs();
		final ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("reports/Stat_Ferse.rtf"));
		out.write("{\\rtf1}".getBytes());
		out.close();
		final BackupActivity backup = openBackup(Start.launch());

		restoreFirst(backup);

		assertEquals(backup.getString(R.string.error_copy_file_to_db), message());
		// The failed restore leaves the existing patient unchanged.
		assertEquals("Muster, Erika", DatabaseUtils.getPatientName(new DatabaseHelper(backup), patient));
	}

	@Test
	public void listedBackupRemoved() throws Exception {
		final File zip = new File(FilesystemUtils.DCA_BACKUP_DIR, "Backup_10-00-00_01.12.2026.zip");
		zip.getParentFile().mkdirs();
		assertTrue(zip.createNewFile());
		final BackupActivity backup = openBackup(Start.launch());
		// Deleted after the list was built, so the row is still there to tap.
		assertTrue(zip.delete());

		restoreFirst(backup);

		assertEquals(backup.getString(R.string.error_backup_does_not_exist), message());
	}
}
