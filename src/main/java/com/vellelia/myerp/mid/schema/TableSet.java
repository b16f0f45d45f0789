package com.vellelia.myerp.mid.schema;

import com.vellelia.myerp.workflow.uiclient.designer.KeyCaptionPair;

import java.util.ArrayList;
import java.util.List;

/**
 * Schema 目录下全部数据源表的标识与表名。
 */
public class TableSet {
	private List<KeyCaptionPair> tableList = new ArrayList<KeyCaptionPair>();

	public List<KeyCaptionPair> getTableList() {
		return tableList;
	}

	/**
	 * 按标识查找，不分大小写。
	 */
	public boolean containTable(String key) {
		for (KeyCaptionPair pair : tableList) {
			if (pair.getKey().equalsIgnoreCase(key)) {
				return true;
			}
		}
		return false;
	}
}
