/*
 * Defines the fixed set of grid column kinds as shared instances, each paired with a public int
 * code, and converts between codes, names, captions and EControlType values. Instances are made
 * only by the private constructors while the class initializes, so toString, toCaption and both
 * EControlType converters compare by identity (==) against these constants. getObject turns a
 * stored int code back into its instance. parse and toString convert to and from upper-case names.
 * Input that none of these methods handles ends in a RuntimeException, never a null result.
 */
package com.vellelia.myerp.common;

/**
 * 表格列的类型.相当于 EControlType的子集。
 */
public class EGridColType extends AbstractEnum {
	
	private static final long serialVersionUID = 1L;

	// 固定文字
	public static final int eGCT_CONST_LABEL = 0;
	/**
	 * Each kind pairs an int code, usable in switch cases such as getObject's, with the shared
	 * instance that all identity checks compare against.
	 */
	public static final EGridColType eGCT_LABEL = new EGridColType(eGCT_CONST_LABEL);

	// 按钮
	public static final int eGCT_CONST_BUTTON = 1;
	public static final EGridColType eGCT_BUTTON = new EGridColType(eGCT_CONST_BUTTON);

	// 勾选框(CheckBox)
	public static final int eGCT_CONST_CHECKBOX = 2;
	public static final EGridColType eGCT_CHECKBOX = new EGridColType(eGCT_CONST_CHECKBOX);

	// 单行编辑框
	public static final int eGCT_CONST_EDIT = 3;
	public static final EGridColType eGCT_EDIT = new EGridColType(eGCT_CONST_EDIT);

	// 带按钮编辑框
	public static final int eGCT_CONST_EDITBUTTON = 4;
	public static final EGridColType eGCT_EDITBUTTON = new EGridColType(eGCT_CONST_EDITBUTTON);

	// 数值的单行编辑框
	public static final int eGCT_CONST_EDITNUMERIC = 5;
	public static final EGridColType eGCT_EDITNUMERIC = new EGridColType(eGCT_CONST_EDITNUMERIC);

	// 带下拉可编辑框 COMBOEDIT
	public static final int eGCT_CONST_COMBOEDIT = 6;
	public static final EGridColType eGCT_COMBOEDIT = new EGridColType(eGCT_CONST_COMBOEDIT);

	// 不可编辑的多列表,专门为字典类型
	public static final int eGCT_CONST_COMBOLIST = 7;
	/**
	 * Converts to etCOMBOBOX just like COMBOEDIT, and converting etCOMBOBOX back yields
	 * eGCT_COMBOEDIT, so a COMBOLIST column comes back as COMBOEDIT after a round trip through
	 * EControlType.
	 */
	public static final EGridColType eGCT_COMBOLIST = new EGridColType(eGCT_CONST_COMBOLIST);

	// 日期编辑框
	public static final int eGCT_CONST_DATETIME = 8;
	public static final EGridColType eGCT_DATETIME = new EGridColType(eGCT_CONST_DATETIME);

	// 字典.和多列表相比，字典是可以编辑文字的
	public static final int eGCT_CONST_DICTIONARY = 9;
	public static final EGridColType eGCT_DICTIONARY = new EGridColType(eGCT_CONST_DICTIONARY);

	// 图形按钮
	public static final int eGCT_CONST_PICTUREBUTTON = 11;
	/**
	 * Codes skip 10, and later 14 to 20; no constant uses those values, so getObject throws for
	 * them.
	 */
	public static final EGridColType eGCT_PICTUREBUTTON = new EGridColType(eGCT_CONST_PICTUREBUTTON);

	// 勾选下拉框(CheckList)
	public static final int eGCT_CONST_CHECKLISTBOX = 12;

	public static final EGridColType eGCT_CHECKLISTBOX = new EGridColType(eGCT_CONST_CHECKLISTBOX);

	// 斜线表头
	public static final int eGCT_CONST_MULTICOLUMNLABEL = 13;
	public static final EGridColType eGCT_MULTICOLUMNLABEL = new EGridColType(eGCT_CONST_MULTICOLUMNLABEL);

	// 密码编辑框
	public static final int eGCT_CONST_PASSWORD = 21;
	/**
	 * PASSWORD starts a second range at 21. A new kind needs a code not used by any constant here
	 * and its own case in getObject, or it can't be read back from its code.
	 */
	public static final EGridColType eGCT_PASSWORD = new EGridColType(eGCT_CONST_PASSWORD);

	// 图片
	public static final int eGCT_CONST_PICTURE = 22;
	public static final EGridColType eGCT_PICTURE = new EGridColType(eGCT_CONST_PICTURE);

