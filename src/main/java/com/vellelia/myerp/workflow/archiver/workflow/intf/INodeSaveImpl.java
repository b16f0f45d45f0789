/*
 * Single-method contract: implementers do their saving in one parameterless save call that returns
 * nothing.
 */
package com.vellelia.myerp.workflow.archiver.workflow.intf;

public interface INodeSaveImpl {

	public void save();
}
