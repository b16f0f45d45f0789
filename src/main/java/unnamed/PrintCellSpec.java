/*
 * Mutable holder for one print cell, defaulting to a visible single cell spanning one row and one
 * column; owner is ignored.
 */
package unnamed;

import com.vellelia.myerp.printvo.PrintCell;

final class PrintCellSpec
{
  public PrintCell cell = new PrintCell();
  public boolean visible = true;
  public int rowSpan = 1;
  public int colSpan = 1;

  PrintCellSpec(AbstractReportPrinter owner)
  {
  }
}
