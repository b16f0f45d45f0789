/*
 * Pairs the monthly and daily exchange-rate modes with codes 0 and 1; toString gives the code as
 * text and getValue gives it as an int.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.common.datatype.VariantConvertor;

public enum EnumCurrencyRateType
{	
	ecrtMonth(0), 					//月汇率
	ecrtDay(1);						//日汇率

	private int Value; // 枚举值

	private EnumCurrencyRateType(int value)
	{
		this.Value = value;
	}

	@Override
	public String toString()
	{
		return VariantConvertor.toString(Integer.valueOf(Value));
	}

	/**
	 * Codes other than 0 or 1 throw RuntimeException.
	 */
	public static EnumCurrencyRateType valueOf(int value)
	{
		EnumCurrencyRateType[] aValues = EnumCurrencyRateType.values();
		for (int i = 0; i < aValues.length; i++)
		{
			if (aValues[i].Value == value)
			{
				return aValues[i];
			}
		}

		throw new RuntimeException("枚举EnumCurrencyRateType里没有对应枚举值"
				+ value + "的枚举对象!");
	}

	public int getValue()
	{
		return Value;
	}
}
