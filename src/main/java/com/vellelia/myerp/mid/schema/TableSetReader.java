package com.vellelia.myerp.mid.schema;

import com.vellelia.myerp.workflow.uiclient.designer.KeyCaptionPair;

import java.io.File;
import java.util.Arrays;

/**
 * 扫描 Schema 目录，得到全部数据源表。
 */
public class TableSetReader {

	public static TableSet getTableSet() {
		TableSet tableSet = new TableSet();
		File[] files = TableReader.getSchemaDir().listFiles();
		if (files == null) {
			return tableSet;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.isFile() && file.getName().toLowerCase().endsWith(".xml")) {
				Table table = TableReader.read(file);
				if (table != null) {
					tableSet.getTableList().add(new KeyCaptionPair(table.getKey(), table.getName()));
				}
			}
		}
		return tableSet;
	}
}
