/*
 * Declares a stretch flag and a configuration name for a picture button.
 */
package com.vellelia.myerp.billform.intf;

public interface IUnitPictureButton {
	void setStretch(boolean stretch);

	boolean getStretch();

	void setConfigName(String configName);

	String getConfigName();
}
