package com.vellelia.myerp.common.sql;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 预编译SQL的一行。每行的记录都有属性。
 */
public class PrepareLine implements SQLArguments{

	// 预编译SQL列表
	private ArrayList<SQLParameter> arrItem = null;

	/**
	 * 预编译SQL的行
	 */
	public PrepareLine() {
		// Holds one row's parameters in insertion order. PrepareSet.getPrepareSQL fills
		// placeholders in that order and never reads an item's index.
		arrItem = new ArrayList<SQLParameter>();
	}

	/**
	 * 设置列表对象
	 * @param arrItem
	 */
	public void setItems(ArrayList<SQLParameter> arrItem) {
		// The given list is kept, not copied, so later addItem calls append to the caller's list.
		this.arrItem = arrItem;
	}	
	
	/**
	 * 添加一项标签
	 * @param index 索引
	 * @param value 值
	 * @param original 原始值
	 * @param columnType 类型
	 */
	public void addItem(int index, Object value, boolean original, int columnType) {
		PrepareItem objItem = new PrepareItem();
		objItem.index = index;
		objItem.value = value;
		objItem.original = original;
		objItem.columnType = columnType;
		arrItem.add(objItem);
	}

	/**
	 * 添加数据项
	 * @param item 数据项
	 */
	public void addItem(SQLParameter item) {
		arrItem.add(item);
	}

	/**
	 * 返回迭代器
	 * @return 迭代器
	 */
	@Override
	public Iterator<SQLParameter> iterator() {
		return arrItem.iterator();
	}

	/**
	 * 返回标签列表的大小。
	 * @return 大小
	 */
	@Override
	public int size() {
		return arrItem.size();
	}

	@Override
	public String toString() {
		return arrItem.toString();
	}
	
	
}
