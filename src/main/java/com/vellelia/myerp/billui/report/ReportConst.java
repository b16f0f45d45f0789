/*
 * Shared constants for the report designer: cell grouping kinds, row types, property key names and
 * cell processing codes. As fields of an interface they are implicitly public, static and final,
 * so any class can read them or inherit them by implementing the interface.
 */
package com.vellelia.myerp.billui.report;

public interface ReportConst {
	/**
	 * CELL_STATIC is also the default for both rows and columns, so changing its text changes
	 * DEFAULT_ROW_TYPE, ROW_TYPE and DEFAULT_COLUMN_TYPE as well.
	 */
	static final String CELL_STATIC = "static";
	static final String CELL_GROUP_NORMAL = "normal";
	static final String CELL_GROUP_ROWGROUP = "rowGroup";
	static final String CELL_GROUP_COLUMNEXP = "columnExp";
	
	// 行类型
    static final String DEFAULT_ROW_TYPE = CELL_STATIC;
    /**
     * Each row type comes as a pair: the unsuffixed English key and a _T twin holding the Chinese
     * label for the same type, so add or rename both together.
     */
    static final String ROW_TYPE_PAGEHEAD = "PageHead";//页面头
    static final String ROW_TYPE_PAGEHEAD_T = "页面头";//页面头
    static final String ROW_TYPE_REPORTHEAD = "ReportHead";// 报表头
    static final String ROW_TYPE_REPORTHEAD_T = "报表头";// 报表头
    static final String ROW_TYPE_TEXT   = "Text";     // 页面正文
    static final String ROW_TYPE_TEXT_T = "页面正文";     // 页面正文
    
    static final String ROW_TYPE_DETAIL_HEAD = "DetailHead";// 明细头
    static final String ROW_TYPE_DETAIL_HEAD_T = "明细头";// 明细头
    static final String ROW_TYPE_DETAIL_PRECEDE = "DetailPrecede";// "明细承上行";
    static final String ROW_TYPE_DETAIL_PRECEDE_T = "明细承上行";// "明细承上行";
    static final String ROW_TYPE_DETAIL_GROUP_HEAD = "DetailGroupHead";// 明细分组头
    static final String ROW_TYPE_DETAIL_GROUP_HEAD_T = "明细分组头";// 明细分组头
    static final String ROW_TYPE_DETAIL = "Detail";// 明细主体
    static final String ROW_TYPE_DETAIL_T = "明细主体";// 明细主体
    static final String ROW_TYPE_DETAIL_GROUP_TAIL = "DetailGroupTail";// 明细分组尾
    static final String ROW_TYPE_DETAIL_GROUP_TAIL_T = "明细分组尾";// 明细分组尾
    static final String ROW_TYPE_DETAIL_GROUP_FOLLOW = "DetailGroupFollow";// 明细启下行
    static final String ROW_TYPE_DETAIL_GROUP_FOLLOW_T = "明细启下行";// 明细启下行
    static final String ROW_TYPE_DETAIL_TAIL = "DetailTail";// 明细尾
    static final String ROW_TYPE_DETAIL_TAIL_T = "明细尾";// 明细尾
    static final String ROW_TYPE_DETAIL_INTERVAL = "DetailInterval";//报表明细间隔
    static final String ROW_TYPE_DETAIL_INTERVAL_T = "报表明细间隔";//报表明细间隔
    
    static final String ROW_TYPE_REPORT_TAIL = "ReportTail";// 报表尾
    static final String ROW_TYPE_REPORT_TAIL_T = "报表尾";// 报表尾
    static final String ROW_TYPE_PAGE_TAIL = "PageTail";// 页面尾
    static final String ROW_TYPE_PAGE_TAIL_T = "页面尾";// 页面尾
    /**
     * ROW_TYPE resolves through DEFAULT_ROW_TYPE to CELL_STATIC, so it holds "static", not any of
     * the row type names above.
     */
    static final String ROW_TYPE = DEFAULT_ROW_TYPE;

    static final String DEFAULT_COLUMN_TYPE = CELL_STATIC;
    

    // 字体
    static final String PROP_TABLE_FONT = "tableFont";
    
    // 单元格分组
    static final String PROP_CELL_GROUP = "cellGroupExp";
    // 单元格是否可编辑
    static final String PROP_CELL_LOCK = "cellLock";
    // 背景色
    static final String PROP_CELL_COLOR = "backGroundColor";
    // 字体颜色
    static final String PROP_FONT_COLOR = "foreGroundColor";

    // 字体
    static final String PROP_FONT_NAME = "fontName";
    // 字形
    static final String PROP_FONT_STYLE = "fontStyle";
    // 字号大小
    static final String PROP_FONT_SIZE = "fontSize";
    // 单元格处理策略
    static final String PROP_CELL_PROCESS = "cellProcessing";
    /**
     * Codes for the cellProcessing key are ints 0, 1 and 2 rather than strings; a new code needs a
     * value distinct from these three.
     */
    static final int CELL_PROCESS_NORMAL = 0;
    static final int CELL_PROCESS_AUTO   = 1;
    static final int CELL_PROCESS_BREAK  = 2;
}
