/*
 * A JRadioButton that also carries an int value, set and read through setValue and getValue, and 0
 * until set.
 */
package com.vellelia.myerp.billui.io;

import javax.swing.JRadioButton;

/**
 * 带整数值的单选按钮
 */
class RadioButton extends JRadioButton {

	private static final long serialVersionUID = 1L;

	/** 按标题构造 */
	RadioButton(String title) {
		super(title);
	}

	/** 按钮值 */
	private int value;

	/** 取按钮值 */
	public int getValue() {
		return this.value;
	}

	/** 设置按钮值 */
	public void setValue(int value) {
		this.value = value;
	}
}
