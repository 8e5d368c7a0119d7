package de.alnevia.mobilecaredemo;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Vector;

/**
 * Hough transform
 */
public class HoughTransform {

	protected int houghHeight;
	protected int doubleHeight;
	protected int numPoints;
	protected int[][] houghArray;
	protected float centerX;
	protected float centerY;
	protected int width;
	protected int height;
	
	private Vector<HoughLine> hlines;
	private Vector<HoughLine> vlines;
	
	final int neighbourhoodSize = 4; // used in getLines
	final int maxTheta = 180;
	final double thetaStep = Math.PI / maxTheta;
	private double[] sinCache;
	private double[] cosCache;

	public static Bitmap houghTransform(Bitmap image) {
		HoughTransform h = new HoughTransform(image.getWidth(), image.getHeight());
		h.addPoints(image);
		// This should be threshold relative to the hough values
		// get lines should be a relative quantity to getHighestValue()
		h.getLines(35);
		Vector<HoughLine> hlines = h.getHLines();
		Vector<HoughLine> vlines = h.getVLines();

		int height = image.getHeight();
		int width = image.getWidth();
		
		
		int threshhold=15;    	
    	// The test below also compares against theta plus or minus PI, because an angle near 0 and
    	// one near PI describe nearly the same direction.
    	double parath=0.03; // angle tolerance for two lines to count as parallel
    	
    	int maxsize=50;
    	int minsize=10;

		for(int j=0; j<hlines.size(); j++){
    		for(int k=j+1; k<hlines.size(); k++){
    				HoughLine hl1=hlines.elementAt(j);
   	    			HoughLine hl2=hlines.elementAt(k);		    			
   	    			Debug.e("H t1 "+hl1.theta+" t2 "+hl2.theta, HoughTransform.class);
   	    			if((hl1.theta>=hl2.theta-parath && hl1.theta<=hl2.theta+parath)
   		    						|| (hl1.theta+Math.PI>=hl2.theta-parath && hl1.theta+Math.PI<=hl2.theta+parath)
   		    						||	(hl1.theta-Math.PI>=hl2.theta-parath && hl1.theta-Math.PI<=hl2.theta+parath)){	    				
		    			// This is the law of cosines on the two (r, theta) pairs, with r taken back
		    			// from the accumulator index to the signed radius. For equal angles it
		    			// reduces to |r1 - r2|, for angles near 0 and near PI to |r1 + r2|. For
		    			// example, r 100 and 130 at equal angles give 30.
		    			double r1=hl1.r-h.houghHeight, r2=hl2.r-h.houghHeight;
		    			double hdist=Math.sqrt(r1*r1+r2*r2-2*r1*r2*Math.cos(hl1.theta-hl2.theta));
		    			// Only pairs of parallel lines between 10 and 50 units apart go on to the
		    			// vertical search.
		    			if(hdist>minsize && hdist<maxsize)
		    				for(int l=0; l<vlines.size(); l++){
		    		    		for(int m=l+1; m<vlines.size(); m++){
		    		    			HoughLine vl1=vlines.elementAt(l);
		    		    			HoughLine vl2=vlines.elementAt(m);    	    			
		    		    			Debug.e("V t1 "+vl1.theta+" t2 "+vl2.theta, HoughTransform.class);
		    		    			if(vl1.theta>=vl2.theta-parath && vl1.theta<=vl2.theta+parath){
		    		    			
		    		    				double v1=vl1.r-h.houghHeight, v2=vl2.r-h.houghHeight;
		    		    				double vdist=Math.sqrt(v1*v1+v2*v2-2*v1*v2*Math.cos(vl1.theta-vl2.theta));
		    		    				// The vertical pair must also be 10 to 50 apart and within
		    		    				// 15 of hdist, so the four lines enclose a roughly square
		    		    				// shape.
		    		    				if(vdist>minsize && vdist<maxsize && hdist >= vdist-threshhold && hdist <= vdist+threshhold){
		    		    					hl1.draw(image, Color.RED);
		    		    					hl2.draw(image, Color.BLUE);
		    		    					vl1.draw(image, Color.CYAN);
		    		    					vl2.draw(image, Color.MAGENTA);
		    		    					// Only the first matching quadruple is drawn. The same
		    		    					// Bitmap that was passed in is returned.
		    		    					return image;
		    		    				}
		    		    			}
		    		    		}
   	    					}
   	    				}
    		    		
    		    		
    		    		
   		    		
		}
		}
		
		return image;
	}

