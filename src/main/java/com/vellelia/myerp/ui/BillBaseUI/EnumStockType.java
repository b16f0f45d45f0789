/*
 * Gives the four stock kinds (ordinary, custody, two consignment forms) fixed codes 0 to 3 for
 * storage; toString renders the code, not the name.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.common.datatype.VariantConvertor;

public enum EnumStockType
{
	estCommon(0),						//普通存货
	estToManage(1),					//委托代管
	estConsignmentStock(2),	//委托代销
	estCommissionSale(3);		//寄销
	
	private int Value; // 枚举值
	
	private EnumStockType(int value)
	{
		this.Value = value;
	}
	
	@Override
	public String toString()
	{
		return VariantConvertor.toString(Integer.valueOf(Value));
	}

	/**
	 * Returns the constant whose code matches; codes outside 0..3 throw RuntimeException, never
	 * null.
	 */
	public static EnumStockType valueOf(int value)
	{
		EnumStockType[] aValues = EnumStockType.values();
		
		for (int i = 0; i < aValues.length; i++)
		{
			if (aValues[i].Value == value)
			{
				return aValues[i];
			}
		}
		
		throw new RuntimeException("枚举EnumStockType里没有对应枚举值" + value + "的枚举对象!");
	}
	
	public int getValue()
	{
		return Value;
	}
}
