/*
 * Reacts to a choice in the panel's bill combo by showing the grid columns of the chosen bill
 * management entry, hiding the rest, then refitting and redrawing the grid. Each entry owns
 * columnsPerBill consecutive columns that start after the builder's fixed column definitions;
 * linkedColumn ends as the first column of the last entry shown, or -1 if none.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaBillMgtCollection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

final class MetaBillSelectionListener implements ActionListener {
	private BillTableDialogPanel owner;

	MetaBillSelectionListener(BillTableDialogPanel panel) {
		this.owner = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		BillTableDialogPanel panel = this.owner;
		Object selectedItem = panel.billCombo.getSelectedItem();
		panel.linkedColumn = -1;
		if (selectedItem != null) {
			KeyedValue item = (KeyedValue) selectedItem;
			BillMetaBillMgt selectedMgt = (BillMetaBillMgt) item.data;
			// Item data of null means no specific bill is chosen, so every entry's columns are
			// shown and billMgt keeps its earlier value.
			if (selectedMgt == null) {
				panel.noBillSelected = true;
			} else {
				panel.billMgt = selectedMgt;
				panel.noBillSelected = false;
			}
			BillMetaBillMgtCollection mgts = panel.table.MetaBillMgts;
			Iterator iterator = mgts.iterator();
			BalanceFieldTableBuilder helper = panel.layoutHelper;
			// First bill column; e.g. with 10 fixed columns and columnsPerBill 2, the third entry
			// starts at column 14.
			int index = helper.columnDefs.length;
			while (iterator.hasNext()) {
				BillMetaBillMgt mgt;
				// Null entries are skipped without advancing the column index.
				if ((mgt = (BillMetaBillMgt) iterator.next()) != null) {
					if (panel.noBillSelected || mgt.Key.equalsIgnoreCase(panel.billMgt.Key)) {
						panel.grid.setColumnVisible(index, true, false);
						panel.grid.setColumnWidth(index, 180, false);
						if (panel.columnsPerBill == 2) {
							panel.grid.setColumnVisible(index + 1, true, false);
							panel.grid.setColumnWidth(index + 1, 25, false);
						}
						panel.linkedColumn = index;
					} else {
						// Hidden columns still get their widths reset to 180 and 25, so the widths
						// are already set when those columns are shown again.
						panel.grid.setColumnVisible(index, false, false);
						panel.grid.setColumnWidth(index, 180, false);
						if (panel.columnsPerBill == 2) {
							panel.grid.setColumnVisible(index + 1, false, false);
							panel.grid.setColumnWidth(index + 1, 25, false);
						}
					}
					index += panel.columnsPerBill;
				}
			}
			panel.saveBoundsAndFit();
			panel.grid.fireResize();
			panel.grid.redraw();
		}
	}
}
