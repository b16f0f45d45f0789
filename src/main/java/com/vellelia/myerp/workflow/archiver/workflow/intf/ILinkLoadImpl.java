/*
 * Single-method contract: implementers do their loading in one parameterless load call that
 * returns nothing.
 */
package com.vellelia.myerp.workflow.archiver.workflow.intf;

public interface ILinkLoadImpl {
	
	public void load();

}
