/*
 * Modal property editor that shows a key-to-name map as a two-column grid sorted by key and
 * returns the key of the chosen row. The constructor fills a header row and one data row per map
 * entry. OK, or onRowActivated on a data row, stores column 0 of the selected row as the value
 * that getValue returns. Cancel leaves that value as it was.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.prop.PropertyEditorDialog;
import com.vellelia.myerp.common.EControlType;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JOptionPane;

public final class KeyNameSelectDialog extends PropertyEditorDialog {
	private BillFormGrid2 grid = null;
	private String selectedValue = null;
	private HashMap data = null;

	public KeyNameSelectDialog(Window owner, HashMap data) {
		super(owner, Dialog.ModalityType.APPLICATION_MODAL);
		this.data = data;
		BillDblClickAdapter dblClickAdapter = new BillDblClickAdapter(this);
		EControlType labelType = EControlType.etLABEL;
		BillFormColInfo strInfo = new BillFormColInfo("", "", labelType, null, null);
		ControlGrid2 controlGrid = new NAControlGrid2(null, null, dblClickAdapter, null);
		controlGrid.gridIndex = 1;
		BillFormTableModel2 tm = controlGrid.getGrid().getModel();
		this.grid = controlGrid.getGrid();
		
		tm.insertColumn(-1, strInfo);
		tm.insertColumn(-1, strInfo);
		tm.insertRow(-1, true);
		tm.setFixedRowCount(1);
		
		tm.setValueAt("单据KEY", 0, 0);
		tm.setValueAt("名称", 0, 1);
		
		// The keys are copied to a list and sorted with WorkflowUtil2.sortIgnoreCase, so row order
		// follows that sort rather than the map's order.
		ArrayList kn = new ArrayList(this.data.keySet());
		WorkflowUtil2.sortIgnoreCase(kn);
		
		Iterator iterator = kn.iterator();
		while (iterator.hasNext()) {
			// Every key must be a String, because any other type fails this cast.
			String key = (String) iterator.next();
			int row = tm.insertRow(-1, true);
			tm.setValueAt(key, row, 0);
			tm.setValueAt(this.data.get(key), row, 1);
		}
		this.grid.setSelectMode(1);
		this.grid.autoFitColumnWidth();
		int keyColumnWidth = this.grid.getColumnWidth(0);
		int nameColumnWidth = this.grid.getColumnWidth(1);
		// A fitted width is kept only if it is above 222: a fitted 150 becomes 222, while 300
		// stays 300.
		this.grid.setColumnWidth(0, Math.max(keyColumnWidth, 222), true);
		this.grid.setColumnWidth(1, Math.max(nameColumnWidth, 222), true);
		this.setLayout(new FormLayout("5px,fill:0px:grow,fill:70px,2px,fill:70px,5px",
				"5px,fill:0px:grow,5px,20px,5px"));
		CellConstraints cons = new CellConstraints(1, 1, 1, 1);
		this.add(this.grid.toHostComponent(), cons.xywh(2, 2, 4, 1));
		this.add(this.okButton, cons.xywh(3, 4, 1, 1));
		this.add(this.cancelButton, cons.xywh(5, 4, 1, 1));
		
	}
	protected final void onRowActivated(int row) {
		// Row 0 is the header, so activating it does nothing.
		if (row > 0) {
			this.okButtonActionPerformed(null);
		}

	}
	@Override
	public final void cancelButtonActionPerformed(ActionEvent event) {
		super.cancelButtonActionPerformed(event);
		this.setVisible(false);
	}
	@Override
	public final void okButtonActionPerformed(ActionEvent event) {
		int selectedRow;
		// With no selection, or the header selected, a message is shown and the dialog stays open
		// with the value unchanged.
		if ((selectedRow = this.grid.getSelectedRow()) <= 0) {
			JOptionPane.showMessageDialog(this, "结果不能为空！");
		} else {
			// selectedValue is set from column 0 of the selected row before the parent's OK
			// handling runs.
			this.selectedValue = this.grid.getValueAt(this.grid.getSelectedRow(), 0).toString();
			super.okButtonActionPerformed(event);
			this.setVisible(false);
		}
	}
	@Override
	public final Object getValue() {
		return this.selectedValue;
	}
	@Override
	public final boolean isModifiy() {
		// Always reports unmodified, whatever was chosen.
		return false;
	}

}