	// 功能树
	public static final int eGCT_CONST_RIGHTMODULES = 23;
	/**
	 * RIGHTMODULES has no branch in either EControlType converter, so
	 * getEControlTypeFromEGridColType throws for it, while parse, toString, toCaption and
	 * getObject all handle it.
	 */
	public static final EGridColType eGCT_RIGHTMODULES = new EGridColType(eGCT_CONST_RIGHTMODULES);

	// 超链接
	public static final int eGCT_CONST_HYPERLINK = 24;
	public static final EGridColType eGCT_HYPERLINK = new EGridColType(eGCT_CONST_HYPERLINK);

	// 模板EDIT控件
	public static final int eGCT_CONST_TEMPLATE = 25;
	public static final EGridColType eGCT_TEMPLATE = new EGridColType(eGCT_CONST_TEMPLATE);
	
	//多层字典
	public static final int eGCT_CONST_MULTIDICTIONARY = 26;
	public static final EGridColType eGCT_MULTIDICTIONARY = new EGridColType(eGCT_CONST_MULTIDICTIONARY);
	private EGridColType(){

	}

	/**
	 * Passes the code to the inherited set; only the static constants above call this, which keeps
	 * a single instance per code.
	 */
	private EGridColType(int v) {
		set(v);
	}

	/**
	 * Walks an if-chain of identity checks and returns the matching EControlType; most kinds map
	 * by name, but EDIT becomes etTEXTBOX and EDITBUTTON becomes etTEXTBTN. A null or unmatched
	 * argument reaches the exception, whose message appends the argument's string form:
	 * eGCT_RIGHTMODULES gives "unknown cell type:RIGHTMODULES".
	 */
	static public EControlType getEControlTypeFromEGridColType(EGridColType colType) {
		if (colType == eGCT_LABEL)
			return EControlType.etLABEL;
		else if (colType == eGCT_BUTTON)
			return EControlType.etBUTTON;
		else if (colType == eGCT_CHECKBOX)
			return EControlType.etCHECKBOX;
		else if(colType==eGCT_CHECKLISTBOX)
			return EControlType.etCHECKLISTBOX;
		else if (colType == eGCT_EDIT)
			return EControlType.etTEXTBOX;
		else if (colType == eGCT_EDITBUTTON)
			return EControlType.etTEXTBTN;
		else if (colType == eGCT_EDITNUMERIC)
			return EControlType.etNUMTEXTBOX;
		else if(colType==eGCT_COMBOEDIT)
			return EControlType.etCOMBOBOX;
		else if(colType==eGCT_COMBOLIST)
			return EControlType.etCOMBOBOX;
		else if(colType==eGCT_DATETIME)
			return EControlType.etDATETIME;
		else if (colType == eGCT_DICTIONARY)
			return EControlType.etDICTIONARY;
		else if (colType == eGCT_PICTUREBUTTON)
			return EControlType.etPICTUREBUTTON;
		else if (colType == eGCT_PICTURE)
			return EControlType.etPICTURE;
		else if (colType == eGCT_PASSWORD)
			return EControlType.etPASSWORD;
		else if (colType == eGCT_MULTICOLUMNLABEL)
			return EControlType.etMULTICOLUMNLABEL;
		else if (colType == eGCT_HYPERLINK)
			return EControlType.etHYPERLINK;
		else if (colType == eGCT_TEMPLATE)
			return EControlType.etTEMPLATE;
		else if (colType == eGCT_MULTIDICTIONARY)
			return EControlType.etMULTIDICTIONARY;
		else													
			throw new RuntimeException("unknown cell type:" + colType);
	}

	/**
	 * 根据 ControlType得到对应的GridCol的子集
	 * 
	 * @param type
	 * @return
	 */
	static public EGridColType getEGridColTypeFromEControlType(EControlType type) {
		// Reverse of getEControlTypeFromEGridColType, where the first matching branch wins:
		// etCOMBOBOX is caught by the first combo check and always returns eGCT_COMBOEDIT. Null or
		// any EControlType not listed throws, with type's string form in the message.
		if (type == EControlType.etLABEL)
			return eGCT_LABEL;
		else if (type == EControlType.etBUTTON)
			return eGCT_BUTTON;
		else if (type == EControlType.etCHECKBOX)
			return eGCT_CHECKBOX;
		else if(type== EControlType.etCHECKLISTBOX)
			return eGCT_CHECKLISTBOX;
		else if (type == EControlType.etTEXTBOX)
			return eGCT_EDIT;
		else if (type == EControlType.etTEXTBTN)
			return eGCT_EDITBUTTON;
		else if (type == EControlType.etNUMTEXTBOX)
			return eGCT_EDITNUMERIC;
		else if(type==EControlType.etCOMBOBOX)
			return eGCT_COMBOEDIT;
		else if(type==EControlType.etCOMBOBOX)
			return eGCT_COMBOLIST;
		else if(type==EControlType.etDATETIME)
			return eGCT_DATETIME;
		else if (type == EControlType.etDICTIONARY)
			return eGCT_DICTIONARY;
		else if (type == EControlType.etPICTUREBUTTON)
			return eGCT_PICTUREBUTTON;
		else if (type == EControlType.etPASSWORD)
			return eGCT_PASSWORD;
		else if (type == EControlType.etMULTICOLUMNLABEL) {
			return eGCT_MULTICOLUMNLABEL;
		}
		else if (type == EControlType.etPICTURE) {
			return eGCT_PICTURE;
		}
		else if(type ==EControlType.etHYPERLINK){
			return eGCT_HYPERLINK;
		}
		else if(type ==EControlType.etTEMPLATE){
			return eGCT_TEMPLATE;
		}
		else if(type ==EControlType.etMULTIDICTIONARY){
			return eGCT_MULTIDICTIONARY;
		}
		else
			throw new RuntimeException("unknown control type:" + type);
	}

