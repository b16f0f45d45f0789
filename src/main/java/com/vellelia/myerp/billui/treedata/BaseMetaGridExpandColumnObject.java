package com.vellelia.myerp.billui.treedata;

/**
 * 展示分组数据时针对数据单元格的分组tag对象
 */
public class BaseMetaGridExpandColumnObject {

	/**
	 * 构造方法
	 */
	public BaseMetaGridExpandColumnObject(){

	}

}
