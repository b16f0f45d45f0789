/*
 * Declares number formatting for a numeric text control: scale, integer digit limits, grouping,
 * prefix and suffix, zero handling, literal text for chosen BigDecimal values, and disallowed
 * characters. Most settings have a getter, so a configured control can be read back.
 */
package com.vellelia.myerp.billform.intf;

import com.vellelia.myerp.common.EnumAlignment;

import java.math.BigDecimal;

public interface IUnitNumText {

	void setScale(int scale);

	void setMaximumIntegerDigits(int maximumIntegerDigits);

	void setMinimumIntegerDigits(int minimumIntegerDigits);

	void setGroupingUsed(boolean groupingUsed);

	void setGroupingSize(int groupingSize);

	int getScale();

	int getMaximumIntegerDigits();

	int getMinimumIntegerDigits();

	boolean getGroupingUsed();

	int getGroupingSize();

	void setPrefix(String prefix);

	String getPrefix();

	void setSuffix(String suffix);

	String getSuffix();

	void setCutZero(boolean cutZero);

	boolean getCutZero();

	/**
	 * setShowZero and setZeroAlignment have no getter here, so these two can only be written
	 * through this interface.
	 */
	void setShowZero(boolean showZero);

	void setZeroString(String zeroString);

	String getZeroString();

	void setZeroAlignment(EnumAlignment alignment);

	void addLiteralValue(BigDecimal dec, String literal);

	void setLawlessChar(String lawlessChar);

	/** 通过数据持有者方式设置参数 */
	void setOwnerData(boolean ownerData);
}
