/*
 * Defines the fixed set of bill field types as single instances, each holding an int code in the
 * inherited value field, and converts between instance, English name, display caption and code.
 * parse and toString are inverses for every named type, and getObject maps a stored code back to
 * its instance. The is* predicates sort types by how they are stored, so isSameDBType can compare
 * two fields. All branches compare by reference, so only the static instances declared at the
 * bottom match any of them.
 */
package com.vellelia.myerp.common;

/**
 * Both constructors are private, so the static fields below are the only instances this class
 * creates; callers reach a type by code through getObject or by name through parse.
 */
public class EBillFieldType extends AbstractEnum{
	private static final long serialVersionUID = 1L;
	/**
	 * Code 0 is declared here rather than beside its instance; getObject maps it to ebftUnknown,
	 * but neither parse nor toString has a name for it.
	 */
	public static final int ebftConstUnknown = 0;
	private EBillFieldType() {
	}
	
	/**
	 * Writes the code straight into the inherited value field, whereas the sibling enums pass it
	 * to set.
	 */
	private EBillFieldType(int v) {
		super.value = v;
	}

	/**
	 * Returns the English name that parse accepts, so parse(t.toString()) gives back t for every
	 * named type; ebftUnknown reaches the final else and throws.
	 */
	@Override
	public String toString() {
		if(this == ebftItemID) {
			return "ItemID";
		}
		else if(this == ebftItemProp) {
			return "ItemProp";
		}
		else if(this == ebftMtlExProp) {
			return "MtlExProp";
		}
		else if(this == ebftPrice) {
			return "Price";
		}
		else if(this == ebftAmount) {
			return "Amount";
		}
		else if(this == ebftMoney) {
			return "Money";
		}
		else if(this == ebftVarchar) {
			return "Varchar";
		}
		else if(this == ebftInt) {
			return "Int";
		}
		else if(this == ebftDecimal) {
			return "Decimal";
		}
		else if(this == ebftDate) {
			return "Date";
		}
		else if(this == ebftTimeStamp) {
			return "TimeStamp";
		}
		else if(this == ebftBool) {
			return "Bool";
		}
		else if(this == ebftStatus) {
			return "Status";
		}
		else if(this == ebftAttachment) {
			return "Attachment";
		}
		else if(this == ebftBillType) {
			return "BillType";
		}
		else if(this == ebftSelect) {
			return "Select";
		}
		else if(this == ebftRowNo) {
			return "RowNo";
		}
		else if(this == ebftMultiItemID) {
			return "MultiItemID";
		}
		else if(this == ebftGTree) {
			return "GridTree";
		}		
		else if(this == ebftBillID) {
			return "BillID";
		}
		else if(this == ebftBillDtlID) {
			return "BillDtlID";
		}
		else if(this == ebftMultiColumn) {
			return "MultiColumn";
		}
		else if(this == ebftDynamicItemID) {
			return "DynamicItemID";
		}
		else if(this == ebftImage) {
			return "Image";
		}
		else if(this== ebftCluster){
			return "Cluster";
		}
		else if(this == ebftDateInt) {
			return "DateInt";
		}
		else if(this == ebftClob) {
			return "Clob";
		}
		else {
			throw new RuntimeException("未知类型");
		}
	}
	
