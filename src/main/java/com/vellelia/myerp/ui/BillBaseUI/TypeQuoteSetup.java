/*
 * Holds one reference template setup between a source bill and a target bill as plain get/set
 * pairs, with no validation and no logic linking the fields. The source side keeps its bill type
 * ID as a String, while the target side keeps it as an int. The field key arrays are stored and
 * returned by reference, so they are shared with whatever code passed them in.
 */
package com.vellelia.myerp.ui.BillBaseUI;

/**
 * 引用模版结构
 */
public class TypeQuoteSetup {
	private int BillKey = 0;
	private int QuoteID = 0;
	/**
	 * String fields start as "" rather than null, but the setters accept null, so a caller can
	 * still make a getter return null.
	 */
	private String SourceKey = "";
	private String SubOptKeys = "";
	private String Conditions = "";
	private int QuoteStatus = 0;
	private String QuoteDes = "";
	/**
	 * Count is set on its own; nothing here keeps it equal to the length of SrcFieldKey or
	 * TgtFieldKey.
	 */
	private int Count = 0;
	/**
	 * Both key arrays start as null rather than empty, so callers must handle null before reading
	 * a length or an element.
	 */
	private String[] SrcFieldKey = null;
	private String[] TgtFieldKey = null;
	// 引用方
	private String SrcBillTypeID = "";
	private String SrcShowKey = "";
	// 被引用方
	private int TgtBillTypeID = 0;
	private String TgtShowKey = "";

	public TypeQuoteSetup() {
	}

	// BillKey
	public void setBillKey(int sBillKey) {
		this.BillKey = sBillKey;
	}

	public int getBillKey() {
		return this.BillKey;
	}

	// QuoteID
	public void setQuoteID(int sQuoteID) {
		this.QuoteID = sQuoteID;
	}

	public int getQuoteID() {
		return this.QuoteID;
	}

	// SourceKey
	public void setSourceKey(String sSourceKey) {
		this.SourceKey = sSourceKey;
	}

	public String getSourceKey() {
		return this.SourceKey;
	}

	// SubOptKeys
	public void setSubOptKeys(String sSubOptKeys) {
		this.SubOptKeys = sSubOptKeys;
	}

	public String getSubOptKeys() {
		return this.SubOptKeys;
	}

	// Conditions
	public void setConditions(String sConditions) {
		this.Conditions = sConditions;
	}

	public String getConditions() {
		return this.Conditions;
	}

	// QuoteStatus
	public void setQuoteStatus(int sQuoteStatus) {
		this.QuoteStatus = sQuoteStatus;
	}

	public int getQuoteStatus() {
		return this.QuoteStatus;
	}

	// QuoteDes
	public void setQuoteDes(String sQuoteDes) {
		this.QuoteDes = sQuoteDes;
	}

	public String getQuoteDes() {
		return this.QuoteDes;
	}

	// Count
	public void setCount(int iCount) {
		this.Count = iCount;
	}

	public int getCount() {
		return this.Count;
	}

	// SrcFieldKey
	public void setSrcFieldKey(String[] sSrcFieldKey) {
		// Stores the caller's array itself, so later changes to that array show through
		// getSrcFieldKey; setTgtFieldKey behaves the same way.
		this.SrcFieldKey = sSrcFieldKey;
	}

	public String[] getSrcFieldKey() {
		return this.SrcFieldKey;
	}

	// TgtFieldKey
	public void setTgtFieldKey(String[] sTgtFieldKey) {
		this.TgtFieldKey = sTgtFieldKey;
	}

	public String[] getTgtFieldKey() {
		return this.TgtFieldKey;
	}

	// SrcBillTypeID
	public void setSrcBillTypeID(String sSrcBillTypeID) {
		this.SrcBillTypeID = sSrcBillTypeID;
	}

	public String getSrcBillTypeID() {
		return this.SrcBillTypeID;
	}

	// SrcShowKey
	public void setSrcShowKey(String sSrcShowKey) {
		this.SrcShowKey = sSrcShowKey;
	}

	public String getSrcShowKey() {
		return this.SrcShowKey;
	}

	// TgtBillTypeID
	public void setTgtBillTypeID(int sTgtBillTypeID) {
		this.TgtBillTypeID = sTgtBillTypeID;
	}

	public int getTgtBillTypeID() {
		return this.TgtBillTypeID;
	}

	// TgtShowKey
	public void setTgtShowKey(String sTgtShowKey) {
		this.TgtShowKey = sTgtShowKey;
	}

	public String getTgtShowKey() {
		return this.TgtShowKey;
	}
}
