/*
 * Pairs two load tactics with codes 1 and 2; there is no code 0, so valueOf(0) finds no match and
 * throws a RuntimeException, and toString returns the code rather than the name.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon;

import com.vellelia.myerp.common.datatype.VariantConvertor;

public enum ELoadTactics
{
	LT_FULL(1),
	LT_NEED(2),
	;
	private int Value;
	ELoadTactics(int value){
		this.Value=value;
	}
	public String toString() {
		return VariantConvertor.toString(Value);
	}
	public static ELoadTactics valueOf(int value)
	{ 
		var aValues=ELoadTactics.values();
		for(int i=0;i<aValues.length;i++)
			if(aValues[i].Value==value) 
				return aValues[i];
		throw new RuntimeException("枚举ELoadTactics里没有对应枚举值"+value+"的枚举对象!");
	}
	public int getValue() {
 		return this.Value;
	}
}