	private void drawCircle(Bitmap bitmap, int x, int y, int color) {
		// centre
		bitmap.setPixel(x, y, color);
		// left
		if (x >= 1)
			bitmap.setPixel(x - 1, y, color);
		// right
		if (x < (bitmap.getWidth() - 1))
			bitmap.setPixel(x + 1, y, color);
		// top
		if (y >= 1)
			bitmap.setPixel(x, y - 1, color);
		// bottom
		if (y < (bitmap.getHeight() - 1))
			bitmap.setPixel(x, y + 1, color);
	}

	/**
	 * Initialises the hough transform for an image of the given size.
	 * 
	 * @param width
	 *            The image width.
	 * @param height
	 *            The image height.
	 */
	public HoughTransform(int width, int height) {
		this.width = width;
		this.height = height;
		hlines= new Vector<HoughLine>(20);
		vlines = new Vector<HoughLine>(20);
		// radius cannot be higher than distance from corner to corner
		initialise();
	}

	public Vector<HoughLine> getHLines(){
		return hlines;
	}
	public Vector<HoughLine> getVLines(){
		return vlines;
	}
	/*** Initialise the hough array. Called by the constructor so you don't need to call it yourself. */
	public void initialise() {
		// This is half the diagonal of a square with the longer side, so every signed radius fits
		// after offsetting. For a 640x480 image, (int)905.09 = 905, then 905 / 2 = 452, and
		// doubleHeight is 904.
		houghHeight = (int) (Math.sqrt(2) * Math.max(height, width)) / 2;
		doubleHeight = 2 * houghHeight;
		// The first dimension must equal maxTheta, because all loops index it up to maxTheta.
		houghArray = new int[maxTheta][doubleHeight];
		centerX = width / 2;
		centerY = height / 2;
		numPoints = 0;

		// Precompute sines and cosines
		sinCache = new double[maxTheta];
		// The clone only allocates an array of the same length; the loop overwrites every entry.
		cosCache = sinCache.clone();
		for (int t = 0; t < maxTheta; t++) {
			double realTheta = t * thetaStep;
			sinCache[t] = (Math.sin(realTheta));
			cosCache[t] = (Math.cos(realTheta));
		}
	}

	/**
	 * Adds all the highlighted points from the image to the hough array.
	 * 
	 * @param image
	 *            The Bitmap to process. Must be black and white.
	 */
	public void addPoints(Bitmap image) {
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				// A non-zero blue channel marks an edge point
				if ((image.getPixel(x, y) & 0xff) != 0)
					addPoint(x, y);
	}

	/**
	 * Adds points from an image to the hough array. Note that the origin
	 * (0, 0) is in the top left of the image.
	 * 
	 * @param x
	 *            , y The co-ordinates of the point to be added.
	 */
	public void addPoint(int x, int y) {
		for (int t = 0; t < maxTheta; t++) {
			// The cast truncates toward zero. Adding houghHeight shifts negative radii into the
			// index range, and values that still fall outside are dropped.
			int r = (int) ((x - centerX) * cosCache[t] + (y - centerY)
					* sinCache[t]);
			r += houghHeight;
			if (r >= 0 && r < doubleHeight)
				houghArray[t][r] += 1;
		}
		numPoints++;
	}

