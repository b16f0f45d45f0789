/*
 * Callback with one notification method that takes no arguments and returns nothing.
 */
package com.vellelia.myerp.workflow.uiclient.oldui;

public abstract interface IWorkflowPanelCallback {
	public abstract void fireReturn();
}
