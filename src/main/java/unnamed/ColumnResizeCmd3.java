/*
 * An undoable command that splits a column of a BillFormPanel's model at a mouse x position by
 * inserting a new column. The direction sign picks which side of the split becomes the new column.
 * doCmd and undoCmd each look the panel up again by key. doCmd saves the widths array and a
 * snapshot of column positions, and undoCmd puts both back. Both methods relayout and repaint the
 * panel.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

/**
 * 列宽命令，针对BillFormPanel
 *
 */
public final class ColumnResizeCmd3 implements IBaseCmd{

	private BillForm billForm = null;
	private String panelKey = null;
	private int columnIndex = -1;
	private int mouseX = 0;
	/**
	 * Zero makes doCmd a no-op; positive or negative chooses which side of the mouse gets the
	 * inserted column.
	 */
	private int direction = 0;
	private double[] savedWidths = null;
	private HashMapKeyIgnoreCase savedState = null;


	public ColumnResizeCmd3(BillForm billForm, String panelKey,int columnIndex , int mouseX, int direction) {
		super();
		this.billForm = billForm;
		this.panelKey = panelKey;
		this.columnIndex = columnIndex;
		this.mouseX = mouseX;
		this.direction = direction;
	}

	/**
	 * 执行
	 */
	@Override
	public final boolean doCmd() {
		// Returns false without touching the model, so savedWidths and savedState stay null.
		if (this.direction == 0) {
			return false;
		}

		PanelContainer panelContainer = this.billForm.getPanelContainer();
		BillFormPanel panel = (BillFormPanel) panelContainer.getPanel(this.panelKey);
		BillFormLitePaneModel model = panel.getModel();
		this.savedWidths = model.getColumnWidths();
		int columnIndex = this.columnIndex;
		int columnCount = model.getColumnCount();
		// A positive direction works on the column to the right, unless columnIndex is already the
		// last column.
		if ((this.direction > 0) && (this.columnIndex != (columnCount - 1))) {
			columnIndex = this.columnIndex + 1;
		}

		// Past the last column, a new column is appended whose width is the mouse distance beyond
		// that column's right edge. Example: origin 100, mark 50, mouse 180 gives width 30. The
		// width is raised to 2 when it is 1 or less.
		if ((columnIndex == (columnCount - 1)) && (this.direction > 0)) {
			int originX = model.getColumnValue(columnIndex);
			int currentWidth = (originX + model.columnMarks[columnIndex]);
			double width = ((double) this.mouseX) - currentWidth;
			if (width <= 1) {
				width = 2;
			}
			this.savedState = model.snapshotColumnsFrom(columnIndex + 1);
			model.insertColumn(columnIndex + 1, width);
		} else {
			double totalWidth = model.columnWidths[columnIndex];
			int startX = model.getColumnValue(columnIndex);
			int endX = startX + model.columnMarks[columnIndex];
			// Example: startX 100, mark 100, mouse 130 and totalWidth 10 give w1 = 30, w2 = 70,
			// ww1 = 3 and ww2 = 7.
			int w1 = this.mouseX - startX;
			int w2 = endX - this.mouseX;
			int cw = w1 + w2;
			double ww1 = 0.0D;
			double ww2 = 0.0D;
			if (cw != 0) {
				ww1 = (totalWidth * w1) / cw;
				ww2 = totalWidth - ww1;
				// The minimum of 2 applies only when the column width exceeds 1; when cw is 0 both
				// parts stay 0.
				if (totalWidth > 1) {
					if (ww1 <= 1) {
						ww1 = 2;
					}
					if (ww2 <= 1) {
						ww2 = 2;
					}
				}
			}
			// A positive direction inserts ww1 at columnIndex and sets the next slot to ww2. A
			// negative direction inserts ww2 after the column and sets the column itself to ww1.
			if (this.direction > 0) {
				this.savedState = model.snapshotColumnsFrom(columnIndex);
				model.insertColumn(columnIndex, ww1);
				model.columnWidths[columnIndex + 1] = ww2;
			} else {
				this.savedState = model.snapshotColumnsFrom(columnIndex + 1);
				model.insertColumn(columnIndex + 1, ww2);
				model.columnWidths[columnIndex] = ww1;
			}
		}
		panel.updateLayout();
		panel.refreshDisplay();
		return true;
	}

	/**
	 * 撤销
	 */
	@Override
	public final boolean undoCmd() {
		PanelContainer panelContainer = this.billForm.getPanelContainer();
		BillFormPanel panel = (BillFormPanel) panelContainer.getPanel(this.panelKey);
		BillFormLitePaneModel model = panel.getModel();
		model.setColumnWidths(this.savedWidths);
		if (this.savedState != null) {
			model.restorePositions(this.savedState);
		}
		panel.updateLayout();
		panel.refreshDisplay();
		return true;
	}
}