	/**
	 * Once points have been added in some way this method extracts the lines
	 * and returns them as a Vector of HoughLine objects, which can be used to
	 * draw on a Bitmap. Nearly horizontal and nearly vertical lines are also
	 * collected in the hlines and vlines vectors.
	 * 
	 * @param threshold
	 *            the value a cell of the hough array must exceed to be
	 *            considered. Lines are found by searching the array for
	 *            local maxima.
	 * @return Vector with the lines found, as HoughLine objects.
	 */
	public Vector<HoughLine> getLines(int threshold) {

		// Initialise the vector of lines that will be returned
		Vector<HoughLine> lines = new Vector<HoughLine>(20);

		// With no points, the method returns an empty list and leaves hlines and vlines unchanged.
		if (numPoints == 0)
			return lines;

		for (int t = 0; t < maxTheta; t++) {
			// Skipping neighbourhoodSize rows at each end keeps r + dr inside the array, so only
			// theta needs wrapping.
			loop: for (int r = neighbourhoodSize; r < doubleHeight - neighbourhoodSize; r++) {

				// Only process the point if it is above threshold, for a
				// better efficiency
				if (houghArray[t][r] > threshold) {
					// The point only qualifies as a maximum if no value in
					// its neighbourhood is higher.
					// This works in a 2D plane but the theta also wraps around
					// 180->0, so quite a few lookups need to wrap around to the
					// other side.
					int peak = houghArray[t][r];
					for (int dx = -neighbourhoodSize; dx <= neighbourhoodSize; dx++) {
						for (int dr = -neighbourhoodSize; dr <= neighbourhoodSize; dr++) {
							int dt = t + dx;
							int dd = r + dr;

							if (dt < 0)
								dt = dt + maxTheta;
							else if (dt >= maxTheta)
								dt = dt - maxTheta;

							// The comparison is strict, so equal neighbours do not reject each
							// other. A flat peak can therefore yield several lines.
							if (houghArray[dt][dd] > peak) {
								// A higher point was found in the neighbourhood,
								// so don't accept it as a maximum
								continue loop;
							}
						}
					}

					// Find the actual theta and radius values for this point
					// (in cartesian co-ordinate system, where origin is
					// (width/2, height/2) and theta=0 is the vertical line
					// through the origin )
					double theta = t * thetaStep;
					// With 1-degree steps, t 0..5 and 172..179 go to hlines and t 87..92 go to
					// vlines. hlines and vlines are never cleared, so repeated calls accumulate
					// entries.
					if (theta < 0.1 || theta > 3){
						// r is stored as the array index, still offset by houghHeight.
						hlines.add(new HoughLine(theta, r));
					}else if (theta > 1.51 && theta < 1.62){
						vlines.add(new HoughLine(theta, r));
					}					

					// Store the value in Vector as a HoughLine, ready for
					// returning
					lines.add(new HoughLine(theta, r));

				}
			}
		}

		return lines;
	}
	
	/**
	 * Find the hightest value in the hough array, use with getHoughArrayImage
	 * @return Highest value within the hough array
	 */
	public int getHighestValue() {
		// Starting at 0 means an empty array reports 0.
		int max = 0;
		for (int t = 0; t < maxTheta; t++) {
			for (int r = 0; r < doubleHeight; r++) {
				if (houghArray[t][r] > max)
					max = houghArray[t][r];
			}
		}
		return max;
	}
	
	/**
	 * Gets an image displaying the accumulated hough values
	 * Use getHighestValue to scale this array between 0...255 for visualization reasons.
	 * 
	 * @return The hough array
	 */
	public Bitmap getHoughArrayImage() {
		int max = getHighestValue();
		// Columns are theta and rows are the offset radius.
		Bitmap image = Bitmap.createBitmap(maxTheta, doubleHeight, Bitmap.Config.ARGB_8888);
		for (int t = 0; t < maxTheta; t++) {
			for (int r = 0; r < doubleHeight; r++) {
				// If max is 0, this is 0.0/0 = NaN, and the cast below turns it into 0, giving
				// white. In general the scale is inverted: the highest count becomes black.
				double value = 255.0*houghArray[t][r]/max;
				int v = 0xff-(int)value;
				int c = Color.argb(255, v, v, v );
				image.setPixel( t, r, c );
			}
		}
		return image;
	}
}
