/*
 * A Swing table cell editor for the bill grid that asks the grid to prepare an in-place component
 * for the edited cell and shows that component's host component as the editor. The component
 * prepared in getTableCellEditorComponent is also registered on the grid. Stopping or cancelling
 * hides the host, ends the in-place editing and clears the grid's reference, and
 * getCellEditorValue returns the component's unit data.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.JBillFormGrid;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitListener;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public final class BillFormCellEditor extends AbstractCellEditor implements
		TableCellEditor {
	
	private IInplaceComponent inplaceComponent = null;

	private IHostComponent hostComponent = null;

	private JBillFormGrid grid = null;

	private BillFormTableModel2 tableModel = null;


	public BillFormCellEditor(JBillFormGrid grid) {
		this.grid = grid;
		this.tableModel = grid.getModel();
	}


	@Override
	public final Component getTableCellEditorComponent(JTable table,
			Object value, boolean isSelected, int row, int column) {
		JComponent editorCom = null;
		BillFormCell2 cell = this.tableModel.getCell(row, column);
		IUnitListener unitListener = this.tableModel.getCellListener4Editing(row, column, cell);
		// When the grid prepares no in-place component, null is returned instead of an editor
		// component, and the host component from any earlier edit is left as it was.
		this.inplaceComponent = this.grid.prepareEditor2(row, column, unitListener);
		if (this.inplaceComponent != null) {
			this.hostComponent = this.inplaceComponent.toComponent();
			this.grid.setInplaceComponent(this.inplaceComponent);
			this.inplaceComponent.selectAll();
			if (this.hostComponent != null) {
				editorCom = this.hostComponent.toHostComponent();
				editorCom.setVisible(true);
			}
		}
		return editorCom;
	}

	@Override
	public final boolean shouldSelectCell(EventObject anEvent) {
		this.hostComponent.toHostComponent().setVisible(true);
		return true;
	}

	@Override
	public final void cancelCellEditing() {
		if (this.hostComponent != null) {
			if (this.hostComponent.toHostComponent() != null) {
				this.hostComponent.toHostComponent().setVisible(false);
			}
			this.hostComponent.setShouldIgnoreFocus(true);
		}
		if (this.grid.getInplaceComponent() != null) {
			this.grid.getInplaceComponent().stopEditing(false, true);
		}
		super.cancelCellEditing();
		this.grid.setInplaceComponent(null);
	}

	@Override
	public final boolean stopCellEditing() {
		if (this.hostComponent != null) {
			if (this.hostComponent.toHostComponent() != null) {
				this.hostComponent.toHostComponent().setVisible(false);
			}
			this.hostComponent.setShouldIgnoreFocus(true);
		}
		IInplaceComponent inplaceComponent = this.grid.getInplaceComponent();
		if (inplaceComponent != null) {
			// Here the grid reference is cleared before stopEditing(true, false) runs, whereas
			// cancelCellEditing clears it only after super.cancelCellEditing has notified
			// listeners.
			this.grid.setInplaceComponent(null);
			inplaceComponent.stopEditing(true, false);
		}
		super.stopCellEditing();
		// Reports success every time, even when no in-place component was registered.
		return true;

	}

	@Override
	public final Object getCellEditorValue() {
		// Returns null before any editor has been prepared; otherwise the value is the IUnitData
		// object itself rather than a plain cell value.
		if (this.inplaceComponent == null) {
			return null;
		}
		IUnitData unitData = this.inplaceComponent.getUnitData();
		return unitData;
	}

}
