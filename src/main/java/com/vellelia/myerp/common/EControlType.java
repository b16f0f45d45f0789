package com.vellelia.myerp.common;

/**
 * Type-safe enumeration of control types. Each kind is one shared instance, so code compares with
 * ==; get() gives the numeric code the switches use, toString the token stored in the bill XML
 * (the name without "et"), which parse reads back ignoring case.
 */
public class EControlType extends AbstractEnum {
	private static final long serialVersionUID = 1L;

	private EControlType(int v, String token) {
		super.value = v;
		this.token = token;
	}

	private final String token;
	// 未知
	public static final int etConstUNKNOWN = -1;
	public static final EControlType etUNKNOWN = new EControlType(etConstUNKNOWN, "UNKNOWN");
	// 文本框
	public static final int etConstTEXTBOX = 0;
	public static final EControlType etTEXTBOX = new EControlType(etConstTEXTBOX, "TEXTBOX");
	// 表格
	public static final int etConstGRID = 10;
	public static final EControlType etGRID = new EControlType(etConstGRID, "GRID");
	// 按钮
	public static final int etConstBUTTON = 2;
	public static final EControlType etBUTTON = new EControlType(etConstBUTTON, "BUTTON");
	// 复选框
	public static final int etConstCHECKBOX = 3;
	public static final EControlType etCHECKBOX = new EControlType(etConstCHECKBOX, "CHECKBOX");
	// 单选框
	public static final int etConstRADIO = 4;
	public static final EControlType etRADIO = new EControlType(etConstRADIO, "RADIO");
	// 下拉框
	public static final int etConstCOMBOBOX = 5;
	public static final EControlType etCOMBOBOX = new EControlType(etConstCOMBOBOX, "COMBOBOX");
	// 列表框
	public static final int etConstLISTBOX = 6;
	public static final EControlType etLISTBOX = new EControlType(etConstLISTBOX, "LISTBOX");
	// 标签
	public static final int etConstLABEL = 7;
	public static final EControlType etLABEL = new EControlType(etConstLABEL, "LABEL");
	// 字典
	public static final int etConstDICTIONARY = 8;
	public static final EControlType etDICTIONARY = new EControlType(etConstDICTIONARY, "DICTIONARY");
	// 分隔线
	public static final int etConstSEPARATOR = 9;
	public static final EControlType etSEPARATOR = new EControlType(etConstSEPARATOR, "SEPARATOR");
	// 表格单元格
	public static final int etConstFIXCELL = 100;
	public static final EControlType etFIXCELL = new EControlType(etConstFIXCELL, "FIXCELL");
	// 日期
	public static final int etConstDATETIME = 11;
	public static final EControlType etDATETIME = new EControlType(etConstDATETIME, "DATETIME");
	// 斜线表头
	public static final int etConstMULTICOLUMNLABEL = 12;
	public static final EControlType etMULTICOLUMNLABEL = new EControlType(etConstMULTICOLUMNLABEL, "MULTICOLUMNLABEL");
	// 模板编辑框
	public static final int etConstTEMPLATE = 13;
	public static final EControlType etTEMPLATE = new EControlType(etConstTEMPLATE, "TEMPLATE");
	// 多行文本框
	public static final int etConstMULTITEXTBOX = 14;
	public static final EControlType etMULTITEXTBOX = new EControlType(etConstMULTITEXTBOX, "MULTITEXTBOX");
	// 搜索下拉框
	public static final int etConstSEARCHCOMBO = 15;
	public static final EControlType etSEARCHCOMBO = new EControlType(etConstSEARCHCOMBO, "SEARCHCOMBO");
	// 面板
	public static final int etConstPANEL = 16;
	public static final EControlType etPANEL = new EControlType(etConstPANEL, "PANEL");
	// 图形按钮
	public static final int etConstPICTUREBUTTON = 17;
	public static final EControlType etPICTUREBUTTON = new EControlType(etConstPICTUREBUTTON, "PICTUREBUTTON");
	// 数值框
	public static final int etConstNUMTEXTBOX = 18;
	public static final EControlType etNUMTEXTBOX = new EControlType(etConstNUMTEXTBOX, "NUMTEXTBOX");
	// 文本按钮
	public static final int etConstTEXTBTN = 19;
	public static final EControlType etTEXTBTN = new EControlType(etConstTEXTBTN, "TEXTBTN");
	// 勾选下拉框
	public static final int etConstCHECKLISTBOX = 20;
	public static final EControlType etCHECKLISTBOX = new EControlType(etConstCHECKLISTBOX, "CHECKLISTBOX");
	// 密码框
	public static final int etConstPASSWORD = 21;
	public static final EControlType etPASSWORD = new EControlType(etConstPASSWORD, "PASSWORD");
	// 图片
	public static final int etConstPICTURE = 22;
	public static final EControlType etPICTURE = new EControlType(etConstPICTURE, "PICTURE");
	// 进度条
	public static final int etConstPROGRESS = 23;
	public static final EControlType etPROGRESS = new EControlType(etConstPROGRESS, "PROGRESS");
	// 权限模块控件
	public static final int etConstRIGHTMODULES = 25;
	public static final EControlType etRIGHTMODULES = new EControlType(etConstRIGHTMODULES, "RIGHTMODULES");
	// 网页
	public static final int etConstHTMLPAGE = 26;
	public static final EControlType etHTMLPAGE = new EControlType(etConstHTMLPAGE, "HTMLPAGE");
	// 图表
	public static final int etConstCHART = 27;
	public static final EControlType etCHART = new EControlType(etConstCHART, "CHART");
	// 超链接
	public static final int etConstHYPERLINK = 28;
	public static final EControlType etHYPERLINK = new EControlType(etConstHYPERLINK, "HYPERLINK");
	// 单据容器
	public static final int etConstBILLCONTAINER = 32;
	public static final EControlType etBILLCONTAINER = new EControlType(etConstBILLCONTAINER, "BILLCONTAINER");
	// 多层字典
	public static final int etConstMULTIDICTIONARY = 33;
	public static final EControlType etMULTIDICTIONARY = new EControlType(etConstMULTIDICTIONARY, "MULTIDICTIONARY");
	// 掩码编辑框
	public static final int etConstMASKEDIT = 35;
	public static final EControlType etMASKEDIT = new EControlType(etConstMASKEDIT, "MASKEDIT");
	// 富文本
	public static final int etConstRICHTEXT = 36;
	public static final EControlType etRICHTEXT = new EControlType(etConstRICHTEXT, "RICHTEXT");
	// Java源码编辑器
	public static final int etConstJAVASOURCEEDITOR = 37;
	public static final EControlType etJAVASOURCEEDITOR = new EControlType(etConstJAVASOURCEEDITOR, "JAVASOURCEEDITOR");
	// XML编辑器
	public static final int etConstXMLEDITOR = 38;
	public static final EControlType etXMLEDITOR = new EControlType(etConstXMLEDITOR, "XMLEDITOR");
	// 地图
	public static final int etConstMAP = 39;
	public static final EControlType etMAP = new EControlType(etConstMAP, "MAP");
	// 模型设计
	public static final int etConstMODELDESIGN = 40;
	public static final EControlType etMODELDESIGN = new EControlType(etConstMODELDESIGN, "MODELDESIGN");
	// 数据关系
	public static final int etConstDATARELATION = 41;
	public static final EControlType etDATARELATION = new EControlType(etConstDATARELATION, "DATARELATION");

