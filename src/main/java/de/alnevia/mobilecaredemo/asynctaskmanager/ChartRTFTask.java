/*
 * Runs on the TaskBase background thread, taking the message, bitmap list, target File and heading
 * from fixed positions of the argument array. The RTF fragments are raw resources read through
 * AutoRTF.streamToString; a missing fragment is logged and left out rather than failing the task.
 * Each PNG is streamed through HexOutputStream into the same buffered writer.
 */
package de.alnevia.mobilecaredemo.asynctaskmanager;

import android.content.res.Resources;
import android.graphics.Bitmap;

import de.alnevia.mobilecaredemo.AutoRTF;
import de.alnevia.mobilecaredemo.Debug;
import de.alnevia.mobilecaredemo.FilesystemUtils;
import de.alnevia.mobilecaredemo.HexOutputStream;
import de.alnevia.mobilecaredemo.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Writes an RTF file: header, heading, each bitmap as hex-encoded PNG between the chart3/chart4
 * fragments, then footer. Returns 1 if the filesystem cannot be set up or writing throws,
 * otherwise 0.
 */
public class ChartRTFTask extends TaskBase<Object, Integer>{
	/**
	 * Indices into the params array given to doInBackground; the caller must fill them in this
	 * order.
	 */
	private static final int PARAM_MESSAGE = 0;
	private static final int PARAM_BITMAPLIST = 1;
	private static final int PARAM_FILENAME = 2;
	private static final int PARAM_HEADING = 3;
	
	private Resources fRes;

	public ChartRTFTask(Resources resources, Object[] args) {
		super(resources, args);
		fRes = resources;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		int error = 0;
		publishProgress((String)params[PARAM_MESSAGE]);
		@SuppressWarnings("unchecked")
		ArrayList<Bitmap> chartBitmaps = (ArrayList<Bitmap>)params[PARAM_BITMAPLIST];
		
		if(!FilesystemUtils.initFilesystem()) {
			error = 1;
		}
		
		else {
			File file = (File)params[PARAM_FILENAME];
			// The heading passes through AutoRTF.convert before it is written into the document.
			String sHeading = (String)params[PARAM_HEADING];
			
			// Parameter zwischenspeichern
			sHeading = AutoRTF.convert(sHeading);
			
			BufferedWriter out = null;
			try {
				// FileWriter opens in append mode, so an existing file keeps its content and the
				// new document is added after it.
				out = new BufferedWriter(new FileWriter(file, true), 8192);

				// Header
				writeHeader(out);
				
				// Überschrift (Style) --> Methoden
				writeHeading(out, sHeading);
				
				// Bitmaps
				String imgHeader = getImageHeader();
				// Both image fragments are read once before the loop and reused for every bitmap.
				String imgFooter = getImageFooter();
				for(int i=0; i<chartBitmaps.size(); i++) {
					Bitmap bitmap = chartBitmaps.get(i);
					
					// Bild Header
					out.write(imgHeader);
					
					// A null entry still gets the header and footer fragments, with no image data
					// between them.
					if(bitmap != null) {
						HexOutputStream hex = new HexOutputStream(out);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, hex);
						// Recycled right after compressing, so the caller must not draw these
						// bitmaps afterwards.
						bitmap.recycle();
					}
					else {
						Debug.e("Bitmap is null", getClass());
					}
					
					// Bild Footer
					out.write(imgFooter);
				}

				// Footer
				writeFooter(out);
				// Closing flushes the 8192-char buffer; without it the end of the document would
				// be lost.
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				error = 1;
				// The writer is also closed on failure to release the file; a second error from
				// close is ignored.
				if(out != null) {
					try {
						out.close();
					} catch (IOException e2) {
						// the write error is already reported
					}
				}
			}
		}
		
		return error;
	}
	
	private void writeHeader(Writer out) throws IOException {
		String header;
		// A missing resource only logs and returns, leaving the document without this fragment; an
		// IOException from reading still reaches the catch in doInBackground.
		try {
			header = AutoRTF.streamToString(fRes.openRawResource(R.raw.header));
		}
		catch(Resources.NotFoundException e) {
			Debug.e("Resources not found!", getClass());
			return;
		}
		
		out.write(header);
	}
	
	/**
	 * @param out
	 * 		Writer
	 * @param sHeading
	 * 		Überschrift
	 * 
	 * @throws IOException
	 */
	private void writeHeading(Writer out, String sHeading) throws IOException {
		// Header einlesen
		String heading1, heading2;
		try {
			heading1 = AutoRTF.streamToString(fRes.openRawResource(R.raw.chart1));
			heading2 = AutoRTF.streamToString(fRes.openRawResource(R.raw.chart2));
		}
		catch(Resources.NotFoundException e) {
			Debug.e("Resources not found!", getClass());
			return;
		}
		
		out.write(heading1);
		out.write(sHeading);
		out.write(heading2);
	}
	
    public void writeFooter(Writer out) throws IOException {
		String footer;
		try {
			footer = AutoRTF.streamToString(fRes.openRawResource(R.raw.footer));
		}
		catch(Resources.NotFoundException e) {
			Debug.e("Resources not found!", getClass());
			return;
		}
			
    	out.write(footer);
    }	
	
	/**
	 * Returns an empty string when the resource is missing, so the loop then writes the hex data
	 * without a surrounding fragment.
	 */
	private String getImageHeader() throws IOException {
		String header = "";
		try {
			header = AutoRTF.streamToString(fRes.openRawResource(R.raw.chart3));
		}
		catch(Resources.NotFoundException e) {
			Debug.e("Resources not found!", getClass());
		}
		
		return header;
	}
	
	private String getImageFooter() throws IOException {
		String footer = "";
		try {
			footer = AutoRTF.streamToString(fRes.openRawResource(R.raw.chart4));
		}
		catch(Resources.NotFoundException e) {
			Debug.e("Resources not found!", getClass());
		}
		
		return footer;
	}
}
