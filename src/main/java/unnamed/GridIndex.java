/*
 * A mutable record of a grid index and its series and category labels, with the row type
 * defaulting to a data row. toString shows only four of its fields.
 */
package unnamed;

import com.vellelia.myerp.common.ERowType;

public final class GridIndex
{
  public int gridIndex = 0;
  public String series = "";
  public String category = "";
  public boolean seriesInRow = false;
  public ERowType rowType = ERowType.etDATAROW;
  public boolean flagged = false;
  public String label = "";
  public String description = "";

  public final String toString()
  {
    return "GridIndex:" + this.gridIndex + "  SeriesInRow:" + this.seriesInRow + "  Series:" + this.series + "  Category:" + this.category;
  }
}
