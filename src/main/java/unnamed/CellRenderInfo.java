/*
 * Groups the optional rendering attributes of one grid cell (border, merge, format, font and
 * colours), and each field stays null until a caller assigns it.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormBorderInfo;
import com.vellelia.myerp.billform.grid2.BillFormMergeInfo;

import java.awt.Color;
import java.awt.Font;

public final class CellRenderInfo
{
	public BillFormBorderInfo border = null;
	public BillFormMergeInfo merge = null;
	public CellSpan3 cellFormat = null;	
	public Font font = null;
	public Color foreground = null;
	public Color background = null;
}
