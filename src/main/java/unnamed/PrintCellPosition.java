/*
 * Mutable row and column pair; both fields are -1 until assigned.
 */
package unnamed;

public final class PrintCellPosition {
  public int row = -1;
  public int column = -1;
}
