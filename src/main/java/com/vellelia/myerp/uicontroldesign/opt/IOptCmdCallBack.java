/*
 * Receives a new value for one operation property at an index.
 */
package com.vellelia.myerp.uicontroldesign.opt;

public interface IOptCmdCallBack {
	void OptPropertyChange(EMetaOptProperty property, Object newValue, int index);
}
