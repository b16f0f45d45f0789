/*
 * Parses a semicolon-separated layout string into a row layout: SimpleGrid gives a column-count
 * layout, CompGrid gives a GridLayout2 with widths, heights and cell spans, and other types or
 * strings with fewer than two parts give null.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.layout.IRowLayout;

public final class RowLayoutParser {

	public static final RowLayoutParser instance = new RowLayoutParser();

	public final IRowLayout parseLayout(String sLayoutJson, BillFormTableModel2 model) {
		/*
		 * 数据结构如下： layout::=-|SimpleGrid;1 layout::=-|CompGrid;100,700,100;1,100,1;1,0,0,1,1 简单类型目前一个参数，列数
		 * 复合类型第一个参数为列，第二个参数为行，第三部分为单元格定义部分（单元格号,行,列,行数,列数）
		 */
		String arrLayout[] = sLayoutJson.split(";");
		if (arrLayout.length < 2) {
			return null;
		}
		String sLayoutType = arrLayout[0];
		if (sLayoutType.equalsIgnoreCase("SimpleGrid")) {
			int nColCount = Integer.parseInt(arrLayout[1]);
			return new ColumnCountRowLayout(model, nColCount);
		} else if (sLayoutType.equalsIgnoreCase("CompGrid")) {
			String sWidths = arrLayout[1];
			// CompGrid needs at least three parts; the length check above only ensures two.
			String sHeights = arrLayout[2];
			String arrWidth[] = sWidths.split(",");
			String arrHeight[] = sHeights.split(",");
			double arrW[] = new double[arrWidth.length];
			double arrH[] = new double[arrHeight.length];
			for (int i = 0; i < arrW.length; i++) {
				arrW[i] = Double.parseDouble(arrWidth[i]);
			}
			for (int i = 0; i < arrH.length; i++) {
				arrH[i] = Double.parseDouble(arrHeight[i]);
			}
			// Heights precede widths in this call; CompGrid;100,700,100;1,100,1 gives three
			// columns of widths 100, 700, 100 and three rows of heights 1, 100, 1.
			GridLayout2 h = new GridLayout2(model, arrH, arrW);
			// 从第三个参数开始为单元格数据
			for (int i = 3; i < arrLayout.length; i++) {
				String cellSpan = arrLayout[i];
				String arrParam[] = cellSpan.split(",");
				int idx = Integer.parseInt(arrParam[0]);
				int rowIndex = Integer.parseInt(arrParam[1]);
				int colIndex = Integer.parseInt(arrParam[2]);
				int rowSpan = Integer.parseInt(arrParam[3]);
				int colSpan = Integer.parseInt(arrParam[4]);
				CellSpan span = new CellSpan(rowIndex, colIndex, rowSpan, colSpan);
				h.cellSpans.put(idx, span);
				h.cellIndexGrid[rowIndex][colIndex] = idx;
				// Only the top-left and bottom-right cells of a span receive its index; cells
				// inside a larger span are left unchanged.
				h.cellIndexGrid[rowIndex + rowSpan - 1][colIndex + colSpan - 1] = idx;
			}
			return h;
		} else {
			return null;
		}

	}
}
