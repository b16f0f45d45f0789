package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellID;
import com.vellelia.myerp.billform.grid2.IGridOptContext;
import com.vellelia.myerp.billform.grid2.IGridState;
import com.vellelia.myerp.debug.DebugThreadManager;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Press on a cell of the tree column. The node is laid out as TreeNodeBorder draws it: 18 pixels
 * of indent per level, then the toggle, then the check box when the tree has one. A press on the
 * toggle collapses or expands the row, a press on the check box flips the row and its children,
 * and a press anywhere else selects the cell as usual.
 */
public final class GridTreeClickState implements IGridState {
	private static final int NODE_WIDTH = 18;

	IGridOptContext gridOpt = null;

	CellID pressedCell = new CellID(-1, -1);

	public GridTreeClickState(IGridOptContext gridOpt) {
		this.gridOpt = gridOpt;
	}

	@Override
	public final void init() {
	}

	@Override
	public final void mousePressed(GridArea area, MouseEvent event) {
		this.pressedCell.setCellID(this.gridOpt.getPressedCell());
		int rowIndex = this.pressedCell.rowIndex;
		BillFormTableModel2 model = this.gridOpt.getModel();
		BillFormRow2 row = this.gridOpt.getRowByIndex(rowIndex);
		Rectangle rect = this.gridOpt.getCellRect(rowIndex, this.pressedCell.columnIndex);
		if (row == null || rect == null) {
			this.gridOpt.setState(this.gridOpt.getNormalState());
			return;
		}

		int x = event.getX() - rect.x;
		int indent = row.getLevel() * NODE_WIDTH;
		if (row.isHasToggle() && x >= indent && x < indent + NODE_WIDTH) {
			if (model.isRowExpand(rowIndex)) {
				if (model.collapseRow(rowIndex)) {
					this.gridOpt.fireResized();
					this.gridOpt.redraw();
				}
			} else {
				// Listeners hear about the expand before the model expands the row.
				DebugThreadManager.instance.runInDebugThread(new ExpandRowTask(this, "展开表格行", this.gridOpt.getIBillViewer(),
						model.isUndefinedTree(rowIndex), model));
			}
		} else if (model.isTreeColumnHasCheck() && x >= indent + NODE_WIDTH && x < indent + 2 * NODE_WIDTH) {
			boolean checked = !row.isChecked();
			row.setChecked(checked);
			this.gridOpt.fireRowCheckChanged(rowIndex, checked);
			this.gridOpt.selectChildren(rowIndex, checked);
			this.gridOpt.redraw();
		} else {
			this.gridOpt.setState(this.gridOpt.getSelectState());
			this.gridOpt.getCurrentState().mousePressed(area, event);
		}
	}

	@Override
	public final void mouseReleased(GridArea area, MouseEvent event) {
		this.gridOpt.setState(this.gridOpt.getNormalState());
	}

	@Override
	public final void mouseClicked(GridArea area, MouseEvent event) {
	}

	@Override
	public final void mouseEntered(GridArea area, MouseEvent event) {
	}

	@Override
	public final void mouseExited(GridArea area, MouseEvent event) {
	}

	@Override
	public final void mouseDragged(GridArea area, MouseEvent event) {
	}

	@Override
	public final void mouseMoved(GridArea area, MouseEvent event) {
	}
}