	/**
	 * Gives the Chinese display caption; this class has no method that parses captions back, and
	 * ebftUnknown throws here as well.
	 */
	public String toCaption() {
		if(this == ebftItemID) {
			return "字典项";
		}
		else if(this == ebftItemProp) {
			return "字典属性";
		}
		else if(this == ebftMtlExProp) {
			return "多选字典属性";
		}
		else if(this == ebftPrice) {
			return "价格";
		}
		else if(this == ebftAmount) {
			return "总计";
		}
		else if(this == ebftMoney) {
			return "金额";
		}
		else if(this == ebftVarchar) {
			return "字符串";
		}
		else if(this == ebftInt) {
			return "整型";
		}
		else if(this == ebftDecimal) {
			return "数字";
		}
		else if(this == ebftDate) {
			return "日期";
		}
		else if(this == ebftTimeStamp) {
			return "时间戳";
		}
		else if(this == ebftBool) {
			return "布尔";
		}
		else if(this == ebftStatus) {
			return "状态";
		}
		else if(this == ebftAttachment) {
			return "附件";
		}
		else if(this == ebftBillType) {
			return "表单类型";
		}
		else if(this == ebftSelect) {
			return "选择";
		}
		else if(this == ebftRowNo) {
			return "序号";
		}
		else if(this == ebftMultiItemID) {
			return "多选字典项";
		}
		else if(this == ebftGTree) {
			return "表格树";
		}		
		else if(this == ebftBillID) {
			return "单据标识";
		}
		else if(this == ebftBillDtlID) {
			return "明细标识";
		}
		else if(this == ebftMultiColumn) {
			return "斜线表头";
		}
		else if(this == ebftDynamicItemID) {
			return "动态字典项";
		}
		else if(this == ebftImage) {
			return "图片数据";
		}
		else if(this== ebftCluster){
			return "Cluster";
		}
		else if(this == ebftDateInt) {
			return "数值日期";
		}
		else if(this == ebftClob) {
			return "复杂文本";
		}
		else {
			throw new RuntimeException("未知类型");
		}
	}
	
	/**
	 * Matches English names regardless of case, so "itemid" and "ITEMID" both give ebftItemID. A
	 * null v throws NullPointerException on the first comparison. Any other text, including
	 * "Unknown", throws RuntimeException with the text appended.
	 */
	public static EBillFieldType parse(String v) {
		if(v.equalsIgnoreCase("ItemID")) {
			return ebftItemID;
		}
		else if(v.equalsIgnoreCase("ItemProp")) {
			return ebftItemProp;
		}
		else if(v.equalsIgnoreCase("MtlExProp")) {
			return ebftMtlExProp;
		}
		else if(v.equalsIgnoreCase("Price")) {
			return ebftPrice;
		}
		else if(v.equalsIgnoreCase("Amount")) {
			return ebftAmount;
		}
		else if(v.equalsIgnoreCase("Money")) {
			return ebftMoney;
		}
		else if(v.equalsIgnoreCase("Varchar")) {
			return ebftVarchar;
		}
		else if(v.equalsIgnoreCase("Int")) {
			return ebftInt;
		}
		else if(v.equalsIgnoreCase("Decimal")) {
			return ebftDecimal;
		}
		else if(v.equalsIgnoreCase("Date")) {
			return ebftDate;
		}
		else if(v.equalsIgnoreCase("TimeStamp")) {
			return ebftTimeStamp;
		}
		else if(v.equalsIgnoreCase("Bool")) {
			return ebftBool;
		}
		else if(v.equalsIgnoreCase("Status")) {
			return ebftStatus;
		}
		else if(v.equalsIgnoreCase("Attachment")) {
			return ebftAttachment;
		}
		else if(v.equalsIgnoreCase("BillType")) {
			return ebftBillType;
		}
		else if(v.equalsIgnoreCase("Select")) {
			return ebftSelect;
		}
		else if(v.equalsIgnoreCase("RowNo")) {
			return ebftRowNo;
		}	
		else if(v.equalsIgnoreCase("MultiItemID")) {
			return ebftMultiItemID;
		}	
		else if(v.equalsIgnoreCase("GridTree")) {
			return ebftGTree;
		}	
		else if(v.equalsIgnoreCase("BillID")) {
			return ebftBillID;
		}	
		else if(v.equalsIgnoreCase("BillDtlID")) {
			return ebftBillDtlID;
		}	
		else if(v.equalsIgnoreCase("MultiColumn")) {
			return ebftMultiColumn;
		}	
		else if(v.equalsIgnoreCase("DynamicItemID")) {
			return ebftDynamicItemID;
		}		
		else if(v.equalsIgnoreCase("Image")) {
			return ebftImage;
		}	
		else if(v.equalsIgnoreCase("Cluster")){
			return ebftCluster;
		}
		else if(v.equalsIgnoreCase("DateInt")) {
			return ebftDateInt;
		}
		else if(v.equalsIgnoreCase("Clob")) {
			return ebftClob;
		}
		else {
			throw new RuntimeException("未知类型" + v);
		}
	}
	
