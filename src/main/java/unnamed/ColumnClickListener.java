/*
 * Mouse listener that toggles a non-leaf tree node's enabled state when a click lands in the icon
 * slot just after the node's indentation in the source column.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.TableColumnModel;

final class ColumnClickListener extends MouseAdapter
{
	private RenderedTable table;

	ColumnClickListener(RenderedTable table)
	{
		super();
		this.table = table;
	}

	public final void mouseClicked(MouseEvent e)
	{
		Point point=e.getPoint();
		int x=point.x;
		//判断点的X坐标落在哪一列
		int column=0;
		TableColumnModel columnModel=table.getColumnModel();
		int columnCount=columnModel.getColumnCount();
		// Columns are walked left to right and each width is subtracted, so x ends as the offset
		// inside the clicked column; widths 80 and 120 with x=150 give column 1 and x=70.
		for (  column=0;column<columnCount;column++)
		{
			int columnWidth=columnModel.getColumn(column).getWidth();
			if (x<columnWidth)
				break;
			else
			{
				x-=columnWidth;
			}
		}
		if (column==(table).sourceIndex)
		{
			int rowNumber=table.rowAtPoint(point);
			TreeTableModel model=(TreeTableModel)table.getModel();
			TreeNode6 node=model.nodeAt(rowNumber);
			if (!(node).isLeaf())
			{
				int level=node.getDepth();//层次值对应于缩进图标个数
				if (!model.flatView)
					level--;
				// With indentWidth 16 and level 2, only x strictly between 32 and 48 toggles the
				// node.
				if (x>(level)*TreeNodeCellRenderer.indentWidth&&x<(level+1)*TreeNodeCellRenderer.indentWidth)
					node.toggleEnabled();
			}
		}
		super.mouseClicked(e);
	}
}
