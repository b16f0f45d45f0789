/*
 * Plain holder for four integer insets: left, top, right and bottom.
 */
package unnamed;

public final class Margins {
   public int left;
   public int top;
   public int right;
   public int bottom;
}