	private static final EControlType[] ALL = { etUNKNOWN, etTEXTBOX, etGRID, etBUTTON, etCHECKBOX, etRADIO, etCOMBOBOX, etLISTBOX, etLABEL, etDICTIONARY, etSEPARATOR, etFIXCELL, etDATETIME, etMULTICOLUMNLABEL, etTEMPLATE, etMULTITEXTBOX, etSEARCHCOMBO, etPANEL, etPICTUREBUTTON, etNUMTEXTBOX, etTEXTBTN, etCHECKLISTBOX, etPASSWORD, etPICTURE, etPROGRESS, etRIGHTMODULES, etHTMLPAGE, etCHART, etHYPERLINK, etBILLCONTAINER, etMULTIDICTIONARY, etMASKEDIT, etRICHTEXT, etJAVASOURCEEDITOR, etXMLEDITOR, etMAP, etMODELDESIGN, etDATARELATION };

	@Override
	public String toString() {
		return token;
	}

	/**
	 * The instance of a numeric code; an unknown code throws.
	 */
	public static EControlType getObject(int v) {
		for (EControlType t : ALL) {
			if (t.value == v)
				return t;
		}
		throw new RuntimeException("未知控件类型:" + v);
	}

	/**
	 * The instance of a token written by toString, in any case. Blank gives etUNKNOWN, an unknown
	 * token throws.
	 */
	public static EControlType parse(String s) {
		if (s == null || s.trim().length() == 0)
			return etUNKNOWN;
		String t = s.trim();
		for (EControlType e : ALL) {
			if (e.token.equalsIgnoreCase(t))
				return e;
		}
		throw new RuntimeException("未知控件类型:" + s);
	}

	/**
	 * The control type that edits a grid column of the given type.
	 */
	public static EControlType parse(EGridColType colType) {
		return EGridColType.getEControlTypeFromEGridColType(colType);
	}
}
