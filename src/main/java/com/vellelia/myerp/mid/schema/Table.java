package com.vellelia.myerp.mid.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据源表结构：key 为标识（即 Schema 文件名），name 为数据库表名。
 */
public class Table {
	private String key;
	private String name;
	private List<Field> fieldList = new ArrayList<Field>();
	private List<Index> indexList = new ArrayList<Index>();

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Field> getFieldList() {
		return fieldList;
	}

	public List<Index> getIndexList() {
		return indexList;
	}

	public void add(Field field) {
		fieldList.add(field);
	}

	/**
	 * 第一个主键列；没有主键时返回 null。
	 */
	public Field getPrimaryKey() {
		for (Field f : fieldList) {
			if (f.isPrimaryKey()) {
				return f;
			}
		}
		return null;
	}
}