	/**
	 * True for the six types whose values are numbers; ebftCluster is counted here and also in
	 * isInt, while Date, DateInt and TimeStamp are not.
	 */
	public boolean isNumericType() {
		return this == ebftInt || this == ebftPrice 
				|| this == ebftDecimal 
				|| this == ebftAmount 
				|| this == ebftMoney 
				|| this == ebftCluster;
	}
	
	/**
	 * The twelve int-stored types; membership here is what lets two different types pass the int
	 * test in isSameDBType.
	 */
	public boolean isInt(){
		return this == ebftItemID || this == ebftCluster 
				|| this == ebftInt
				|| this == ebftBillID
				|| this == ebftBillDtlID
				|| this == ebftBillType
				|| this == ebftRowNo
				|| this == ebftStatus
				|| this == ebftSelect
				|| this == ebftDynamicItemID
				|| this == ebftDateInt
				|| this == ebftBool;
	}
	
	/**
	 * The four decimal types; Int and Cluster are numeric by isNumericType but are not counted
	 * here.
	 */
	public boolean isDecimal(){
		 return this == ebftPrice 
				|| this == ebftDecimal 
				|| this == ebftAmount 
				|| this == ebftMoney;
	}
	
	/**
	 * The four string-stored types; ebftClob is not among them.
	 */
	public boolean isString(){
		return this == ebftVarchar 
				|| this == ebftMultiItemID 
				|| this == ebftItemProp
				|| this == ebftMtlExProp ;
	}
	
