package de.alnevia.mobilecaredemo;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Minimum-area bounding rectangle of a set of points: convex hull, then rotating calipers over
 * the hull edges (one side of the best rectangle always lies on a hull edge).
 */
public class RotatingCalipers {

	private RotatingCalipers() {
		// only static functions
	}

	/**
	 * @param points
	 * 		the points to enclose, at least one
	 * @return the 4 corners of the rectangle, each next to the one before. For points on one line
	 * 		the rectangle has width 0, for a single point all corners are that point.
	 */
	public static PointF[] getMinimumBoundingRectangle(Vector<Point> points) {
		Point[] hull = convexHull(points);
		int n = hull.length;

		if (n < 3) {
			Point a = hull[0];
			Point b = hull[n - 1];
			return new PointF[] { new PointF(a.x, a.y), new PointF(b.x, b.y),
					new PointF(b.x, b.y), new PointF(a.x, a.y) };
		}

		double minArea = Double.MAX_VALUE;
		PointF[] best = null;

		// Indexes of the vertices farthest along the edge (right), away from it (top) and
		// against it (left). They only move forward while the edges turn.
		int right = 0;
		int top = 0;
		int left = 0;

		for (int i = 0; i < n; i++) {
			Point p = hull[i];
			Point q = hull[(i + 1) % n];
			double len = Math.hypot(q.x - p.x, q.y - p.y);
			// unit vector along the edge and unit normal pointing into the hull
			double ux = (q.x - p.x) / len;
			double uy = (q.y - p.y) / len;
			double nx = -uy;
			double ny = ux;

			if (i == 0) {
				right = 1;
			}
			while (dot(hull[(right + 1) % n], p, ux, uy) > dot(hull[right % n], p, ux, uy))
				right++;
			if (i == 0) {
				top = right;
			}
			while (dot(hull[(top + 1) % n], p, nx, ny) > dot(hull[top % n], p, nx, ny))
				top++;
			if (i == 0) {
				left = top;
			}
			while (dot(hull[(left + 1) % n], p, ux, uy) < dot(hull[left % n], p, ux, uy))
				left++;

			double maxU = dot(hull[right % n], p, ux, uy);
			double minU = dot(hull[left % n], p, ux, uy);
			double maxN = dot(hull[top % n], p, nx, ny);
			double area = (maxU - minU) * maxN;

			if (area < minArea) {
				minArea = area;
				best = new PointF[] {
						corner(p, ux, uy, nx, ny, minU, 0),
						corner(p, ux, uy, nx, ny, maxU, 0),
						corner(p, ux, uy, nx, ny, maxU, maxN),
						corner(p, ux, uy, nx, ny, minU, maxN) };
			}
		}

		return best;
	}

	/** Distance of v from the origin o along the unit vector (dx, dy). */
	private static double dot(Point v, Point o, double dx, double dy) {
		return (v.x - o.x) * dx + (v.y - o.y) * dy;
	}

	/** The point o + u * along + n * across. */
	private static PointF corner(Point o, double ux, double uy, double nx, double ny,
			double along, double across) {
		return new PointF((float) (o.x + ux * along + nx * across),
				(float) (o.y + uy * along + ny * across));
	}

	/**
	 * Convex hull (monotone chain) without collinear or repeated vertices, turning so that the
	 * normal (-uy, ux) of each edge points inside.
	 */
	private static Point[] convexHull(Vector<Point> points) {
		Point[] sorted = points.toArray(new Point[points.size()]);
		Arrays.sort(sorted, new Comparator<Point>() {
			@Override
			public int compare(Point a, Point b) {
				return a.x != b.x ? Integer.compare(a.x, b.x) : Integer.compare(a.y, b.y);
			}
		});

		List<Point> hull = new ArrayList<Point>();
		// lower chain, then upper chain
		for (int pass = 0; pass < 2; pass++) {
			int start = hull.size();
			for (int k = 0; k < sorted.length; k++) {
				Point c = pass == 0 ? sorted[k] : sorted[sorted.length - 1 - k];
				while (hull.size() >= start + 2
						&& cross(hull.get(hull.size() - 2), hull.get(hull.size() - 1), c) <= 0)
					hull.remove(hull.size() - 1);
				hull.add(c);
			}
			// the last point is the first of the other chain
			hull.remove(hull.size() - 1);
		}

		if (hull.isEmpty() || (hull.size() == 2 && hull.get(0).equals(hull.get(1))))
			return new Point[] { sorted[0] };
		return hull.toArray(new Point[hull.size()]);
	}

	/** Cross product of (a - o) and (b - o); positive for a left turn. */
	private static long cross(Point o, Point a, Point b) {
		return (long) (a.x - o.x) * (b.y - o.y) - (long) (a.y - o.y) * (b.x - o.x);
	}
}
