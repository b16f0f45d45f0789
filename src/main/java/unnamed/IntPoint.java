/*
 * Mutable pair of int x and y coordinates, both set by the constructor.
 */
package unnamed;

/**int型的x、y坐标对
 * 
 *
 */
public final class IntPoint {
	public int x;
	public int y;
	public IntPoint(int mX,int mY){this.x=mX;this.y=mY;}
}
