/*
 * Maps integer cost-flag codes to Out (0) and In (1). valueOf(int) scans values() for an equal
 * code and throws otherwise, and toString passes the code through VariantConvertor, not the name.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.datatype.VariantConvertor;

public enum CostFlag {
    Out(0),
    In(1);
	
	private int Value;
	
	private CostFlag(int value) {
		this.Value = value;
	}

	@Override
	public String toString() {
		return VariantConvertor.toString(Value);
	}
	
	public static CostFlag valueOf(int value) {
		CostFlag[] aValues = CostFlag.values();
		
		for (int i = 0; i < aValues.length; i++)
		{
			if (aValues[i].Value == value)
			{
				return aValues[i];
			}
		}

        throw new RuntimeException("枚举CostFlag里没有对应枚举值" + value + "的枚举对象!");
	}
	
	public int getValue() {
		return Value;
	}
}
