/*
 * A plain mutable record for one grid position, holding the index, series, category and row type,
 * and defaulting to a data row. toString reports only the index, seriesInRow, series and category.
 */
package unnamed;

import com.vellelia.myerp.common.ERowType;

public final class GridIndex2 {
	public int index = 0;
	public String series = "";
	public String category = "";
	public boolean seriesInRow = false;
	public ERowType rowType = ERowType.etDATAROW;
	public boolean selected = false;
	public String gridKey = "";
	public String cellKey = "";
	
	@Override
	public final String toString(){
		return "GridIndex:" + index + "  SeriesInRow:" + seriesInRow + "  Series:" + series + "  Category:" + category;
	}
}
