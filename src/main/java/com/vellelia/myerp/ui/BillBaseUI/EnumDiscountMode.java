/*
 * Pairs the amount and percentage discount modes with codes 0 and 1, which getValue returns and
 * toString renders as text.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.common.datatype.VariantConvertor;

/**
 * 付款折扣方式
 *
 */
public enum EnumDiscountMode
{
	edmMoney(0),						//按金额
	edmPercent(1);					//按金额百分比
	
	private int Value; // 枚举值
	
	private EnumDiscountMode(int value)
	{
		this.Value = value;
	}
	
	@Override
	public String toString()
	{
		return VariantConvertor.toString(Integer.valueOf(Value));
	}

	/**
	 * Reverse lookup by code; anything but 0 or 1 throws RuntimeException instead of yielding
	 * null.
	 */
	public static EnumDiscountMode valueOf(int value)
	{
		EnumDiscountMode[] aValues = EnumDiscountMode.values();
		
		for (int i = 0; i < aValues.length; i++)
		{
			if (aValues[i].Value == value)
			{
				return aValues[i];
			}
		}
		
		throw new RuntimeException("枚举EnumDiscountMode里没有对应枚举值" + value + "的枚举对象!");
	}
	
	public int getValue()
	{
		return Value;
	}
}
