/*
 * Declares a progress bar's min, max and current positions as ints, plus optional painted text.
 */
package com.vellelia.myerp.billform.intf;

/** 百分比风格的Unittype,适用于basic标签 */
public interface IUnitTypeProgressBar {

	void setMinPos(int pos);

	void setMaxPos(int pos);

	void setPos(int pos);

	void setStringPainted(boolean use);

	void setString(String str);

	int getMinPos();

	int getMaxPos();

	int getPos();
}
