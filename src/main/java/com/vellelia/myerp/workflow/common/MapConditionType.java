package com.vellelia.myerp.workflow.common;

/**
 * 0 selects plain $field text substitution and 1 selects formula evaluation.
 */
public class MapConditionType {
	/*
	 * 替换式
	 * 即简单将Mapping中 dict字段所在行的字段的sqlString字段的字符
	 * 中的$dict字段 替换为 maping中的字典的Key
	 *  
	 * 如: 
	 * <node onComplete="">
			<mapField field="NodeID_dict" dict="SCMNodeTaskX" sqlString="NodeKey='$NodeID_dict'" />
			<mapField field="InstanceID" />
		</node>
		
		sqlString="NodeKey='$NodeID_dict'"中的$NodeID_dict
		被替换为 Mapping中的字典的Key
	 */
	public final static int REPLACE_STRING = 0;
	
	/*
	 * 公式式 
	 * 计算Mapping中 formula字段 字保存公式，计算之。
	 * 公式中的字段，必须为目标表的字段。 
	 * 如:
	 * 
	 *  <node onComplete="">
			<mapField formula="BillType+1" />
			<mapField field="InstanceID" />
	 * 
	 */
	public final static int REPLACE_FORMULA = 1;
}
