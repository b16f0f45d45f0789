package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.StringUtil;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Copies the selected grid cells to the clipboard as text: each cell holds its field's attribute
 * map as a string, with tabs between cells and newlines between rows.
 */
final class CopyCellsAction extends AbstractAction {
	private GridKeyBinder keyBinder;

	CopyCellsAction(GridKeyBinder paramGridKeyBinder) {
		this.keyBinder = paramGridKeyBinder;
	}

	@Override
	public final void actionPerformed(ActionEvent paramActionEvent) {
		GridKeyBinder localGridKeyBinder = this.keyBinder;
		BillFormTableModel2 localBillFormTableModel2 = localGridKeyBinder.grid.getGrid().getModel();
		CellSpan2 localCellSpan2 = localGridKeyBinder.grid.getGrid().getSelectedCellSpan();
		if ((localBillFormTableModel2 == null) || (localCellSpan2 == null)) {
			return;
		}
		BillGridHelper localGridTools = BillGridHelper.forModel(localBillFormTableModel2);
		// A selection starting at row or column 0 or below is clamped to 1, so with top 0 and
		// bottom 2 only rows 1 and 2 are copied.
		int i = localCellSpan2.top <= 0 ? 1 : localCellSpan2.top;
		int j = localCellSpan2.left <= 0 ? 1 : localCellSpan2.left;
		// Rows are separated by newlines, cells within a row by tabs
		StringBuilder localStringBuilder = new StringBuilder("");
		for (int k = i; k <= localCellSpan2.bottom; k++) {
			for (int m = j; m <= localCellSpan2.right; m++) {
				BillMetaField localBillMetaField = localGridTools.getFieldAt(k, m);
				if (localBillMetaField != null) {
					localStringBuilder.append(StringUtil.AttributeMap2String(localBillMetaField.toAttributeMap()));
				}
				// Empty cells still get their tab, so columns stay aligned.
				if (m != localCellSpan2.right) {
					localStringBuilder.append("\t");
				}
			}
			if (k != localCellSpan2.bottom) {
				localStringBuilder.append("\n");
			}
		}
		String str = localStringBuilder.toString();
		// The clipboard is left alone when nothing was copied.
		if (str.length() > 0) {
			ClipboardUtil.setClipboardText(this.keyBinder, str);
		}
	}
}
