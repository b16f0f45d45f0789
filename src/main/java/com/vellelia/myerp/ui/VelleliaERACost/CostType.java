package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.datatype.VariantConvertor;

/**
 * Maps integer costing-method codes to constants. valueOf(int) scans values() for an equal code,
 * and toString passes the code through VariantConvertor, so the name is not returned.
 */
public enum CostType {
    ectPeriodAverage(0),
    ectByBatchNo(1),
    ectFirstInFirstOut(2);
	
	private int Value;
	
	private CostType(int value) {
		this.Value = value;
	}

	@Override
	public String toString() {
		return VariantConvertor.toString(Value);
	}
	
	public static CostType valueOf(int value) {
		CostType[] aValues = CostType.values();
		
		for (int i = 0; i < aValues.length; i++)
		{
			if (aValues[i].Value == value)
			{
				return aValues[i];
			}
		}

        // Any code outside 0 to 2, such as 3, throws here.
        throw new RuntimeException("枚举CostType里没有对应枚举值" + value + "的枚举对象!");
	}
	
	public int getValue() {
		return Value;
	}
}
