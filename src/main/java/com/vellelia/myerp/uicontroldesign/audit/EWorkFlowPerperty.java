/*
 * Defines three fixed workflow field properties as singletons with ids 0 to 2. Each pairs a
 * caption, returned by getPropertyKey, with an English name that toString picks by id; toString
 * throws for any other id.
 */
package com.vellelia.myerp.uicontroldesign.audit;

import com.vellelia.myerp.uicontroldesign.EProperty;

public class EWorkFlowPerperty extends EProperty
{
	
	private String fieldKey;
	private EWorkFlowPerperty(int aId, String key)
	{
		this.set(aId);
		fieldKey = key;
	}
	
	public static final EWorkFlowPerperty statusField = new EWorkFlowPerperty(0,"状态字段key");
	public static final EWorkFlowPerperty operatorField = new EWorkFlowPerperty(1,"操作员字段key");
	public static final EWorkFlowPerperty optTimeField = new EWorkFlowPerperty(2,"操作时间字段key");
	
	@Override
	public String toString(){
		switch(this.get()){
		case 0:
			return "StatusFieldKey";
		case 1:
			return "OperatorFieldKey";
		case 2:
			return "OptTimeFieldKey";
		default:
			throw new RuntimeException("未知类型:" + this.get());
		}
	}
	
	@Override
	public final String getPropertyKey(){
		return fieldKey;
	}
}
