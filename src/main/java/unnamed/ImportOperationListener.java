/*
 * Handles the import-operation action, but only while the editor's third tab (index 2) is showing.
 * For a vest table it offers a selection dialog built from the source table's metadata and inserts
 * the chosen operation into the target grid. Otherwise it passes the editor's active grid index
 * and row to copyOptRow.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.uicontroldesign.DesignerMetaData;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class ImportOperationListener implements ActionListener {
	private BillOptPanel editor;

	ImportOperationListener(BillOptPanel panel) {
		this.editor = panel;
	}

	public final void actionPerformed(ActionEvent event) {
		if (this.editor.tabbedPane.getSelectedIndex() != 2) {
			return;
		}

		// Sub-tab 0 maps to tag 2, the current table and current operation grid; any other sub-tab
		// maps to tag 3, the view table and ledger grid.
		int tag = this.editor.opTabs.getSelectedIndex() == 0 ? 2 : 3;
		// Stays -1 when no row has been remembered for this tag.
		int selectedRow = -1;

		if (this.editor.rowSelections.containsKey(tag)) {
			selectedRow = this.editor.rowSelections.get(tag)
					.intValue();
		}

		if (this.editor.context.isVestTable()) {
			try {
				// The keys already serialized from the target grid are handed to the dialog along
				// with the source table's metadata.
				String excludedKeys = BillOptPanel.serializeOptKeys(
						this.editor.currentOpGrid);
				BillMetaLinkedTable linkedTable = this.editor.context.getCurrentTable();

				if (tag == 3) {
					excludedKeys = BillOptPanel.serializeOptKeys(
							this.editor.ledgerOpGrid);
					linkedTable = this.editor.context.getViewTable();
				}

				BillMetaLinkedTable metaTable = DesignerMetaData
						.getMetaTable4Designer(linkedTable.getSourceKey());
				Frame frame = (Frame) SwingUtilities.getAncestorOfClass(
						Frame.class, this.editor.context);
				UiOptionSelectDialog dialog = new UiOptionSelectDialog(frame,
						"引入操作", excludedKeys, metaTable, true);

				dialog.setVisible(true);

				if (dialog.confirmed) {
					BillMetaUIOpt uiOpt = ((BillMetaUIOpt) dialog.optionPanel.comboUi
							.getSelectedValue());

					if (uiOpt != null) {
						this.editor.insertOptRow(tag, selectedRow,
								uiOpt);
					}
				}

				return;
			} catch (Throwable ex) {
				ex.printStackTrace();

				return;
			}
		}

		this.editor.copyOptRow(tag, selectedRow,
				this.editor.activeGridIndex, this.editor.activeRow);
	}
}
