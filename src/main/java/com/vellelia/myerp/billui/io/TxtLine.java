/*
 * Holds one text line for txt import and export: its raw text, a type code and the parsed cells,
 * which callers walk through iterator() or fetch by index.
 */
package com.vellelia.myerp.billui.io;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 * 导入导出txt格式数据文本行的实体
 */
public class TxtLine {
	/** 行文本 */
	public transient String context;

	/** 行类型 */
	public transient int type;

	/** 文本行中的单元格 */
	public transient ArrayList<TxtCell> cells = new ArrayList<TxtCell>();

	/**
	 * 取Iterator
	 * 
	 * @return 单元格Iterator
	 */
	public Iterator<TxtCell> iterator() {
		return cells.iterator();
	}

	/**
	 * 取文本行中的单元格
	 * 
	 * @return TxtCell
	 */
	public TxtCell getCell(int i) {
		return cells.get(i);
	}
}
