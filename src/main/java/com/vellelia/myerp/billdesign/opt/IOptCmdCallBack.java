/*
 * Receives a change to one operation property, with its new value and operation kind.
 */
package com.vellelia.myerp.billdesign.opt;

public interface IOptCmdCallBack {

	void OptPropertyChange(EMetaOptProperty optPropertyType, Object optPropertyValue, int optKind);

}
