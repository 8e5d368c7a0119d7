/*
 * Applies a 3×3 kernel taken from an android Matrix to the red, green and blue channels of a
 * bitmap and returns a new bitmap with the inverted result. Alpha is kept from the source, and the
 * one-pixel border keeps the source pixels.
 */
package de.alnevia.mobilecaredemo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

public class AutoCalibration {

	private static final int MATRIX_SIZE = 3;

	public static Bitmap convolute(Bitmap bmp, Matrix mat, float factor, int offset) {
		float[] mxv = new float[9];
		mat.getValues(mxv);
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] srcPxs = new int[width * height];
		bmp.getPixels(srcPxs, 0, width, 0, 0, width, height);
		int[] rtPxs = srcPxs.clone(); 
		for (int x = 0; x < width - MATRIX_SIZE + 1; x++) {
			for (int y = 0; y < height - MATRIX_SIZE + 1; y++) {
				// The result goes to the pixel under the kernel's centre. For width 5, x runs
				// 0..2, so columns 1..3 change and columns 0 and 4 keep their cloned source
				// values.
				int outv = x+1 + (y+1) * width;
				int rSum = 0, gSum = 0, bSum = 0;
				for (int mx = 0; mx < MATRIX_SIZE; mx++) {
					for (int my = 0; my < MATRIX_SIZE; my++) {
						int pix = srcPxs[(x + mx) + (y + my) * width];
						// getValues is row-major, so mx picks the kernel column and my the row.
						float mv = mxv[mx + my * MATRIX_SIZE];
						rSum += Color.red(pix) * mv;
						gSum += Color.green(pix) * mv;
						bSum += Color.blue(pix) * mv;
					}
				}
				int r = cap((int) ((rSum / factor + offset)));
				int g = cap((int) ((gSum / factor + offset)));
				int b = cap((int) ((bSum / factor + offset)));
				int alpha = Color.alpha(srcPxs[outv]);
				rtPxs[outv] = Color.argb(alpha, 255 - r, 255 - g, 255 - b);
			}
		}
		Bitmap newImage = Bitmap.createBitmap(width, height, bmp.getConfig());
		newImage.setPixels(rtPxs, 0, width, 0, 0, width, height);
		return newImage;
	}
	
	private static int cap(int color) {
		if (color > 255)
			return 255;
		if (color < 0)
			return 0;
		return color;
	}
	
}
