/*
 * Maps each item type to its integer code 0 to 5; mdlAutoCode converts the ItemType column through
 * valueOf(int), which throws a RuntimeException for any code outside that range.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon;

import com.vellelia.myerp.common.datatype.VariantConvertor;

public enum EItemType
{
	IT_HOME_MADE(0),
	IT_PURCHASE(1),
	IT_OUT_SOURCE(2),
	IT_DUMMY(3),
	IT_OTHER(4),
	IT_SERVICE(5),
	;
	private int Value;
	EItemType(int value){
		this.Value=value;
	}
	public String toString() {
		return VariantConvertor.toString(Value);
	}
	public static EItemType valueOf(int value)
	{ 
		var aValues=EItemType.values();
		for(int i=0;i<aValues.length;i++)
			if(aValues[i].Value==value) 
				return aValues[i];
		throw new RuntimeException("枚举EItemType里没有对应枚举值"+value+"的枚举对象!");
	}
	public int getValue() {
 		return this.Value;
	}
}
