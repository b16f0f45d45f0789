package com.vellelia.myerp.workflow.common;

/**
 * Zero-based codes, unlike MapSetValueSrcType, which starts at 1.
 */
public class SetSrcType {
	/*
	 * 从 表达式
	 */
	public final static int FORMULA = 0; 
	
	/*
	 * 从字段，其中的字段, 为被执行本地事件单据的字段
	 */
	public final static int FIELD = 1; 
}
