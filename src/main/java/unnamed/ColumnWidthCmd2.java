/*
 * Undoable command that inserts a row of height 20.0 into a bill form panel's layout model at a
 * given index, and restores the earlier layout on undo. doCmd records the model's row heights and
 * a snapshot of rows from that index before inserting. undoCmd removes the inserted row and puts
 * both snapshots back, so it must follow a completed doCmd.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

final public class ColumnWidthCmd2 implements IBaseCmd{
	private BillForm form = null;	
	private String panelKey = null;
	/**
	 * Holds the requested index until doCmd runs, then the index the model reports for the
	 * inserted row, which undoCmd removes.
	 */
	private int columnIndex = -1;
	
	private double[] savedWidths = null;
	private HashMapKeyIgnoreCase savedColumnMap = null;
	
	public ColumnWidthCmd2(BillForm form, String panelKey, int columnIndex){
		this.form = form;
		this.panelKey = panelKey;
		this.columnIndex = columnIndex;
	}

	@Override
	public final boolean doCmd() {
		PanelContainer panelContainer = this.form.getPanelContainer();
		
		IBillFormPanel panel = panelContainer.getPanel(this.panelKey);
		// The panel under panelKey must be a BillFormPanel, or this cast throws
		// ClassCastException.
		BillFormPanel billPanel = (BillFormPanel)panel;
		
		BillFormLitePaneModel model = billPanel.getModel();
		
		this.savedWidths = model.getRowHeights(); 

		this.savedColumnMap = model.snapshotRowsFrom(columnIndex);
		
		this.columnIndex = model.insertRow(columnIndex, 20.0D);     
		
		billPanel.relayout();
	
		billPanel.refreshView();
		return true;
	}

	@Override
	public final boolean undoCmd() {
		PanelContainer panelContainer = this.form.getPanelContainer();
		
		IBillFormPanel panel = panelContainer.getPanel(this.panelKey);
		BillFormPanel billPanel = (BillFormPanel)panel;
		
		BillFormLitePaneModel model = billPanel.getModel();
		
		model.removeRow(this.columnIndex);
		
		model.setRowHeights(this.savedWidths); 
		
        model.restorePositions(this.savedColumnMap);
        
		billPanel.relayout();

		billPanel.refreshView();
		return true;
	}
	

}
