/*
 * Background task that writes a PDF through AutoPDF.writePDF from a positional argument array,
 * returning 0 on success or -1 after an IOException.
 */
package de.alnevia.mobilecaredemo.asynctaskmanager;

import android.content.res.Resources;
import android.graphics.Bitmap;

import de.alnevia.mobilecaredemo.AutoPDF;
import de.alnevia.mobilecaredemo.Debug;
import de.alnevia.mobilecaredemo.ImageInformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AutoPDFTask extends TaskBase<Object, Integer> {
	private int fError = 0;

	public AutoPDFTask(Resources resources, Object[] args) {
		super(resources, args);
	}

	@Override
	protected Integer doInBackground(Object... params) {
		
		// Nachricht für die Statusbar
		publishProgress((String) params[0]);

		// After the message at index 0, indices 1 to 8 must hold the list, images, signature
		// bitmap, resources, file, stream and two location ints in exactly this order, or these
		// casts throw.
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, String>> hmList = (ArrayList<HashMap<String, String>>) params[1];
		@SuppressWarnings("unchecked")
		ArrayList<ImageInformation> img = (ArrayList<ImageInformation>) params[2];
		Bitmap sigBitmap = (Bitmap) params[3];
		Resources res = (Resources) params[4];
		File f = (File) params[5];
		FileOutputStream tmpStream = (FileOutputStream) params[6];
		// Unboxing throws if either location entry is null.
		int locationX = (Integer) params[7];
		int locationY = (Integer) params[8];
		
		try {
			AutoPDF.writePDF(hmList, img, sigBitmap, res, f, tmpStream, locationX, locationY);
		} catch (IOException e) {
			e.printStackTrace();
			fError = -1;
			Debug.e("IOException AutoPDFTask", getClass());
		}
		return fError;
	}
}
