/*
 * Declares the operations of the main bill design pane: it reports remote and workflow-design
 * modes, receives commands, new bills, tool changes and modify status from panes, tracks new and
 * extended meta tables per master bill key, and saves or cancels bills.
 */
package com.vellelia.myerp.uicontroldesign;

import com.vellelia.myerp.uicontroldesign.base.IDesignPane;

import java.util.ArrayList;

public interface IBillDesignMainPane {
	
	public boolean isRemoteMode();

	public boolean isWorkflowDesignEnable();
	
	public void fireCommand(String commandName, Object value);
	
	public void fireNewBill(ArrayList newBills);
	
	public void fireToolChanged(IDesignPane c, int toolType);
	
	public ArrayList getExtendMetaTables(String masterBillKey);
	
	public boolean isNewBill(String billKey);
	
	public void doCancelNewBill(String billKey);
	
	public ArrayList getNewMetaTables(String masterBillKey);
	
	public void doSaveBill(String masterBillKey);
	
	public void addNewLinkBill(String billKey, Object data, boolean flag);
	
	public void updatePaneModifyStatus(IDesignPane c, boolean b);
}
