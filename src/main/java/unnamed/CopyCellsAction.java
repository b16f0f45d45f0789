/*
 * Swing action that copies the fields under the grid's selected cell span to the clipboard as
 * text. It reads the model and the selection through the grid held by GridKeyBinder, turns each
 * cell's field into an attribute-map string, and hands the result to ClipboardUtil.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.StringUtil;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CopyCellsAction extends AbstractAction {
	private GridKeyBinder keyBinder;

	CopyCellsAction(GridKeyBinder keyBinder) {
		this.keyBinder = keyBinder;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		GridKeyBinder binder = this.keyBinder;
		BillFormTableModel2 model = binder.grid.getGrid().getModel();
		CellSpan2 span = binder.grid.getGrid().getSelectedCellSpan();
		if ((model == null) || (span == null)) {
			return;
		}
		BillGridHelper gridHelper = BillGridHelper.forModel(model);
		// Row and column 0 are never copied: a span that starts at or below 0 is clamped to 1, so
		// a selection covering rows 0..3 copies rows 1..3.
		int firstRow = span.top <= 0 ? 1 : span.top;
		int firstCol = span.left <= 0 ? 1 : span.left;
		// Rows are separated by newlines, cells within a row by tabs
		StringBuilder text = new StringBuilder("");
		for (int row = firstRow; row <= span.bottom; row++) {
			for (int col = firstCol; col <= span.right; col++) {
				BillMetaField field = gridHelper.getFieldAt(row, col);
				// Cells with no field still get their tab separator, so columns stay aligned; a
				// 2x2 span whose top-right cell is empty gives "A\t\nC\tD".
				if (field != null) {
					text.append(StringUtil.AttributeMap2String(field.toAttributeMap()));
				}
				if (col != span.right) {
					text.append("\t");
				}
			}
			if (row != span.bottom) {
				text.append("\n");
			}
		}
		String copiedText = text.toString();
		// A single empty cell yields an empty string, and then the clipboard is left as it was.
		if (copiedText.length() > 0) {
			ClipboardUtil.setClipboardText(this.keyBinder, copiedText);
		}
	}
}
