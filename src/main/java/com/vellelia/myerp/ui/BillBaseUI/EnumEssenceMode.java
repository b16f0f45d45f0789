/*
 * Encodes stock direction as a signed code: -1 outward, 0 either way, 1 inward, so the sign itself
 * carries the direction.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.common.datatype.VariantConvertor;

public enum EnumEssenceMode
{
	eemOut(-1),						//出
	eemBoth(0),						//出入皆可
	eemIn(1);						//入
	
	private int Value; // 枚举值
	
	private EnumEssenceMode(int value)
	{
		this.Value = value;
	}
	
	/**
	 * Returns the code through VariantConvertor, not the constant name.
	 */
	@Override
	public String toString()
	{
		return VariantConvertor.toString(Integer.valueOf(Value));
	}

	/**
	 * Reverse lookup; a code outside -1..1 throws RuntimeException.
	 */
	public static EnumEssenceMode valueOf(int value)
	{
		EnumEssenceMode[] aValues = EnumEssenceMode.values();
		
		for (int i = 0; i < aValues.length; i++)
		{
			if (aValues[i].Value == value)
			{
				return aValues[i];
			}
		}
		
		throw new RuntimeException("枚举EnumEssenceMode里没有对应枚举值" + value + "的枚举对象!");
	}
	
	public int getValue()
	{
		return Value;
	}
}
