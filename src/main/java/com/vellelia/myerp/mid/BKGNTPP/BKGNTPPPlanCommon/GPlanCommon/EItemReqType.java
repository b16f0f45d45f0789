/*
 * Maps each item requirement kind to a fixed integer code and back; valueOf(int) scans values() in
 * order and throws a RuntimeException naming the code when nothing matches, for example 10.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon;

import com.vellelia.myerp.common.datatype.VariantConvertor;

public enum EItemReqType
{
	IR_UNKNOWN(0),
	IR_ON_HAND(1),
	IR_AFLOAT(2),
	IR_ON_ORDER(3),
	IR_ON_FORECAST(4),
	IR_INPUT_FIX(5),
	IR_INPUT_DYN(6),
	IR_ON_MPS(7),
	IR_ON_BOM(8),
	IR_INPUT(9),
	;
	private int Value;
	EItemReqType(int value){
		this.Value=value;
	}
	/**
	 * Overridden to return the code, so string concatenation shows the number rather than the
	 * constant name.
	 */
	public String toString() {
		return VariantConvertor.toString(Value);
	}
	public static EItemReqType valueOf(int value)
	{ 
		var aValues=EItemReqType.values();
		for(int i=0;i<aValues.length;i++)
			if(aValues[i].Value==value) 
				return aValues[i];
		throw new RuntimeException("枚举EItemReqType里没有对应枚举值"+value+"的枚举对象!");
	}
	public int getValue() {
 		return this.Value;
	}
}
