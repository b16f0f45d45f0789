/*
 * Maps each credit-control style to a fixed integer code, 0 to 4, for storage; toString yields
 * that code as text, not the constant name.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.common.datatype.VariantConvertor;

public enum EnumCreditType
{
	ect_UnHookSum(0),				//未勾对金额式
	ect_TimeLimit(1),				//时限式
	ect_SingleSum(2),				//单笔额式
	ect_DealDegree(3),				//往来期限式
	ect_MonthControl(4);			//全月控制式
	
	private int Value; // 枚举值
	
	private EnumCreditType(int value)
	{
		this.Value = value;
	}
	
	@Override
	public String toString()
	{
		return VariantConvertor.toString(Integer.valueOf(Value));
	}

	/**
	 * Scans values() for a matching code; any other code, such as 5, throws RuntimeException
	 * rather than returning null.
	 */
	public static EnumCreditType valueOf(int value)
	{
		EnumCreditType[] aValues = EnumCreditType.values();
		
		for (int i = 0; i < aValues.length; i++)
		{
			if (aValues[i].Value == value)
			{
				return aValues[i];
			}
		}
		
		throw new RuntimeException("枚举EnumCreditType里没有对应枚举值" + value + "的枚举对象!");
	}
	
	public int getValue()
	{
		return Value;
	}
}
