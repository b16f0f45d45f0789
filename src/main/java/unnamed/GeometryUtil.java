/*
 * Static helpers that rotate a point, find bounding corners of polygon point arrays, compute
 * offsets from an element's top-left, escape quotes for SQL literals by database type, and unpack
 * RGB colors. The class also holds shared static state (linked table, current row, environment,
 * database type, counter). escapeQuotes reads env, so env must be set before it is called.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.midproxy.Env;

import java.awt.Color;
import java.awt.Point;
import java.util.Vector;

public final class GeometryUtil{
	
    public static BillMetaLinkedTable linkedTable = null;

    public static int currentRow = -1 ;
         
    public static Env env = null;
		
    public static int dbType = -1;

    public static int counter = 0 ;
    
    public static Point rotatePoint(int inX, int inY, double inTheta, Point mirror) {

        Point out = new Point();
        // Rotates about mirror: shift into mirror-relative coordinates, rotate by inTheta degrees,
        // then shift back. For example, (10,0) about (0,0) by 90 gives (0,10). The int casts
        // truncate toward zero, so results can differ by one from rounding.
        int xPrime = inX - mirror.x;
        int yPrime = inY - mirror.y;

        out.x = (int) (Math.cos(Math.toRadians(inTheta)) * xPrime - Math.sin(Math.toRadians(inTheta)) * yPrime) + mirror.x;
        out.y = (int) (Math.cos(Math.toRadians(inTheta)) * yPrime + Math.sin(Math.toRadians(inTheta)) * xPrime) + mirror.y;

        return (out);

    }
    
    // find the min point of all the vectors of the points
    public static Point minPointOfVectors(Vector Xs, Vector Ys) {

		Vector minXs = new Vector();
		Vector minYs = new Vector();

		// Xs and Ys must be parallel vectors of int arrays of matching lengths; Xs needs at least
		// one element and each array needs at least one entry, or indexing throws.
		for (int i = 0; i < Xs.size(); i++) {

			int[] XArray = (int[]) Xs.get(i);
			int[] YArray = (int[]) Ys.get(i);

			// X and Y minima are tracked separately, so the result is the bounding-box corner and
			// not necessarily an actual vertex.
			int minX = XArray[0];
			int minY = YArray[0];

			for (int j = 1; j < XArray.length; j++) {

				if (XArray[j] <= minX)
					minX = XArray[j];
				if (YArray[j] <= minY)
					minY = YArray[j];

			}

			minXs.add(minX);
			minYs.add(minY);
		}

		// For example, X arrays {3,1} and {5,2} give per-polygon minima 1 and 2, so xMin ends as
		// 1.
		int xMin = ((Integer) minXs.get(0)).intValue();
		int yMin = ((Integer) minYs.get(0)).intValue();

		for (int i = 1; i < minXs.size(); i++) {

			if (((Integer) minXs.get(i)).intValue() <= xMin)
				xMin = ((Integer) minXs.get(i)).intValue();
			if (((Integer) minYs.get(i)).intValue() <= yMin)
				yMin = ((Integer) minYs.get(i)).intValue();

		}

		return (new Point(xMin, yMin));

	}
    
    // find the max point of all the vectors of the points
    public static Point maxPointOfVectors(Vector Xs, Vector Ys) {

		Vector maxXs = new Vector();
		Vector maxYs = new Vector();

		for (int i = 0; i < Xs.size(); i++) {

			int[] XArray = (int[]) Xs.get(i);
			int[] YArray = (int[]) Ys.get(i);

			int maxX = XArray[0];
			int maxY = YArray[0];

			for (int j = 1; j < XArray.length; j++) {

				if (XArray[j] >= maxX)
					maxX = XArray[j];
				if (YArray[j] >= maxY)
					maxY = YArray[j];

			}

			maxXs.add(maxX);
			maxYs.add(maxY);

		}

		int xMax = ((Integer) maxXs.get(0)).intValue();
		int yMax = ((Integer) maxYs.get(0)).intValue();

		for (int i = 1; i < maxXs.size(); i++) {

			if (((Integer) maxXs.get(i)).intValue() >= xMax)
				xMax = ((Integer) maxXs.get(i)).intValue();
			if (((Integer) maxYs.get(i)).intValue() >= yMax)
				yMax = ((Integer) maxYs.get(i)).intValue();

		}

		return (new Point(xMax,yMax));

    }
        
    /**
     * Returns a two-element vector whose index 0 holds the X offset arrays and index 1 the Y
     * offset arrays, in the same order as screenXs and screenYs.
     */
    public static Vector collectOffsets(TemplatePolygonElement element) {
       
       Vector out = new Vector();
       //get offset of the real points of every polygon
       Vector offsetXs = new Vector();
       Vector offsetYs = new Vector();
       
       for (int i = 0; i < element.screenXs.size(); i++) {

           int[] Xoffset = new int[((int[]) element.screenXs.get(i)).length];
           int[] Yoffset = new int[((int[]) element.screenYs.get(i)).length];

           for (int k = 0; k < Xoffset.length; k++) {

              // The offset is the screen coordinate minus topLeft, so a point at (120,80) with
              // topLeft (100,50) becomes (20,30).
              Xoffset[k] = ((int[]) element.screenXs.get(i))[k] - element.topLeft.x;
              Yoffset[k] = ((int[]) element.screenYs.get(i))[k] - element.topLeft.y;

           }

           offsetXs.add(Xoffset);
           offsetYs.add(Yoffset);
       }

       out.add(offsetXs);
       out.add(offsetYs);
       
       return out;

    }
    
    /**
     * Performs the single-polygon pass of minPointOfVectors; index 0 is read first, so empty
     * arrays throw.
     */
    public static Point minPointOfArrays(int[] XArray, int[] YArray) {

		int minX = XArray[0];
		int minY = YArray[0];

		for (int j = 1; j < XArray.length; j++) {

			if (XArray[j] <= minX)
				minX = XArray[j];
			if (YArray[j] <= minY)
				minY = YArray[j];

		}
	      
		return (new Point(minX, minY));

	}

    public static Point maxPointOfArrays(int[] XArray, int[] YArray) {

	    int maxX = XArray[0];
	    int maxY = YArray[0];

	    for (int j = 1; j < XArray.length; j++) {

		if (XArray[j] >= maxX)
		    maxX = XArray[j];
		if (YArray[j] >= maxY)
		    maxY = YArray[j];

	    }

	    return (new Point(maxX,maxY));

    }

    // duplicate quote sign
    public static String escapeQuotes(String obj) {

		// obj must not be null. For Oracle each quote becomes three quotes, two bars and the
		// quote, so O'K becomes O'''||'K. For SQL Server and Sybase the quote is doubled, so O'K
		// becomes O''K.
		char[] items = obj.toCharArray();
		Vector newItems = new Vector();

		for (int i = 0; i < items.length; i++) {

			if (items[i] == '\'') {

				if (env.getDBType() == EnumDBType.edbtOracle_V) {

					// first mark by 3-time quote mark
					newItems.add(Character.valueOf('\''));
					newItems.add(Character.valueOf('\''));
					newItems.add(Character.valueOf('\''));

					// second join by 2-time || symbol
					newItems.add(Character.valueOf('|'));
					newItems.add(Character.valueOf('|'));

					newItems.add(Character.valueOf(items[i]));

				} else if (env.getDBType() == EnumDBType.edbtSQLServer_V || env.getDBType() == EnumDBType.edbtSybase_V) {

					// double the quote mark
					newItems.add(Character.valueOf('\''));

					newItems.add(Character.valueOf(items[i]));

				}

			} else
				newItems.add(Character.valueOf(items[i]));

		}

		char[] res = new char[newItems.size()];

		for (int i = 0; i < newItems.size(); i++)
			res[i] = ((Character) newItems.get(i)).charValue();

		return (new String(res));
    }

    public static Color toColor(int intValue) {
       // Bits 16–23 become red, 8–15 green and 0–7 blue, and the top byte is ignored; for example,
       // 0x336699 gives (51,102,153).
       return new Color(intValue >> 16 & 0xff, intValue >> 8 & 0xff,intValue & 0xff);
    }
    
	
}
