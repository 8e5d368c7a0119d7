package de.alnevia.mobilecaredemo.asynctaskmanager;

import android.content.res.Resources;
import android.graphics.Bitmap;

import de.alnevia.mobilecaredemo.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Long running task that compresses a bitmap and writes it as PNG to a file.
 */
public class ScreenSaveTask extends TaskBase<Object, Integer> {
   
   /**
    * 0 when the file was written, -1 when writing failed.
    */
   private int fError = 0;
   
   /**
    * Simple constructor passing the resources and progress strings to the base task.
    * @param pResources resources
    * @param pArgs [0] progress text, [1] bitmap to store, [2] target file
    */
   public ScreenSaveTask(final Resources pResources, final Object[] pArgs) {
      super(pResources, pArgs);
   }
   
   /**
    * {@inheritDoc}
    * @param pArgs [0] progress text, [1] bitmap to store, [2] target file
    */
   @Override
   protected Integer doInBackground(final Object... pArgs) {
      // Argument order: [0] String, [1] Bitmap, [2] File. Other types fail the casts.
      publishProgress((String) pArgs[0]);
      final Bitmap bitmap = (Bitmap) pArgs[1];
      final File f = (File) pArgs[2];
      try {
         final OutputStream out = new FileOutputStream(f);
         // PNG is lossless, so the quality value 100 has no effect.
         if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
            fError = -1;
         }
         out.close();
      } catch (final IOException e) {
         fError = -1;
         Debug.e("IOException ScreenSaveTask", getClass());
      }
      return fError;
   }
}
