package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.workflow.property.object.AttributeCollection;
import com.vellelia.myerp.workflow.property.object.TAttribute;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.SwingUtilities;

/**
 * 节点变量列表编辑框. Row 0 is the header and the last row the "add" row; each variable row keeps a
 * copy of its TAttribute as extended data of column 1, edited with AttributeEditDialog.
 */
public final class AttributeListDialog extends PropertyEditorBase {

	private BillFormGrid2 grid = null;

	private BillFormTableModel2 tableModel = null;

	private boolean modified = false;

	private AttributeCollection result = null;

	public AttributeListDialog(Window owner, Dialog.ModalityType mt) {
		super(owner, mt);
		ControlGrid2 grid2 = new NAControlGrid2(null, null, new BillFormButtonAdapter2(this), null);
		grid2.gridIndex = 1;
		this.tableModel = grid2.getGrid().getModel();
		this.grid = grid2.getGrid();
		BillFormColInfo bfci = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
		tableModel.insertColumn(-1, bfci);
		tableModel.insertColumn(-1, bfci);
		bfci.columnType = EControlType.etBUTTON;
		tableModel.insertColumn(-1, bfci);
		tableModel.insertColumn(-1, bfci);
		tableModel.insertRow(-1, true);
		tableModel.setValueAt("名称", 0, 0);
		tableModel.setValueAt("描述", 0, 1);
		tableModel.setCellInternalType(0, 2, EControlType.etLABEL);
		tableModel.setCellInternalType(0, 3, EControlType.etLABEL);
		tableModel.setValueAt("操作", 0, 2);
		tableModel.setValueAt("编辑", 0, 3);
		grid.setColumnWidth(0, 130, true);
		grid.setColumnWidth(1, 200, true);
		grid.setColumnWidth(2, 70, true);
		grid.setColumnWidth(3, 70, true);
		setLayout(new FormLayout("5px,fill:0px:grow,fill:70px,2px,fill:70px,5px", "5px,fill:0px:grow,5px,20px,5px"));
		CellConstraints conts = new CellConstraints(1, 1, 1, 1);
		add(grid.toHostComponent(), conts.xywh(2, 2, 4, 1));
		add(okButton, conts.xywh(3, 4, 1, 1));
		add(cancelButton, conts.xywh(5, 4, 1, 1));
	}

	@Override
	public final void setContext(GraphModel gm, DiagramElement de, PropertyHolder ph, Property prop) {
		super.setContext(gm, de, ph, prop);
		AttributeCollection values = (AttributeCollection) prop.value;
		for (Iterator it = values.iterator(); it.hasNext();) {
			TAttribute attribute = (TAttribute) it.next();
			int row = tableModel.insertRow(-1, true);
			this.fillRow(row, attribute.getDeepClone());
		}
		int row = tableModel.insertRow(-1, true);
		tableModel.setValueAt("添加", row, 2);
		tableModel.setCellInternalType(row, 3, EControlType.etLABEL);
	}

	private void fillRow(int row, TAttribute attribute) {
		tableModel.setValueAt(attribute.getName(), row, 0);
		tableModel.setValueAt(attribute.getDescription(), row, 1);
		tableModel.setExtendedData(attribute, row, 1);
		tableModel.setValueAt("删除", row, 2);
		tableModel.setValueAt("编辑", row, 3);
	}

	/** Names of the variable rows, leaving out the row being edited (-1 for none). */
	private ArrayList namesExcept(int skipRow) {
		ArrayList names = new ArrayList();
		for (int row = 1; row < tableModel.getRowCount() - 1; row++) {
			if (row != skipRow) {
				names.add(((TAttribute) tableModel.getExtendedData(row, 1)).getName());
			}
		}
		return names;
	}

	private AttributeEditDialog createEditor(int skipRow) {
		AttributeEditDialog dialog = new AttributeEditDialog(SwingUtilities.getWindowAncestor(this),
				Dialog.ModalityType.APPLICATION_MODAL);
		dialog.existingNames = this.namesExcept(skipRow);
		dialog.currentNode = this.node instanceof FlowNode ? (FlowNode) this.node : null;
		dialog.bindProcess(this.model);
		return dialog;
	}

	/**
	 * Column 2 adds a variable on the last row and deletes the row elsewhere; column 3 edits the
	 * row's variable.
	 */
	final void handleGridAction(int row, int column) {
		int addRow = tableModel.getRowCount() - 1;
		if (row < 1) {
			return;
		}
		if (column == 2 && row == addRow) {
			AttributeEditDialog dialog = this.createEditor(-1);
			dialog.loadAttribute(null);
			if (dialog.showDialog() == 0 && dialog.attribute != null) {
				this.grid.setSelectedRow(-1);
				int newRow = tableModel.insertRow(addRow, false);
				this.fillRow(newRow, dialog.attribute);
			}
		} else if (column == 2) {
			this.grid.setSelectedRow(-1);
			tableModel.removeRow(row);
		} else if (column == 3 && row != addRow) {
			AttributeEditDialog dialog = this.createEditor(row);
			dialog.loadAttribute((TAttribute) tableModel.getExtendedData(row, 1));
			if (dialog.showDialog() == 0) {
				this.grid.setSelectedRow(-1);
				this.fillRow(row, dialog.attribute);
			}
		}
	}

	@Override
	public final boolean isModifiy() {
		return this.modified;
	}

	@Override
	public final Object getValue() {
		return this.result;
	}

	@Override
	public final void cancelButtonActionPerformed(ActionEvent e) {
		super.cancelButtonActionPerformed(e);
		this.setVisible(false);
	}

	@Override
	public final void okButtonActionPerformed(ActionEvent e) {
		this.result = new AttributeCollection();
		for (int row = 1; row < grid.getRowCount() - 1; row++) {
			this.result.addAttribute((TAttribute) this.grid.getExtendedData(row, 1));
		}
		this.modified = true;
		super.okButtonActionPerformed(e);
		this.setVisible(false);
	}
}
