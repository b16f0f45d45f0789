/*
 * Declares one callback that forces a data change, passing the isCbo flag.
 */
package com.vellelia.myerp.billform.intf;

public interface IEditorListener {
	public void forceDataChange(boolean isCbo);
}
