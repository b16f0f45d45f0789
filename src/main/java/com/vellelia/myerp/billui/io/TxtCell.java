package com.vellelia.myerp.billui.io;

import com.vellelia.myerp.billmeta.BillMetaField;

/**
 * 导入导出txt格式数据文本格的实体
 */
public class TxtCell {

	/** 字段key */
	public transient String key;

	/** 单元格文本 */
	public transient String context;

	/** 字段元数据 */
	public transient BillMetaField metaFld;
}
