package com.vellelia.myerp.mid.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据源表的索引，fields 为列标识。
 */
public class Index {
	private String name;
	private boolean unique;
	private List<String> fields = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public List<String> getFields() {
		return fields;
	}
}
