/*
 * Deletes the grid's selected row, then renumbers and redraws, with the owner's ready flag held
 * false during the change.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.EBillTableType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteRowAction2 implements ActionListener {
	
	private TransferFieldPanel owner;
	
	DeleteRowAction2(TransferFieldPanel owner){
		this.owner = owner;
	}
	

	@Override
	public void actionPerformed(ActionEvent e) {
		
		
		this.owner.ready = false;
		int row = this.owner.grid.getSelectedRow();
		// Rows up to and including itemSpecs.length are protected, so with 3 specs only row 4
		// onward can be removed. A CorpID row in a balance table is kept too, and ready returns to
		// true on every exit.
		if (row < this.owner.layout.itemSpecs.length + 1) {
			this.owner.ready = true;
			return;
		}
		BillFormTableModel2 model = this.owner.grid.getModel();
		String colName = (String) model.getValueAt(row, 11);
		if ((colName != null) && (colName.equalsIgnoreCase("CorpID")) && (this.owner.linkedTable.TableType == EBillTableType.ebttBalance)) {
			this.owner.ready = true;
			return;
		}

		this.owner.grid.removeRow(row);
		this.owner.renumberRows();
		this.owner.grid.redraw();
		this.owner.ready = true;

		
	}

}
