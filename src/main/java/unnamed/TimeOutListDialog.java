/*
 * Property editor dialog that lists workflow activity time-out events in a four-column grid:
 * index, caption, an action button and an edit button. setContext fills one row for each TTimeOut
 * in the property's list, keeps each object as extended data on column 1, and ends with an extra
 * row whose action button adds a new event. handleGridClick takes a row x and a column y, and
 * either adds an event through a TimeOutDialog, deletes a row, or edits a row's object. OK gathers
 * the objects from the rows between the heading and the add row into result and marks the editor
 * modified, while cancel only hides the dialog.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.workflow.property.object.TTimeOut;
import com.vellelia.myerp.workflow.uiclient.designer.WorkFlowAction;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.SwingUtilities;

/**
 * 活动超时事件编辑框
 */
public final class TimeOutListDialog extends PropertyEditorBase {

	private BillFormGrid2 grid = null;

	private BillFormTableModel2 tableModel = null;

	private boolean modified = false;

	/**
	 * Stays null until OK is pressed; getValue returns it as the edited list.
	 */
	private ArrayList result = null;

	public TimeOutListDialog(Window owner, Dialog.ModalityType mt) {
		super(owner, mt);
		ControlGrid2 grid2 = new NAControlGrid2(null, null, new BillFormButtonAdapter(this), null);
		grid2.gridIndex = 1;
		this.tableModel = grid2.getGrid().getModel();
		this.grid = grid2.getGrid();
		// The same info object is inserted for all four columns, and its columnType is set to
		// button before the third insert.
		BillFormColInfo bfci = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
		tableModel.insertColumn(-1, bfci);
		tableModel.insertColumn(-1, bfci);
		bfci.columnType = EControlType.etBUTTON;
		tableModel.insertColumn(-1, bfci);
		tableModel.insertColumn(-1, bfci);
		tableModel.insertRow(-1, true);
		tableModel.setValueAt("序号", 0, 0);
		tableModel.setValueAt("事件", 0, 1);
		// The heading row's button cells are turned into labels so that the headings show as plain
		// text.
		tableModel.setCellInternalType(0, 2, EControlType.etLABEL);
		tableModel.setCellInternalType(0, 3, EControlType.etLABEL);
		tableModel.setValueAt("操作", 0, 2);
		tableModel.setValueAt("编辑", 0, 3);
		grid.setColumnWidth(0, 70, true);
		grid.setColumnWidth(1, 260, true);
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
		ArrayList values = (ArrayList) prop.value;
		for (Iterator it = values.iterator(); it.hasNext();) {
			TTimeOut to = (TTimeOut) it.next();
			int row = tableModel.insertRow(-1, true);
			tableModel.setValueAt(to.getIndex(), row, 0);
			tableModel.setValueAt(to.getCaption(), row, 1);
			tableModel.setValueAt("删除", row, 2);
			tableModel.setValueAt("编辑", row, 3);
			tableModel.setExtendedData(to, row, 1);
		}
		// The trailing row carries only the "添加" button; its edit cell is made a label, and no
		// extended data is set on it.
		int row = tableModel.insertRow(-1, true);
		tableModel.setValueAt("添加", row, 2);
		// 设置编辑列为不可编辑
		tableModel.setCellInternalType(row, 3, EControlType.etLABEL);
	}

	protected final void handleGridClick(int x, int y) {
		// Column 2 on the last row adds an event, column 2 on any other row deletes that row, and
		// column 3 edits the row's object.
		if (y == 2 && x == (tableModel.getRowCount() - 1)) {
			TimeOutDialog dialog = new TimeOutDialog(SwingUtilities.getWindowAncestor(this),
					Dialog.ModalityType.APPLICATION_MODAL);
			dialog.loadTimeOut(null);
			dialog.setContext(this.model, this.node, this.holder, this.property);
			if (dialog.showDialog() == 0) {
				TTimeOut to = (TTimeOut) dialog.getValue();
				// The new event gets its index from WorkFlowAction.applyNewTimeOutID before it is
				// shown in the grid.
				to.setIndex(WorkFlowAction.applyNewTimeOutID(App.getEnv(null)));
				this.grid.setSelectedRow(-1);
				// 返回的值加入tablemodel中
				int row = tableModel.insertRow(tableModel.getRowCount() - 2, true);
				tableModel.setValueAt(to.getIndex(), row, 0);
				tableModel.setValueAt(to.getCaption(), row, 1);
				tableModel.setExtendedData(to, row, 1);
				tableModel.setValueAt("删除", row, 2);
				tableModel.setValueAt("编辑", row, 3);
			}
		}
		else if (y == 2 && x != (tableModel.getRowCount() - 1)) {
			this.grid.setSelectedRow(-1);
			tableModel.removeRow(x);
		}
		else if (y == 3) {
			TimeOutDialog dialog = new TimeOutDialog(SwingUtilities.getWindowAncestor(this),
					Dialog.ModalityType.APPLICATION_MODAL);
			// The edited result keeps the old object's index, caption and custom info, so only the
			// other fields come from the dialog, and the row's visible text needs no update.
			TTimeOut to = (TTimeOut) tableModel.getExtendedData(x, 1);
			dialog.loadTimeOut(to);
			if (dialog.showDialog() == 0) {
				TTimeOut tOut = (TTimeOut) dialog.getValue();
				tOut.setIndex(to.getIndex());
				tOut.setCaption(to.getCaption());
				tOut.setCustomInfoCollection(to.getCustomInfoCollection());
				this.grid.setSelectedRow(-1);
				tableModel.setExtendedData(tOut, x, 1);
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
		// result and modified are left unchanged here, so a cancelled dialog reports no new value.
		super.cancelButtonActionPerformed(e);
		this.setVisible(false);
	}

	@Override
	public final void okButtonActionPerformed(ActionEvent e) {
		this.result = new ArrayList();
		// Rows 1 to count-2 are read, because row 0 is the heading and the last row is the add
		// row. Example: with 4 rows, the events come from rows 1 and 2.
		for (int I = 1; I < grid.getRowCount() - 1; I++) {
			TTimeOut tto = (TTimeOut) this.grid.getExtendedData(I, 1);
			result.add(tto);
		}
		// modified is set on every OK, even when nothing was changed.
		this.modified = true;
		super.okButtonActionPerformed(e);
		this.setVisible(false);
	}
}
