/*
 * Holds the header of one plan bill as a mutable bean with one getter and setter per field and no
 * logic. It carries identifiers, codes, times kept as strings, a numeric status, an operations
 * string, an EPlanEditStatus edit state, notes, a storage code, a time-slice range and validity
 * and expiry values. Setters store values exactly as given, with no range, null or format checks.
 * Ints start at 0 and strings and the enum start at null until set.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData;

import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.EPlanEditStatus;

public class TPlanHead
{
	private int nBillID;
	private int nCorpID;
	private int nBillType;
	private int nSubType;
	private int nSourceType;
	private int nSourceID;
	private String sInnerCode;
	private String sOuterCode;
	private int nBillDeptID;
	private int nBillUserID;
	private int nBillPeriod;
	/**
	 * This time and sCreateTime, sUpdateTime and sAuditTime are plain strings. No format is parsed
	 * or enforced here, so callers own the format and any ordering between them.
	 */
	private String sBillTime;
	private int nCreateByID;
	private String sCreateTime;
	private int nUpdateByID;
	private String sUpdateTime;
	private int nAuditByID;
	private String sAuditTime;
	private int nStatus;
	/**
	 * Stored unparsed, and nothing here ties it to nStatus, so callers must keep the two
	 * consistent when either changes.
	 */
	private String sStatusOpt;
	/**
	 * Unlike the int status, this is an enum reference, so it reads null until setNEditStatus is
	 * called. Code that switches on it must handle that case.
	 */
	private EPlanEditStatus nEditStatus;
	private String sNotes;
	private String sForeignNotes;
	public String getSForeignNotes() {
		return sForeignNotes;
	}

	public void setSForeignNotes(String sForeignNotes) {
		this.sForeignNotes = sForeignNotes;
	}

	private String sStorage;
	/**
	 * Begin and end of a time slice as plain ints; nothing here checks that begin does not exceed
	 * end.
	 */
	private int nTimeSliceBegin;
	private int nTimeSliceEnd;
	/**
	 * Validity and expiry are bare ints whose encoding and ordering are not checked here.
	 */
	private int nDateValidity;
	private int nDateExpiry;
	
	///计划抬头ID
	
	public int getNBillID()
	{
		return nBillID;
	}
	public void setNBillID(int nBillId)
	{
		// The parameter differs from the field only in case, so the bare name targets the field.
		// Renaming the parameter to match would need this. to avoid a self-assignment.
		nBillID = nBillId;
	}
	
	///法人实体代码
	public int getNCorpID()
	{
		return nCorpID;
	}
	public void setNCorpID(int nCorpId)
	{
		nCorpID = nCorpId;
	}
	
	///单据类型

	public int getNBillType()
	{
		return nBillType;
	}
	public void setNBillType(int nBillType)
	{
		this.nBillType = nBillType;
	}
	
	///单据子类型

	public int getNSubType()
	{
		return nSubType;
	}
	public void setNSubType(int nSubType)
	{
		this.nSubType = nSubType;
	}
	
	///单据来源类型
	public int getNSourceType()
	{
		return nSourceType;
	}
	public void setNSourceType(int nSourceType)
	{
		this.nSourceType = nSourceType;
	}
	
	///单据来源单ID
	public int getNSourceID()
	{
		return nSourceID;
	}
	public void setNSourceID(int nSourceId)
	{
		nSourceID = nSourceId;
	}
	
	///单据号
	public String getSInnerCode()
	{
		return sInnerCode;
	}
	public void setSInnerCode(String sInnerCode)
	{
		this.sInnerCode = sInnerCode;
	}
	
	///外部单据号
	public String getSOuterCode()
	{
		return sOuterCode;
	}
	public void setSOuterCode(String sOuterCode)
	{
		this.sOuterCode = sOuterCode;
	}
	
	///制单部门
	public int getNBillDeptID()
	{
		return nBillDeptID;
	}
	public void setNBillDeptID(int nBillDeptId)
	{
		nBillDeptID = nBillDeptId;
	}
	
	///制单员
	public int getNBillUserID()
	{
		return nBillUserID;
	}
	public void setNBillUserID(int nBillUserId)
	{
		nBillUserID = nBillUserId;
	}
	
	///单据时段
	public int getNBillPeriod()
	{
		return nBillPeriod;
	}
	public void setNBillPeriod(int nBillPeriod)
	{
		this.nBillPeriod = nBillPeriod;
	}
	
	///制单时间
	public String getSBillTime()
	{
		return sBillTime;
	}
	public void setSBillTime(String sBillTime)
	{
		this.sBillTime = sBillTime;
	}
	
	///创建员
	public int getNCreateByID()
	{
		return nCreateByID;
	}
	public void setNCreateByID(int nCreateById)
	{
		nCreateByID = nCreateById;
	}
	
	///创建时间
	public String getSCreateTime()
	{
		return sCreateTime;
	}
	public void setSCreateTime(String sCreateTime)
	{
		this.sCreateTime = sCreateTime;
	}
	
	///修改员
	public int getNUpdateByID()
	{
		return nUpdateByID;
	}
	public void setNUpdateByID(int nUpdateById)
	{
		nUpdateByID = nUpdateById;
	}
	
	///修改时间
	public String getSUpdateTime()
	{
		return sUpdateTime;
	}
	public void setSUpdateTime(String sUpdateTime)
	{
		this.sUpdateTime = sUpdateTime;
	}
	
	///审核员
	public int getNAuditByID()
	{
		return nAuditByID;
	}
	public void setNAuditByID(int nAuditById)
	{
		nAuditByID = nAuditById;
	}
	
	///审核时间
	public String getSAuditTime()
	{
		return sAuditTime;
	}
	public void setSAuditTime(String sAuditTime)
	{
		this.sAuditTime = sAuditTime;
	}
	
	///单据状态
	public int getNStatus()
	{
		return nStatus;
	}
	public void setNStatus(int nStatus)
	{
		this.nStatus = nStatus;
	}	
	
	///可执行操作
	public String getSStatusOpt()
	{
		return sStatusOpt;
	}
	public void setSStatusOpt(String sStatusOpt)
	{
		this.sStatusOpt = sStatusOpt;
	}
	///编辑状态：参见EPlanEditStatus
	public EPlanEditStatus getNEditStatus()
	{
		return nEditStatus;
	}
	public void setNEditStatus(EPlanEditStatus nEditStatus)
	{
		this.nEditStatus = nEditStatus;
	}
	
	///备注
	public String getSNotes()
	{
		return sNotes;
	}
	public void setSNotes(String sNotes)
	{
		this.sNotes = sNotes;
	}
		
	///仓库代码
	public String getSStorage()
	{
		return sStorage;
	}
	public void setSStorage(String sStorage)
	{
		this.sStorage = sStorage;
	}


	public int getNTimeSliceBegin() {
		return nTimeSliceBegin;
	}


	public void setNTimeSliceBegin(int nTimeSliceBegin) {
		this.nTimeSliceBegin = nTimeSliceBegin;
	}


	public int getNTimeSliceEnd() {
		return nTimeSliceEnd;
	}


	public void setNTimeSliceEnd(int nTimeSliceEnd) {
		this.nTimeSliceEnd = nTimeSliceEnd;
	}


	public int getNDateValidity() {
		return nDateValidity;
	}


	public void setNDateValidity(int nDateValidity) {
		this.nDateValidity = nDateValidity;
	}


	public int getNDateExpiry() {
		return nDateExpiry;
	}


	public void setNDateExpiry(int nDateExpiry) {
		this.nDateExpiry = nDateExpiry;
	}

}