	//判断两类型在DB存储上是否一致(具体类型可以不一致)
	public boolean isSameDBType(EBillFieldType type) {
		// The equality test comes first because types outside all three groups (Date, TimeStamp,
		// Attachment, GTree, MultiColumn, Image, Clob, Unknown) can only match themselves here.
		if (this.equals(type)) {
			return true;
		}
		// Example: ebftBillID and ebftRowNo are both in isInt, so they match here. ebftInt with
		// ebftPrice fails this test because Price is not int. It fails the next test because Int
		// is not decimal, so it ends as false.
		if (this.isInt() && type.isInt()) {
			return true;
		}
		if (this.isDecimal() && type.isDecimal()) {
			return true;
		}
		if (this.isString() && type.isString()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Maps a stored code back to its instance; codes with no constant, such as 3, 8, 9, negatives
	 * or anything above 30, throw RuntimeException with the code appended.
	 */
	public static EBillFieldType getObject(int v) {
		switch(v) {
		case ebftConstUnknown :
			return ebftUnknown;
		case ebftConstItemID :
			return ebftItemID;
		case ebftConstItemProp :
			return ebftItemProp;
		case ebftConstMtlExProp :
			return ebftMtlExProp;
		case ebftConstPrice :
			return ebftPrice;
		case ebftConstAmount :
			return ebftAmount;
		case ebftConstMoney :
			return ebftMoney;
		case ebftConstVarchar :
			return ebftVarchar;
		case ebftConstInt :
			return ebftInt;
		case ebftConstDecimal :
			return ebftDecimal;
		case ebftConstDate :
			return ebftDate;
		case ebftConstDateInt :
			return ebftDateInt;
		case ebftConstTimeStamp :
			return ebftTimeStamp;
		case ebftConstBool :
			return ebftBool;
		case ebftConstStatus :
			return ebftStatus;
		case ebftConstAttachment :
			return ebftAttachment;
		case ebftConstBillType :
			return ebftBillType;
		case ebftConstSelect :
			return ebftSelect;
		case ebftConstRowNo :
			return ebftRowNo;
		case ebftConstMultiItemID :
			return ebftMultiItemID;
		case ebftConstGTree:
			return ebftGTree;
		case ebftConstBillID:
			return ebftBillID;
		case ebftConstBillDtlID:
			return ebftBillDtlID;
		case ebftConstMultiColumn:
			return ebftMultiColumn;
		case ebftConstDynamicItemID:
			return ebftDynamicItemID;
		case ebftConstImage:
			return ebftImage;
		case ebftConstClob:
			return ebftClob;
		case ebftConstCluster:
			return ebftCluster;
		default:
			throw new RuntimeException("未知类型" + v);
		}
	}
		
	/**
	 * The int codes are compile-time constants, so the case labels in getObject can use them even
	 * though they are declared below the method.
	 */
	public static final EBillFieldType  ebftUnknown = new EBillFieldType(ebftConstUnknown);
	public static final int ebftConstItemID = 1;
	public static final EBillFieldType  ebftItemID = new EBillFieldType(ebftConstItemID);
	public static final int ebftConstItemProp = 2;
	public static final EBillFieldType  ebftItemProp = new EBillFieldType(ebftConstItemProp);
	public static final int ebftConstMtlExProp = 4;
	public static final EBillFieldType  ebftMtlExProp = new EBillFieldType(ebftConstMtlExProp);
	public static final int ebftConstPrice = 5;
	public static final EBillFieldType  ebftPrice = new EBillFieldType(ebftConstPrice);
	public static final int ebftConstAmount = 6;
	public static final EBillFieldType  ebftAmount = new EBillFieldType(ebftConstAmount);
	public static final int ebftConstMoney = 7;
	public static final EBillFieldType  ebftMoney = new EBillFieldType(ebftConstMoney);
	public static final int ebftConstVarchar = 10;
	public static final EBillFieldType  ebftVarchar = new EBillFieldType(ebftConstVarchar);
	public static final int ebftConstInt = 11;
	public static final EBillFieldType  ebftInt = new EBillFieldType(ebftConstInt);
	public static final int ebftConstDecimal = 12;
	public static final EBillFieldType  ebftDecimal = new EBillFieldType(ebftConstDecimal);
	public static final int ebftConstDate = 13;
	public static final EBillFieldType  ebftDate = new EBillFieldType(ebftConstDate);
	public static final int ebftConstTimeStamp = 14;
	public static final EBillFieldType  ebftTimeStamp = new EBillFieldType(ebftConstTimeStamp);
	public static final int ebftConstBool = 15;
	public static final EBillFieldType  ebftBool = new EBillFieldType(ebftConstBool);
	public static final int ebftConstStatus = 16;
	public static final EBillFieldType  ebftStatus = new EBillFieldType(ebftConstStatus);
	public static final int ebftConstAttachment = 17;
	public static final EBillFieldType  ebftAttachment = new EBillFieldType(ebftConstAttachment);
	public static final int ebftConstBillType = 18;
	public static final EBillFieldType  ebftBillType = new EBillFieldType(ebftConstBillType);
	public static final int ebftConstSelect = 19;
	public static final EBillFieldType  ebftSelect = new EBillFieldType(ebftConstSelect);
	public static final int ebftConstRowNo = 20;
	public static final EBillFieldType  ebftRowNo = new EBillFieldType(ebftConstRowNo);
	public static final int ebftConstMultiItemID = 21;
	public static final EBillFieldType  ebftMultiItemID = new EBillFieldType(ebftConstMultiItemID);
	public static final int ebftConstGTree = 22;
	public static final EBillFieldType  ebftGTree = new EBillFieldType(ebftConstGTree);
	public static final int ebftConstBillID = 23;
	public static final EBillFieldType  ebftBillID = new EBillFieldType(ebftConstBillID);
	public static final int ebftConstBillDtlID = 24;
	public static final EBillFieldType  ebftBillDtlID = new EBillFieldType(ebftConstBillDtlID);
	public static final int ebftConstMultiColumn = 25;
	public static final EBillFieldType  ebftMultiColumn = new EBillFieldType(ebftConstMultiColumn);
	public static final int ebftConstDynamicItemID = 26;
	public static final EBillFieldType  ebftDynamicItemID = new EBillFieldType(ebftConstDynamicItemID);
	public static final int ebftConstImage = 27;
	public static final EBillFieldType  ebftImage = new EBillFieldType(ebftConstImage);
	public static final int ebftConstClob = 28; //复杂文本类型
	public static final EBillFieldType  ebftClob = new EBillFieldType(ebftConstClob);
	/**
	 * Codes are stored values, so an existing code must keep its number. A new type needs a fresh
	 * code plus a branch in toString, toCaption, parse and getObject, or those methods throw for
	 * it.
	 */
	public static final int ebftConstCluster = 29;
	public static final EBillFieldType  ebftCluster = new EBillFieldType(ebftConstCluster);
	public static final int ebftConstDateInt = 30;
	public static final EBillFieldType  ebftDateInt = new EBillFieldType(ebftConstDateInt);
}
