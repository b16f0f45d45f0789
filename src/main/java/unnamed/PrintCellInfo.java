/*
 * Mutable holder pairing a cell's section style and detail data with its position and span; row,
 * rowSpan and colSpan start at -1 and col at 0.
 */
package unnamed;

import com.vellelia.myerp.print2.util.PrintDetailData;

final class PrintCellInfo {
    
    public PrintPageSection cellStyle = null;
    public PrintDetailData detailData = null;
    public int row = -1;
    public int col = 0;
    public int rowSpan = -1;
    public int colSpan = -1;
}
