/*
 * Handles the Enter key on a bill-form grid: it may open an auto-drop-down editor on the selected
 * cell, pushes any open in-place edit back to the grid, tells the grid's bill-form listener, then
 * moves focus to the next cell. The constructor picks a focus-transfer policy once from
 * navigationMode. actionPerformed reads the grid's selection and model and asks that policy for
 * the destination on every key press. It clears the grid's focus-changed flag first, so a focus
 * move made by the listener or the edit commit can stop the move here.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellID;
import com.vellelia.myerp.billform.grid2.IBillFormTransferFocusCellPolicy2;
import com.vellelia.myerp.billform.grid2.JBillFormGrid;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.common.EControlType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class GridEnterKeyAction extends AbstractAction {
	private BillFormGrid2 grid = null;

	private JBillFormGrid innerGrid = null;

	BillFormTableModel2 tableModel = null;

	private IBillFormTransferFocusCellPolicy2 focusPolicy = null;

	/**
	 * Package-visible; when false in mode 0, Enter ends editing and keeps the current cell instead
	 * of moving on.
	 */
	boolean endEditOnEnter = true;

	/**
	 * Modes 0 and 1 get the same policy type; a mode outside 0 to 5 leaves focusPolicy null, so
	 * Enter still commits edits but never moves focus.
	 */
	private int navigationMode = -1;

	public GridEnterKeyAction(final BillFormGrid2 grid,
			final IBillFormTransferFocusCellPolicy2 policy, final int navigationMode) {
		this.grid = grid;
		this.innerGrid = this.grid.getInnerGrid();
		this.tableModel = this.innerGrid.getModel();
		this.navigationMode = navigationMode;
		switch (navigationMode) {
		case 0:
			this.focusPolicy = new FocusTransferPolicy(this);
			break;
		case 1:
			this.focusPolicy = new FocusTransferPolicy(this);
			break;
		case 2:
			this.focusPolicy = new TransferFocusPolicy(this);
			break;
		case 3:
			this.focusPolicy = new CellFocusTransferPolicy(this);
			break;
		case 4:
			this.focusPolicy = new GridTransferFocusPolicy(this);
			break;
		case 5:
			this.focusPolicy = new FocusTransferPolicy2(this);
			break;
		}
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		// Cleared here so the isFocusChanged check further down reports only focus moves made
		// during this key press.
		this.innerGrid.setFocusChanged(false);
		int row = this.innerGrid.getSelectedRowIndex();
		int column = this.innerGrid.getSelectedColumn();
		BillFormTableModel2 model = this.innerGrid.getModel();
		// Both indexes must be above 0, so no selection (-1) and also row 0 or column 0 skip the
		// auto-drop-down step.
		boolean autoDropDownAndEdit = row > 0 && column > 0;
		if (autoDropDownAndEdit && this.navigationMode == 0) {
			BillFormCell2 cell = this.innerGrid.getModel().getCell(row, column);
			IUnitType uType = model.getCellUnitType(row, column);
			if (!this.innerGrid.isEditing() && uType.isAutoDropDown()) {
				EControlType eType = uType.getControlType();
				// A dictionary cell gets its editor opened and its drop-down popped, whatever its
				// value, and the return leaves focus on this cell.
				if (eType == EControlType.etDICTIONARY) {
					boolean valid = false;
					Integer iData = (Integer) cell.getUnitData().getData();
					if (iData == null) {
						valid = true;
					} else if (iData.intValue() == -1) {
						valid = true;
					}
					this.innerGrid.editCellAt(row, column);
					IInplaceComponent ipc = this.innerGrid.getInplaceComponent();
					if (ipc != null) {
						ipc.popupDropDown();
					}
					return;
				} else if (eType == EControlType.etCOMBOBOX) {
					boolean valid = false;
					Object iData = cell.getUnitData().getData();
					if (iData == null) {
						valid = true;
					} else if (iData instanceof String) {
						if (((String) iData).isEmpty()) {
							valid = true;
						}
					}
					if (valid) {
						this.innerGrid.editCellAt(row, column);
						return;
					}
				}
			}
		}
		if (this.innerGrid.isEditing() && row != -1 && column != -1) {
			IInplaceComponent ipc = this.innerGrid.getInplaceComponent();
			if (ipc != null) {
				// The component is detached from the grid while notifyDataChanged runs and is then
				// put back, so the same editor stays in place after its value is pushed.
				this.innerGrid.setInplaceComponent(null);
				ipc.notifyDataChanged();
				this.innerGrid.setInplaceComponent(ipc);
			}
		}
		if (this.navigationMode == 0 && (row != -1 && column != -1)) {
			try {
				// The listener gets the cell as text such as "3,2"; any Throwable it raises is
				// swallowed so navigation still goes on.
				this.innerGrid.getBillFormListener().keyEnter(row + "," + column);
			} catch (Throwable th) {
			}
		}
		if (this.navigationMode == 0 && !this.endEditOnEnter) {
			this.innerGrid.endEditing();
			return;
		}
		CellID destCell = null;
		if (this.focusPolicy != null) {
			destCell = this.focusPolicy.getTransferFocusCell(row, column, false);
		}
		// No move happens when the policy gives no cell, an invalid cell or the current cell; only
		// a null result with isNavToLastCell passes focus out of the grid, and correctFocus runs
		// if the grid kept focus anyway.
		if (destCell == null || !destCell.isValid()
				|| (destCell.rowIndex == row && destCell.columnIndex == column)) {
			if (destCell == null && this.focusPolicy != null && this.focusPolicy.isNavToLastCell()) {
				this.innerGrid.transferFocus();
				if (this.innerGrid.hasFocus()) {
					this.innerGrid.correctFocus();
				}
			}
			return;
		}
		// Stops if the listener or the edit commit already moved focus elsewhere.
		if (this.innerGrid.isFocusChanged()) {
			return;
		}
		this.innerGrid.clearSelection();
		this.innerGrid.setFocusCell(destCell, true, true, true);
		// canInitFocus is false only while focus is requested, so gaining focus here does not run
		// the grid's own focus setup over destCell.
		this.innerGrid.setCanInitFocus(false);
		if (!this.innerGrid.hasFocus()) {
			this.innerGrid.requestFocus();
		}
		this.innerGrid.setCanInitFocus(true);
		// Repaints the 1x1 span of the new cell, then scrolls it into view.
		this.innerGrid.fireCellSpanChanged(destCell.columnIndex, destCell.rowIndex, 1, 1);
		this.innerGrid.ensureVisible(destCell);
	}
}
