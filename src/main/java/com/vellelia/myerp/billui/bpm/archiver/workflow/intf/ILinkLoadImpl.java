/*
 * Declares a single load operation that takes no arguments and returns nothing.
 */
package com.vellelia.myerp.billui.bpm.archiver.workflow.intf;

public interface ILinkLoadImpl {
	public abstract void load();
}
