/*
 * Declares one stretch flag for a picture control, set and read back.
 */
package com.vellelia.myerp.billform.intf;

public interface IUnitPicture {
	void setStretch(boolean stretch);

	boolean getStretch();
}
