/*
 * Gives a button the numeric command ID it triggers.
 */
package com.vellelia.myerp.designercommon;

public interface ICmdButton {

	int getCmdID();
}
