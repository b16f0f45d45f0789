/*
 * Codes a plan's edit state, from -1 for not loaded through 3 for deleted; valueOf(int) finds the
 * constant by linear scan and throws a RuntimeException for unmatched input such as 4.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon;

import com.vellelia.myerp.common.datatype.VariantConvertor;

public enum EPlanEditStatus
{
	PES_NOTLOADED(-1),
	PES_UNTOUCHED(0),
	PES_CREATED(1),
	PES_MODIFIED(2),
	PES_DELETED(3),
	;
	private int Value;
	EPlanEditStatus(int value){
		this.Value=value;
	}
	public String toString() {
		return VariantConvertor.toString(Value);
	}
	public static EPlanEditStatus valueOf(int value)
	{ 
		var aValues=EPlanEditStatus.values();
		for(int i=0;i<aValues.length;i++)
			if(aValues[i].Value==value) 
				return aValues[i];
		throw new RuntimeException("枚举EPlanEditStatus里没有对应枚举值"+value+"的枚举对象!");
	}
	public int getValue() {
 		return this.Value;
	}
}
