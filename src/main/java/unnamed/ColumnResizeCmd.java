/*
 * Splits one entry of a bill-form panel's lite pane model at a dragged position, as an undoable
 * command. doCmd looks up the panel by panelKey, casts it to BillFormPanel and keeps the model's
 * rowHeights. It then inserts one new entry next to the chosen column, divides the weight between
 * the two, and redraws. undoCmd fetches the same panel again and puts back the weights and the row
 * positions that doCmd saved, so it relies on doCmd having run first.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public final class ColumnResizeCmd implements IBaseCmd {
	private BillForm billForm = null;
	private String panelKey = null;
	private int columnIndex = -1;
	/**
	 * Used as a pixel position rather than a width: doCmd subtracts column start and end positions
	 * from it.
	 */
	private int columnWidth = 0;
	private int resizeWidth = 0;
	/**
	 * Holds the array returned by getRowHeights before any change; undoCmd passes it back to
	 * setRowHeights.
	 */
	private double[] modelOldWidth = null;
	/**
	 * Snapshot of the rows from the insertion index on, taken before insertRow shifts them; it
	 * stays null if doCmd returned early.
	 */
	private HashMapKeyIgnoreCase savedContainer = null;

	public ColumnResizeCmd(BillForm form, String panelKey, int colIndex, int oldWidth, int resizedWidth) {
		this.billForm = form;
		this.panelKey = panelKey;
		this.columnIndex = colIndex;
		this.columnWidth = oldWidth;
		this.resizeWidth = resizedWidth;
	}

	public final boolean doCmd() {
		if (this.resizeWidth == 0) {
			return false;
		}

		PanelContainer pc = this.billForm.getPanelContainer();
		pc.getPanel(this.panelKey);
		IBillFormPanel basePanel = pc.getPanel(this.panelKey);
		BillFormPanel panel = (BillFormPanel) basePanel;
		BillFormLitePaneModel model = panel.getModel();
		this.modelOldWidth = model.getRowHeights();

		int resizeIndex = this.columnIndex;

		int colIndex0 = resizeIndex;
		int colCount = model.getRowCount();

		// When resizeWidth is positive and the column is not the last, the split is done on the
		// next column, colIndex0 = columnIndex + 1.
		if (resizeWidth > 0) {
			if (resizeIndex != colCount - 1) {
				if (this.resizeWidth > 0) {
					colIndex0 = resizeIndex + 1;
				}
			}
		}

		if (colIndex0 == colCount - 1) { // 最后一列产生
			// This is the end position of the last column; the new trailing entry gets columnWidth
			// minus it, raised to 2 when the result is 1 or less.
			int colWidth0 = model.getRowValue(colIndex0) + model.rowMarks[colIndex0];
			double colWidth = this.columnWidth - colWidth0;
			if (colWidth <= 1) {// 列宽至少为1
				colWidth = 2;
			}
			this.savedContainer = model.snapshotRowsFrom(colIndex0 + 1);
			model.insertRow(colIndex0 + 1, colWidth);

		} else {
			// 为计算方便计算当前列宽为：w
			double w0 = model.rowHeights[colIndex0];
			int start = model.getRowValue(colIndex0);
			int end = start + model.rowMarks[colIndex0];

			// Divides w0 in proportion to where columnWidth falls between start and end: with
			// start 100, end 200, columnWidth 130 and w0 10, w1 is 30, w2 is 70, weight is 3 and
			// weight0 is 7.
			int w1 = this.columnWidth - start;
			int w2 = end - this.columnWidth;
			int w = w1 + w2;
			double weight = 0;
			double weight0 = 0;
			if (w != 0) {
				weight = (w0 * w1) / w;
				weight0 = w0 - weight;
				// When w0 exceeds 1, neither part may drop to 1 or below (such a part becomes 2);
				// when w is 0, both parts stay 0.
				if (w0 > 1) {
					if (weight <= 1)
						weight = 2;
					if (weight0 <= 1)
						weight0 = 2;
				}
			}
			// A negative resize keeps weight at colIndex0 and inserts weight0 after it; a positive
			// one inserts weight before, so the original entry shifts to colIndex0 + 1 and takes
			// weight0.
			if (resizeWidth < 0) {// 产生后一列
				this.savedContainer = model.snapshotRowsFrom(colIndex0 + 1);
				model.insertRow(colIndex0 + 1, weight0);
				model.rowHeights[colIndex0] = weight;
			} else {// 产生前一列
				this.savedContainer = model.snapshotRowsFrom(colIndex0);
				model.insertRow(colIndex0, weight);
				model.rowHeights[colIndex0 + 1] = weight0;
			}
		}
		panel.redrawAll();// 绘制所有
		panel.requestRepaint();// 需要重新绘制所有
		return true;
	}

	public final boolean undoCmd() {
		PanelContainer pc = this.billForm.getPanelContainer();
		pc.getPanel(this.panelKey);
		IBillFormPanel basePanel = pc.getPanel(this.panelKey);
		BillFormPanel panel = (BillFormPanel) basePanel;
		BillFormLitePaneModel model = panel.getModel();
		model.setRowHeights(this.modelOldWidth);
		if (this.savedContainer != null) {
			model.restorePositions(this.savedContainer);
		}
		panel.redrawAll();// 绘制所有
		panel.requestRepaint();// 需要重新绘制所有
		return true;
	}
}
