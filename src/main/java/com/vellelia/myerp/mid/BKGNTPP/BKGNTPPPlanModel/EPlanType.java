/*
 * Plan types with fixed integer codes 1 to 4. toString returns the code as text, and valueOf(int)
 * maps a code back, throwing RuntimeException for any code not listed.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel;

import com.vellelia.myerp.common.datatype.VariantConvertor;

public enum EPlanType {
	PT_MPS(1), // MPS计划
	PT_MRP(2), // MRP计划
	PT_BOM(3), // BOM计划
	PT_CNV(4); // 转单计划
	
	EPlanType(int value) // 必须是private的，否则编译错误
    { 
        this.Value = value; 
    }

	private int Value;
	
	public String toString() {
		return VariantConvertor.toString(Value);
	}
	
	/**
	 * Linear scan over values(), so 3 returns PT_BOM and 5 throws.
	 */
	public static EPlanType valueOf(int value) 
	{
		EPlanType[] aValues = EPlanType.values();
		 
		for(int i=0; i < aValues.length; i++) 
		{
	          if (aValues[i].Value == value) 
	          {    
	        	  return aValues[i];
	          }
		}
	        
        throw new RuntimeException("枚举EPlanType里没有对应枚举值" + value + "的枚举对象!");
	}
	
	public int getValue() {
		return Value;
	}
}
