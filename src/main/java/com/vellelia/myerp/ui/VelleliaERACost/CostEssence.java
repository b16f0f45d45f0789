/*
 * Maps integer cost-essence codes to constants. valueOf(int) scans values() for an equal code,
 * overloading the built-in valueOf(String), and toString passes the code through VariantConvertor
 * rather than returning the name.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.datatype.VariantConvertor;

public enum CostEssence {
	PositiveNo(-1),
    PositiveIn(0),
    PositiveOut(1),
    NegativeIn(2),
    NegativeOut(3);
	
	private int Value;
	
	private CostEssence(int value) {
		this.Value = value;
	}

	@Override
	public String toString() {
		return VariantConvertor.toString(Value);
	}
	
	public static CostEssence valueOf(int value) {
		CostEssence[] aValues = CostEssence.values();
		
		for (int i = 0; i < aValues.length; i++)
		{
			if (aValues[i].Value == value)
			{
				return aValues[i];
			}
		}

        // valueOf(3) returns NegativeOut; valueOf(4) ends here.
        throw new RuntimeException("枚举CostEssence里没有对应枚举值" + value + "的枚举对象!");
	}
	
	public int getValue() {
		return Value;
	}
}
