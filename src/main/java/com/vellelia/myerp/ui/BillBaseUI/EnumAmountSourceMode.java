/*
 * Two amount-source modes, each carrying an int code (1 or 2); valueOf(int) maps a code back to
 * its mode, and toString gives the code as text.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.common.datatype.VariantConvertor;

/**
 * 金额来源
 * 
 *
 */
public enum EnumAmountSourceMode {

	/**
	 * 本币金额合计
	 */
	easmAmountSum(1),

	/**
	 * 本币金额当前
	 */
	easmAmountCurrent(2);

	/**
	 * 枚举对应的值
	 */
	private int Value;

	/**
	 * 构造函数
	 * 
	 * @param value
	 *            枚举值
	 */
	private EnumAmountSourceMode(int value)
	{
		Value = value;
	}

	/**
	 * 获得枚举值对应的字符串
	 */
	@Override
	public String toString()
	{
		return VariantConvertor.toString(Integer.valueOf(Value));
	}

	/**
	 * 获得枚举值对应的枚举
	 * 
	 * @param value
	 *            枚举值
	 * @return 枚举
	 */
	public static EnumAmountSourceMode valueOf(int value)
	{
		// Linear search over values(); an unmatched code such as 3 throws a RuntimeException
		// instead of returning null.
		EnumAmountSourceMode[] aValues = values();
		for (int i = 0; i < aValues.length; i++)
		{
			if (aValues[i].Value == value)
			{
				return aValues[i];
			}
		}

		throw new RuntimeException("枚举EnumAmountSourceMode里没有对应枚举值" + value + "的枚举对象!");
	}

	/**
	 * 获得枚举对象对应的枚举值
	 * 
	 * @return 枚举值
	 */
	public int getValue()
	{
		return Value;
	}
}
