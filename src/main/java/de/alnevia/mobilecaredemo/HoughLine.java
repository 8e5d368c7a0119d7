package de.alnevia.mobilecaredemo;

import android.graphics.Bitmap;

/**
 * A line found by HoughTransform: the points (x, y) of the image with
 * (x - centerX) * cos(theta) + (y - centerY) * sin(theta) = r - houghHeight,
 * where r is the accumulator index, offset by houghHeight, and the centre is the image centre.
 */
public class HoughLine {

	public double theta;
	public double r;

	/**
	 * @param theta
	 * 		angle of the line's normal in radians, 0 to PI
	 * @param r
	 * 		accumulator index of the radius, offset by houghHeight as in HoughTransform
	 */
	public HoughLine(double theta, double r) {
		this.theta = theta;
		this.r = r;
	}

	/**
	 * Draws the line onto a mutable bitmap of the size the transform ran on.
	 * @param image
	 * 		the bitmap to draw on
	 * @param color
	 * 		the colour of the line
	 */
	public void draw(Bitmap image, int color) {
		int width = image.getWidth();
		int height = image.getHeight();

		// Same centre and offset as HoughTransform.initialise
		int houghHeight = (int) (Math.sqrt(2) * Math.max(height, width)) / 2;
		float centerX = width / 2;
		float centerY = height / 2;

		double dist = r - houghHeight;
		double tsin = Math.sin(theta);
		double tcos = Math.cos(theta);

		if (Math.abs(tcos) > Math.abs(tsin)) {
			// steep line: one x for each row
			for (int y = 0; y < height; y++) {
				int x = (int) Math.round((dist - (y - centerY) * tsin) / tcos + centerX);
				if (x >= 0 && x < width)
					image.setPixel(x, y, color);
			}
		} else {
			// flat line: one y for each column
			for (int x = 0; x < width; x++) {
				int y = (int) Math.round((dist - (x - centerX) * tcos) / tsin + centerY);
				if (y >= 0 && y < height)
					image.setPixel(x, y, color);
			}
		}
	}
}
