/*
 * Writes RTF report content. streamToString reads a template stream into a string. addImages
 * appends each selected image as a PNG, written through a HexOutputStream between caller-given RTF
 * fragments, and follows it with a caption. Captions pass through convert, which turns characters
 * above code 127 into RTF Unicode escapes.
 */
package de.alnevia.mobilecaredemo;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class AutoRTF {
	public static final float RTF_IMAGE_FACTOR = 35.28f;

	public final static String REPORT_FILENAME = "ReportFilename";
	public final static String REPORT_SENDING = "ReportSending";
	public final static int ERROR_WRITING_REPORT = 101;

	/**
	 * For a non-null list, each image is written as img1, the picture data, img2, the caption and
	 * img3. Then footer is written and out is closed, so the caller cannot write to it afterwards.
	 * A null list writes nothing and leaves out open.
	 */
	public static void addImages(Writer out,
			ArrayList<ImageInformation> selectedImages, String img1,
			String img2, String img3, String footer) throws IOException {
		if (selectedImages != null) {
			// add images
			for (int i = 0; i < selectedImages.size(); i++) {
				ImageInformation currentImage = selectedImages.get(i);
				String filename = currentImage.getFilename();
				int imglistref = currentImage.getImgListRef();
				String imglistentryname = currentImage.getImgListEntryName();
				String comment = currentImage.getComment();
				String time = currentImage.getDate();
				time = StringUtils.getTime(time);
				String date = currentImage.getDate();
				date = StringUtils.getDate(date);
				filename = StringUtils.getFullFilename(filename, imglistref,
						imglistentryname);
				// write file header
				out.write(img1);

				// decoding options for the bitmap
				BitmapFactory.Options options = new BitmapFactory.Options();
				// downsample the image
				options.inSampleSize = 4;

				// convert to hex
				HexOutputStream hexOutput = null;
				// A failure while decoding or compressing becomes an IOException with no message.
				// inSampleSize 4 decodes at a quarter of the width and height, for example
				// 4000x3000 becomes 1000x750.
				try {
					hexOutput = new HexOutputStream(out);
					Bitmap bitmap = BitmapFactory.decodeFile(filename,
							options);
					bitmap.compress(CompressFormat.PNG, 100,
							hexOutput);

				} catch (Exception e) {
					throw new IOException();
				}
				// write file footer
				out.write(img2);

				// write comment to string
				if (!comment.trim().equals(""))
					out.write(convert(comment) + " ");
				// The time and date are written even when the comment is blank, so every image
				// gets at least a parenthesised timestamp.
				out.write("(" + time + ", " + date + ")");
				out.write(img3);
			}

			out.write(footer);
			out.close();

		}
	}

	// read rtf template files into string
	public static String streamToString(InputStream inputStream)
			throws IOException {
		// Build the writer
		String result = "";
		// A null stream yields an empty string. Otherwise the stream is decoded as UTF-8 in
		// 1024-char chunks and is closed in finally, even if reading fails.
		if (inputStream != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1)
					writer.write(buffer, 0, n);
			} finally {
				inputStream.close();
			}
			result = writer.toString();
		}
		return result;
	}

	public static String convert(String message) {
		Hashtable<String, String> replace = new Hashtable<String, String>();
		for (int i = 0; i < message.length(); i++) {
			String bit = message.substring(i, i + 1);
			int value = message.codePointAt(i);
			if (value > 127)
				replace.put(bit, "\\\\u" + value + "?");
		}
		Enumeration<String> keys = replace.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			message = message.replaceAll(key, replace.get(key));
		}
		return message;
	}
}