	public static EGridColType parse(String str) {
		// Matches case-insensitively against the names toString produces, plus the aliases "Text"
		// for EDIT and "Dict" for DICTIONARY, so "edit", "TEXT" and "Edit" all give eGCT_EDIT. The
		// call is made on str itself, so a null argument raises NullPointerException before any
		// match; an unknown name throws RuntimeException.
		if (str.equalsIgnoreCase("LABEL"))
			return eGCT_LABEL;
		else if (str.equalsIgnoreCase("BUTTON"))
			return eGCT_BUTTON;
		else if (str.equalsIgnoreCase("CHECKBOX"))
			return eGCT_CHECKBOX;
		else if ((str.equalsIgnoreCase("EDIT") || str.equalsIgnoreCase("Text")))
			return eGCT_EDIT;
		else if (str.equalsIgnoreCase("EDITBUTTON"))
			return eGCT_EDITBUTTON;
		else if (str.equalsIgnoreCase("EDITNUMERIC"))
			return eGCT_EDITNUMERIC;
		else if (str.equalsIgnoreCase("COMBOEDIT"))
			return eGCT_COMBOEDIT;
		else if (str.equalsIgnoreCase("COMBOLIST"))
			return eGCT_COMBOLIST;
		else if (str.equalsIgnoreCase("DATETIME"))
			return eGCT_DATETIME;
		else if (str.equalsIgnoreCase("PICTUREBUTTON"))
			return eGCT_PICTUREBUTTON;
		else if (str.equalsIgnoreCase("PICTURE"))
			return eGCT_PICTURE;
		else if(str.equalsIgnoreCase("DICTIONARY") || str.equalsIgnoreCase("Dict"))
			return eGCT_DICTIONARY;
		else if(str.equalsIgnoreCase("CHECKLISTBOX"))
			return eGCT_CHECKLISTBOX;
		else if(str.equalsIgnoreCase("PASSWORD")){
			return eGCT_PASSWORD;
		}
		else if(str.equalsIgnoreCase("MULTICOLUMNLABEL")){
			return eGCT_MULTICOLUMNLABEL;
		}
		else if(str.equalsIgnoreCase("RIGHTMODULES")){
			return eGCT_RIGHTMODULES;
		}
		else if(str.equalsIgnoreCase("HYPERLINK")){
			return eGCT_HYPERLINK;
		}
		else if(str.equalsIgnoreCase("PICTURE")){
			return eGCT_PICTURE;
		}
		else if(str.equalsIgnoreCase("TEMPLATE")){
			return eGCT_TEMPLATE;
		}
		else if(str.equalsIgnoreCase("MULTIDICTIONARY")){
			return eGCT_MULTIDICTIONARY;
		}
		else
			throw new RuntimeException("未知控件类型:" + str);
	}

	/**
	 * Gives the upper-case name that parse accepts, so parse(x.toString()) returns x for each of
	 * the 19 constants. The final else is reached only by an instance that is none of them, and
	 * reports its raw value.
	 */
	public String toString() {
		if (this == eGCT_LABEL)
			return "LABEL";
		else if (this == eGCT_BUTTON)
			return "BUTTON";
		else if (this == eGCT_CHECKBOX)
			return "CHECKBOX";
		else if (this == eGCT_EDIT)
			return "EDIT";
		else if (this == eGCT_EDITBUTTON)
			return "EDITBUTTON";
		else if (this == eGCT_EDITNUMERIC)
			return "EDITNUMERIC";
		else if (this == eGCT_COMBOEDIT)
			return "COMBOEDIT";
		else if (this == eGCT_COMBOLIST)
			return "COMBOLIST";
		else if (this == eGCT_DATETIME)
			return "DATETIME";
		else if (this == eGCT_PICTUREBUTTON)
			return "PICTUREBUTTON";
		else if (this == eGCT_DICTIONARY)
			return "DICTIONARY";
		else if (this == eGCT_CHECKLISTBOX)
			return "CHECKLISTBOX";
		else if(this==eGCT_PASSWORD)
			return "PASSWORD";
		else if(this == eGCT_MULTICOLUMNLABEL){
			return "MULTICOLUMNLABEL";
		}
		else if(this == eGCT_RIGHTMODULES){
			return "RIGHTMODULES";
		}
		else if(this ==eGCT_HYPERLINK){
			return "HYPERLINK";
		}
		else if(this == eGCT_PICTURE)
		{
			return "PICTURE";
		}
		else if(this == eGCT_TEMPLATE){
			return "TEMPLATE";
		}
		else if(this ==eGCT_MULTIDICTIONARY){
			return "MULTIDICTIONARY";
			}
		else
			throw new RuntimeException("未知控件类型:" + this.value);
	}

