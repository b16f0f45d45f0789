/*
 * Undoable command that sets one column of a named bill-form panel to width 75. doCmd first keeps
 * the model's column widths and a snapshot of the columns from that index onward, then changes the
 * width. undoCmd puts both back, so it depends on a prior doCmd on the same instance. Both end by
 * updating the layout and refreshing the view.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public final class ColumnWidthCmd implements IBaseCmd {
	private BillForm form = null;
	private String panelName = null;
	private int columnIndex = -1;
	private double savedWidths[] = null;
	private HashMapKeyIgnoreCase savedColumnInfo = null;
	
	public ColumnWidthCmd(BillForm form, String panelName, int columnIndex) {
		this.form = form;
		this.panelName = panelName;
		this.columnIndex = columnIndex;
	}
	public final boolean doCmd() {
		PanelContainer container = this.form.getPanelContainer();
		IBillFormPanel panel = container.getPanel(this.panelName);

    	// Assumes the panel found under panelName exists and is a BillFormPanel; otherwise the
    	// cast or getModel call fails.
    	BillFormPanel formPanel = (BillFormPanel)panel;
    	
    	BillFormLitePaneModel panelModel = formPanel.getModel();
    	
    	this.savedWidths = panelModel.getColumnWidths();
    	// Both saved values are taken before the width is written, so undo sees the state before
    	// the change.
    	this.savedColumnInfo = panelModel.snapshotColumnsFrom(this.columnIndex);
    	
    	// Written straight into the model's array rather than through a setter.
    	panelModel.columnWidths[this.columnIndex] = 75;

    	formPanel.updateLayout();
    	formPanel.refreshView();
    	
    	return true;
	}
	public final boolean undoCmd() {
		PanelContainer container = this.form.getPanelContainer();
		IBillFormPanel panel = container.getPanel(this.panelName);
		
    	BillFormPanel formPanel = (BillFormPanel)panel;
    	
    	BillFormLitePaneModel panelModel = formPanel.getModel();
    	
    	panelModel.setColumnWidths(this.savedWidths);
    	panelModel.restorePositions(this.savedColumnInfo);
  
    	formPanel.updateLayout();
    	formPanel.refreshView();
    	
    	return true;
	}
}
