/*
 * Computes the distance from a point to a line segment using only the three side lengths. It
 * returns the distance to an endpoint when the angle at that endpoint is right or obtuse, and
 * otherwise the triangle's height over the segment.
 */
package unnamed;

public final class TriangleArea {
	// 点 (x3,y3) 到线段 (x1,y1)-(x2,y2) 的距离
	public static double minTriangleDistance(int x1, int y1, int x2, int y2, int x3, int y3) {
		double a = distance(x1, y1, x2, y2);
		double b = distance(x1, y1, x3, y3);
		double c = distance(x2, y2, x3, y3);

		// The coordinates are ints, so any nonzero distance is at least 1, and these checks test
		// exact coincidence.
		if (c <= 1e-6 || b <= 1e-6) {
			return 0;
		} 
		if (a <= 1e-6) {	
			return b;
		} 
		
		// (x1,y1) 处为钝角或直角：最近点为 (x1,y1)
		if(c * c >= a * a + b * b) return b;
		// (x2,y2) 处为钝角或直角：最近点为 (x2,y2)
		if(b * b >= a * a + c * c) return c;
		// 海伦公式求面积，再求 a 边上的高
		double l = (a + b + c) / 2;    
		// Math.max absorbs small negative products from rounding. For segment (0,0)-(4,0) and
		// point (2,3), l is about 5.606 and the product is 36, so s is 6 and the height is
		// 2*6/4=3.
		double s = Math.sqrt(Math.max(0, l * (l - a) * (l - b) * (l - c)));
		
		return 2 * s / a;  
	}

	private static double distance(int x1, int y1, int x2, int y2) {
		return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	} 
}
