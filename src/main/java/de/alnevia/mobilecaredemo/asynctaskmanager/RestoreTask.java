package de.alnevia.mobilecaredemo.asynctaskmanager;

import android.content.res.Resources;
import android.os.Environment;

import de.alnevia.mobilecaredemo.BackupActivity;
import de.alnevia.mobilecaredemo.Debug;
import de.alnevia.mobilecaredemo.FilesystemUtils;
import de.alnevia.mobilecaredemo.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Restores a backup from the backup directory into the device's application directory.
 */
public class RestoreTask extends TaskBase<String, Integer> {

   /**
    * Result code returned from doInBackground: 0 on success, otherwise the code of the last step
    * that failed (1, 2, 4, 5, 6 or 8).
    */
   private int fError = BackupActivity.ERROR_NONE;

   /**
    * Simple constructor passing the resources and progress strings to the base task.
    * @param resources resources
    * @param pStrings [0] file to restore, [1] progress text
    */
   public RestoreTask(final Resources resources, final String[] pStrings) {
      super(resources, pStrings);
   }

   /**
    * {@inheritDoc}
    * @param params [0] file to restore, [1] progress text
    */
   @Override
   protected Integer doInBackground(final String... params) {
      // params[1] is only shown as progress text. params[0] is the backup file name relative to
      // the backup directory.
      publishProgress(params[1]);
      restore(params[0]);
      return fError;
   }

   /**
    * Copy the backup back into the devices application directory.
    * @param pFileName Name of the backup file in the backup directory
    */
   private void restore(final String pFileName) {
      final File f = new File(FilesystemUtils.DCA_BACKUP_DIR, pFileName);
      if (f.exists()) {
         try {
            // The home directory is wiped before unzipping so the backup fully replaces its
            // contents. If a later step fails, the old contents are already gone.
            FilesystemUtils.deleteDir(new File(FilesystemUtils.DCA_HOME_DIR));
         } catch (final FileNotFoundException e1) {
            Debug.e("Delete Home Directory Error", getClass());
            fError = BackupActivity.ERROR_DELETE_HOME_DIR;
            return;
         }
         // Recreates the directory layout before the archive is extracted into it.
         if (!FilesystemUtils.initFilesystem()) {
            Debug.e("Init Filesystem Failed", getClass());
            fError = BackupActivity.ERROR_INIT_FILESYSTEM;
         } else {
            final ZipUtils zip = new ZipUtils();
            if (!zip.unZipFile(FilesystemUtils.DCA_BACKUP_DIR + "/" + pFileName)) {
               Debug.e("Unzip failed", getClass());
               Debug.e(FilesystemUtils.DCA_BACKUP_DIR + "/" + pFileName, getClass());
               fError = BackupActivity.ERROR_UNZIP_FAILED;
            } else {
               // The archive is expected to put mobilecareDB into the home directory. Direction
               // false copies it over the app's database.
               if (copyDB(false)) {
                  // The extracted copy is removed only after it has reached the app database.
                  deleteDBFromSDCard();
               } else {
                  Debug.e("Copy File to DB Error", getClass());
                  fError = BackupActivity.ERROR_COPY_FILE_DB;
               }
            }
         }
      } else {
         Debug.e("Backup Not Found Error", getClass());
         fError = BackupActivity.ERROR_MISSING_BACKUP;
      }
   }

   /**
    * Delete the backup database file from the sdcard.
    */
   private void deleteDBFromSDCard() {
      final File backupDB = new File(FilesystemUtils.DCA_HOME_DIR, "mobilecareDB");
      if (!backupDB.delete()) {
         Debug.e("Deleting DB Error", getClass());
         fError = BackupActivity.ERROR_DELETE_DB;
      }
   }

   /**
    * Copy the database file to the sdcard or restore from sdcard.
    * @param pDirection true, if current db ->> sd, else sd ->> current db
    * @return return true if db was copied successfully
    */
   private boolean copyDB(final boolean pDirection) {
      boolean success = false;
      try {
         final File sd = new File(FilesystemUtils.DCA_HOME_DIR);
         final File data = Environment.getDataDirectory();
         // Returns false when the home directory is not writable, when no app database exists yet,
         // or on any IOException. A restore therefore only overwrites an existing database.
         if (sd.canWrite()) {
            final String currentDBPath = "/data/de.alnevia.mobilecaredemo/databases/mobilecareDB";
            final String backupDBPath = "mobilecareDB";
            final File currentDB = new File(data, currentDBPath);
            final File backupDB = new File(sd, backupDBPath);

            if (currentDB.exists()) {
               FileChannel dbDirChannel = null;
               FileChannel sdDirChannel = null;
               try {
                  if (pDirection) {
                     dbDirChannel = new FileInputStream(currentDB).getChannel();
                     sdDirChannel = new FileOutputStream(backupDB).getChannel();
                     // Writes from position 0 of the target, copying the full size of the source.
                     sdDirChannel.transferFrom(dbDirChannel, 0, dbDirChannel.size());
                  } else {
                     // The source is opened first, so a missing backup leaves the app database
                     // untouched.
                     sdDirChannel = new FileInputStream(backupDB).getChannel();
                     dbDirChannel = new FileOutputStream(currentDB).getChannel();
                     dbDirChannel.transferFrom(sdDirChannel, 0, sdDirChannel.size());
                  }
               } finally {
                  if (dbDirChannel != null) {
                     dbDirChannel.close();
                  }
                  if (sdDirChannel != null) {
                     sdDirChannel.close();
                  }
               }
               success = true;
            }
         }
      } catch (final IOException e) {
         //Do nothing
      }
      return success;
   }
}