	/**
	 * Returns a Chinese display label. Unlike toString output, parse does not accept these labels,
	 * so a caption can't be used to read a kind back.
	 */
	public String toCaption() {
		if (this == eGCT_LABEL)
			return "标签";
		else if (this == eGCT_BUTTON)
			return "按钮";
		else if (this == eGCT_CHECKBOX)
			return "选择框";
		else if (this == eGCT_EDIT)
			return "文本框";
		else if (this == eGCT_EDITBUTTON)
			return "编辑按钮";
		else if (this == eGCT_EDITNUMERIC)
			return "数值框";
		else if (this == eGCT_COMBOEDIT)
			return "下拉编辑框";
		else if (this == eGCT_COMBOLIST)
			return "下拉列表";
		else if (this == eGCT_DATETIME)
			return "日期";
		else if (this == eGCT_PICTUREBUTTON)
			return "图形按钮";
		else if (this == eGCT_DICTIONARY)
			return "字典";
		else if (this == eGCT_CHECKLISTBOX)
			return "多选下拉框";
		else if(this==eGCT_PASSWORD)
			return "密码";
		else if(this ==eGCT_MULTICOLUMNLABEL){
			return "斜线表头";
		}
		else if(this == eGCT_RIGHTMODULES){
			return "功能树";
		}
		else if(this ==eGCT_HYPERLINK){
			return "超链接";
		}
		else if(this == eGCT_PICTURE)
		{
			return "图片";
		}
		else if(this ==eGCT_MULTIDICTIONARY){
			return "多层字典";
			}
		else
			throw new RuntimeException("未知控件类型:" + this.value);
	}

	/**
	 * 根据常量,获得枚举对象
	 * 
	 * @param etype
	 * @return
	 */
	public static EGridColType getObject(int etype) {
		// Maps a stored int code back to its shared instance, the inverse of the code each
		// constant was built with: 21 gives eGCT_PASSWORD, while 10, which no constant uses,
		// throws.
		switch (etype) {
		case eGCT_CONST_LABEL:
			return eGCT_LABEL;
		case eGCT_CONST_BUTTON:
			return eGCT_BUTTON;
		case eGCT_CONST_CHECKBOX:
			return eGCT_CHECKBOX;
		case eGCT_CONST_EDIT:
			return eGCT_EDIT;
		case eGCT_CONST_EDITBUTTON:// 带按钮编辑框
			return eGCT_EDITBUTTON;
		case eGCT_CONST_EDITNUMERIC:// 数值的单行编辑框
			return eGCT_EDITNUMERIC;
		case eGCT_CONST_COMBOEDIT:
			return eGCT_COMBOEDIT;
		case eGCT_CONST_COMBOLIST:// 不可编辑的多列表,专门为字典类型
			return eGCT_COMBOLIST;
		case eGCT_CONST_DATETIME:// 日期编辑框
			return eGCT_DATETIME;
		case eGCT_CONST_DICTIONARY:// 字典.和多列表相比，字典是可编辑文字的
			return eGCT_DICTIONARY;
		case eGCT_CONST_PICTUREBUTTON:// 图形按钮
			return eGCT_PICTUREBUTTON;
		case eGCT_CONST_CHECKLISTBOX:
			return eGCT_CHECKLISTBOX;
		case eGCT_CONST_MULTICOLUMNLABEL:
			return eGCT_MULTICOLUMNLABEL;
		case eGCT_CONST_PICTURE:
			return eGCT_PICTURE;
		case eGCT_CONST_PASSWORD:
			return eGCT_PASSWORD;
		case eGCT_CONST_HYPERLINK:
			return eGCT_HYPERLINK;
		case eGCT_CONST_RIGHTMODULES:
			return eGCT_RIGHTMODULES;
		case eGCT_CONST_TEMPLATE:
			return eGCT_TEMPLATE;
		case eGCT_CONST_MULTIDICTIONARY:
			return eGCT_MULTIDICTIONARY;
		default:
			throw new RuntimeException("未知控件类型:" + etype);
		}

	}

	

}
