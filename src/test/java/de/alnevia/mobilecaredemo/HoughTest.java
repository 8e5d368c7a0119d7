package de.alnevia.mobilecaredemo;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Square marker detection on a bitmap; the bounding box of a traced outline.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HoughTest {

	@Test
	public void squareOutlineLinesFoundAndDrawn() {
		// a white square on an opaque black photo
		final Bitmap image = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.BLACK);
		final Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		new Canvas(image).drawRect(71, 61, 109, 99, paint);
		// Edge kernel; offset 255 and the inverted output leave the outline just outside the square
		final Matrix laplace = new Matrix();
		laplace.setValues(new float[] { -1, -1, -1, -1, 8, -1, -1, -1, -1 });
		final Bitmap outline = AutoCalibration.convolute(image, laplace, 1, 255);

		final Bitmap result = HoughTransform.houghTransform(outline);

		// each side's line, drawn across the whole bitmap
		assertEquals(Color.RED, result.getPixel(70, 5));
		assertEquals(Color.BLUE, result.getPixel(109, 150));
		assertEquals(Color.CYAN, result.getPixel(5, 60));
		assertEquals(Color.MAGENTA, result.getPixel(195, 99));
		assertEquals(Color.BLACK, result.getPixel(90, 80));
	}

	@Test
	public void edgesLeaningApartAreFoundAsParallelPair() {
		// left edge's normal at 1 degree, right edge's at 178: found at 0 and 179 degrees, 40 px apart
		final Bitmap image = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
		for (int y = 40; y < 120; y++) {
			image.setPixel(edge(1, 70, y), y, Color.WHITE);
			image.setPixel(edge(178, 110, y), y, Color.WHITE);
		}
		for (int x = 50; x < 130; x++) {
			image.setPixel(x, 60, Color.WHITE);
			image.setPixel(x, 100, Color.WHITE);
		}

		final Bitmap result = HoughTransform.houghTransform(image);

		assertEquals(Color.RED, result.getPixel(70, 5));
		assertEquals(Color.BLUE, result.getPixel(109, 80));
	}

	/** x of the line through (x80, 80) whose normal has the given angle, at row y. */
	private static int edge(double degrees, int x80, int y) {
		final double phi = Math.toRadians(degrees);
		return (int) Math.round(100 + ((x80 - 100) * Math.cos(phi) - (y - 80) * Math.sin(phi)) / Math.cos(phi));
	}

	@Test
	public void negativeKernelSumsStayInTheirChannel() {
		final Bitmap grey = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
		grey.eraseColor(Color.rgb(100, 100, 100));
		final Matrix negative = new Matrix();
		negative.setValues(new float[] { -1, -1, -1, -1, -1, -1, -1, -1, -1 });

		// each channel sums to -900, clamped to 0 and inverted to 255
		assertEquals(Color.WHITE, AutoCalibration.convolute(grey, negative, 1, 0).getPixel(1, 1));
	}

	@Test
	public void boundingBoxOfTracedRotatedRectangle() {
		// a 60 x 30 rectangle turned by 30 degrees, traced along its outline
		final double ux = Math.cos(Math.PI / 6), uy = Math.sin(Math.PI / 6);
		final double[] along = { 0, 60, 60, 0 }, across = { 0, 0, 30, 30 };
		final PathContainer pc = new PathContainer();
		for (int c = 0; c < 4; c++) {
			for (double k = 0; k < 1; k += 0.1) {
				final double a = along[c] + (along[(c + 1) % 4] - along[c]) * k;
				final double b = across[c] + (across[(c + 1) % 4] - across[c]) * k;
				pc.add((float) (100 + a * ux - b * uy), (float) (100 + a * uy + b * ux));
			}
		}

		pc.calcBoundingBox();

		assertEquals(30, pc.getWidth(), 1);
		assertEquals(60, pc.getHeigth(), 1);
	}
}
