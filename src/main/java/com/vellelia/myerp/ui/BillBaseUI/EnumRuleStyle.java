/*
 * Pairs the direct and by-category application styles with codes 0 and 1; toString renders the
 * code rather than the constant name.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.common.datatype.VariantConvertor;

public enum EnumRuleStyle
{	
	ersDirectApp(0),				//直接申请式
	ersTypeApp(1);					//分类申请式
	private int Value; // 枚举值
	
	private EnumRuleStyle(int value)
	{
		this.Value = value;
	}
	
	@Override
	public String toString()
	{
		return VariantConvertor.toString(Integer.valueOf(Value));
	}

	/**
	 * Reverse lookup by code; anything but 0 or 1 throws RuntimeException.
	 */
	public static EnumRuleStyle valueOf(int value)
	{
		EnumRuleStyle[] aValues = EnumRuleStyle.values();
		
		for (int i = 0; i < aValues.length; i++)
		{
			if (aValues[i].Value == value)
			{
				return aValues[i];
			}
		}
		
		throw new RuntimeException("枚举EnumRuleStyle里没有对应枚举值" + value + "的枚举对象!");
	}
	
	public int getValue()
	{
		return Value;
	}
}
