package com.vellelia.myerp.uicontroldesign.tool;

/**
 * 名字合法性检测工具
 * 
 */
public interface IEntityNameHelper {

	/**
	 * 转换成合法的字段名
	 * 
	 * @param enName
	 * @return
	 */
	String capitalizeFieldName(String enName);

	/**
	 * 转换成合法的字段名
	 * 
	 * @param enName
	 * @return
	 */
	String decapitalizeFieldName(String enName);

	/**
	 * 转换成合法的表名
	 * 
	 * @param enName
	 * @return
	 */
	String capitalizeTableName(String enName);

	/**
	 * 转换成合法的表名
	 * 
	 * @param enName
	 * @return
	 */
	String decapitalizeTableName(String enName);

	/**
	 * 转换成合单法的Bill名
	 * 
	 */
	String capitalizeBillName(String name);

	/**
	 * 转换成合单法的Bill名
	 * 
	 */
	String decapitalizeBillName(String name);
}
