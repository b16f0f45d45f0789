/*
 * Extends DecimalFormat so its pattern can be rebuilt from the current maximum fraction digits,
 * with or without trailing zeros, while keeping the integer-digit and grouping settings.
 */
package com.vellelia.myerp.common;

import java.text.DecimalFormat;

/**
 * <b>Description:</b><br>
 * DecimalFormat子类
 * 
 * <b>@see java.text.DecimalFormat</b><br>
 * 
 */
public class BKDecimalFormat extends DecimalFormat {
	private static final long serialVersionUID = 1L;

	public boolean isCutZero() {
		return _cutZero;
	}
	
	public void setCutZero(boolean b) {
		_cutZero = b;
	}
	
	/**
	 * Builds 0 plus one place per maximum fraction digit: two digits give 0.## when cutting zeros
	 * and 0.00 otherwise, and zero digits give just 0.
	 */
	private String getPattern() {
		String strPattern = "0";
		int iMaxFractionDigits = this.getMaximumFractionDigits();
		if (iMaxFractionDigits > 0) {
			strPattern += ".";
			for (int i = 0; i < iMaxFractionDigits; i++) {
				if (_cutZero)
					strPattern += "#";
				else
					strPattern += "0";
			}
		}
		return strPattern;
	}
	
	/**
	 * 应用含有当前精度格式
	 */
	public void applyPattern() {
		String strPattern = this.getPattern();
	    // applyPattern(String) resets integer digits and grouping from the new pattern, so these
	    // values are saved first and restored afterwards.
	    boolean isGroup = this.isGroupingUsed();    // 是否按千分位显示 true/false
	    int iGroupSize = this.getGroupingSize();    // 分组位数
	    int maxInt = this.getMaximumIntegerDigits();  // 设置的整数最大位
	    int minInt = this.getMinimumIntegerDigits();  // 设置的整数最小位
		this.applyPattern(strPattern);
        this.setMinimumIntegerDigits(minInt);
        this.setMaximumIntegerDigits(maxInt);
		this.setGroupingUsed(isGroup);           // 是否按千分位显示 true/false
        this.setGroupingSize(iGroupSize);           // 恢复分组位数
	}

	public void setMaxIntegers(int digits) {
		this._maximumIntegerDigits = digits;
	}

	public int getMaxIntegers() {
		return this._maximumIntegerDigits;
	}

	private boolean _cutZero = false;
	/**
	 * Separate from DecimalFormat's own maximum integer digits; setMaxIntegers only stores it
	 * here.
	 */
	private int _maximumIntegerDigits = 16;
}
