/*
 * Codes supply tactics 0 to 2; mdlAutoCode turns the SupplyTactics column into a constant through
 * valueOf(int), so a stored 3 makes that read throw a RuntimeException, and toString gives the
 * code, not the name.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon;

import com.vellelia.myerp.common.datatype.VariantConvertor;

public enum ESupplyTactics
{
	ST_BY_DEMAND(0),
	ST_BY_LOTSIZE(1),
	ST_BY_FIXED(2),
	;
	private int Value;
	ESupplyTactics(int value){
		this.Value=value;
	}
	public String toString() {
		return VariantConvertor.toString(Value);
	}
	public static ESupplyTactics valueOf(int value)
	{ 
		var aValues=ESupplyTactics.values();
		for(int i=0;i<aValues.length;i++)
			if(aValues[i].Value==value) 
				return aValues[i];
		throw new RuntimeException("枚举ESupplyTactics里没有对应枚举值"+value+"的枚举对象!");
	}
	public int getValue() {
 		return this.Value;
	}
}
