/*
 * Menu actions a pane handles, plus a generic command with an attached data object.
 */
package com.vellelia.myerp.uicontroldesign.base;

public interface IMenuPane
{
	void doNewOpt();
	void doCloneOpt();
	void doDeleteOpt();
	void doImportOpt();
	void doExportOpt();
	
	void fireCommand(String command, Object data);
}
