/*
 * Holds one detail row of a plan: keys tying it to a bill and a source, item and auxiliary
 * identifiers, a time slice with begin and end dates, and a run of quantities held as BigDecimal.
 * Each field has its own getter and setter that store and return values unchanged, with no checks.
 * No quantity is ever derived from the others inside this class. Int fields start at 0, while
 * BigDecimal and enum fields start as null and stay null until set.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData;

import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.EItemType;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.EPlanEditStatus;

import java.math.BigDecimal;

/** 需求计划单（明细表） */
public class TPlanDetail {

	/**
	 * No check here ties nBillDtlID, nBillID and nRowNo together, so keeping a row consistent with
	 * its bill and its sibling rows is left to callers.
	 */
	private int nBillDtlID;
	private int nBillID;
	private int nSourceType;
	private int nSourceID;
	private int nRowNo;
	private int nStatus;
	/**
	 * nEditStatus and nItemAttrID hold EPlanEditStatus and EItemType constants rather than int
	 * codes, so on a fresh row they are null, not 0.
	 */
	private EPlanEditStatus nEditStatus;
	private int nItemID;
	private EItemType nItemAttrID;
	private String sBatchNo;
	/**
	 * The four auxiliary ids are independent ints that default to 0 and are not checked against
	 * one another.
	 */
	private int nAuxID1;
	private int nAuxID2;
	private int nAuxID3;
	private int nAuxID4;
	private int nItemLevel;
	/**
	 * The slice index and the begin and end dates are separate ints. Nothing here requires begin
	 * to be at most end, or derives the index from the dates, so a row can hold a date range that
	 * does not match its slice.
	 */
	private int nTimeSliceIndex;
	private int nDemandDateBegin;
	private int nDemandDateEnd;

	/**
	 * Every quantity starts as null, not zero, so arithmetic such as getCPlannedIn().add(x) throws
	 * NullPointerException on a row where that field was never set. BigDecimal.equals also
	 * compares scale, so 1.0 and 1.00 are unequal, while compareTo treats them as equal.
	 */
	private BigDecimal cInitialStock;
	private BigDecimal cRequirementMPS;
	private BigDecimal cRequirementMRP;
	private BigDecimal cRequirementFRC;
	/**
	 * The total and the MPS, MRP, FRC and ORD requirements are stored side by side. No setter
	 * updates the total when one of these changes, so a caller that needs them to agree must set
	 * the total again itself.
	 */
	private BigDecimal cRequirementAll;
	private BigDecimal cRequirement;
	private BigDecimal cArrivalOfGoods;
	/**
	 * setCArrivalOfGoods does not copy the previous value into this field, so a before-and-after
	 * comparison works only if callers save the old value first.
	 */
	private BigDecimal cArrivalOfGoodsOld;
	private BigDecimal cNetRequirement;
	/**
	 * The planned-in fields are not linked, so setting one leaves the others unchanged. The same
	 * holds for the two planned-out fields.
	 */
	private BigDecimal cPlannedInFix;
	private BigDecimal cPlannedInDyn;
	private BigDecimal cPlannedIn;
	private BigDecimal cPlannedInNew;
	private BigDecimal cPlannedOut;
	private BigDecimal cPlannedOutNew;
	private BigDecimal cTimeInAdvance;
	/**
	 * Stored as given and never recomputed here from initial stock, arrivals, planned amounts or
	 * requirements.
	 */
	private BigDecimal cEstimatedStock;
	/**
	 * nExecuteDate and nExecuteAdvise are ints while the amounts beside them are BigDecimal, so on
	 * a fresh row these two read 0 and the amounts read null.
	 */
	private int nExecuteDate;
	private BigDecimal cExecuteAmount;
	private int nExecuteAdvise;
	private BigDecimal cRealizeAmount;
	private BigDecimal cRequirementORD;

	public int getNBillDtlID() {
		return nBillDtlID;
	}

	public void setNBillDtlID(int nBillDtlID) {
		this.nBillDtlID = nBillDtlID;
	}

	public int getNBillID() {
		return nBillID;
	}

	public void setNBillID(int nBillID) {
		this.nBillID = nBillID;
	}

	public int getNSourceType() {
		return nSourceType;
	}

	public void setNSourceType(int nSourceType) {
		this.nSourceType = nSourceType;
	}

	public int getNSourceID() {
		return nSourceID;
	}

	public void setNSourceID(int nSourceID) {
		this.nSourceID = nSourceID;
	}

	public int getNRowNo() {
		return nRowNo;
	}

	public void setNRowNo(int nRowNo) {
		this.nRowNo = nRowNo;
	}

	public int getNStatus() {
		return nStatus;
	}

	public void setNStatus(int nStatus) {
		this.nStatus = nStatus;
	}

	public EPlanEditStatus getNEditStatus() {
		return nEditStatus;
	}

	public void setNEditStatus(EPlanEditStatus nEditStatus) {
		this.nEditStatus = nEditStatus;
	}

	public int getNItemID() {
		return nItemID;
	}

	public void setNItemID(int nItemID) {
		this.nItemID = nItemID;
	}

	public EItemType getNItemAttrID() {
		return nItemAttrID;
	}

	public void setNItemAttrID(EItemType nItemAttrID) {
		this.nItemAttrID = nItemAttrID;
	}

	public String getSBatchNo() {
		return sBatchNo;
	}

	public void setSBatchNo(String sBatchNo) {
		this.sBatchNo = sBatchNo;
	}

	public int getNAuxID1() {
		return nAuxID1;
	}

	public void setNAuxID1(int nAuxID1) {
		this.nAuxID1 = nAuxID1;
	}

	public int getNAuxID2() {
		return nAuxID2;
	}

	public void setNAuxID2(int nAuxID2) {
		this.nAuxID2 = nAuxID2;
	}

	public int getNAuxID3() {
		return nAuxID3;
	}

	public void setNAuxID3(int nAuxID3) {
		this.nAuxID3 = nAuxID3;
	}

	public int getNAuxID4() {
		return nAuxID4;
	}

	public void setNAuxID4(int nAuxID4) {
		this.nAuxID4 = nAuxID4;
	}

	public int getNItemLevel() {
		return nItemLevel;
	}

	public void setNItemLevel(int nItemLevel) {
		this.nItemLevel = nItemLevel;
	}

	public int getNTimeSliceIndex() {
		return nTimeSliceIndex;
	}

	public void setNTimeSliceIndex(int nTimeSliceIndex) {
		this.nTimeSliceIndex = nTimeSliceIndex;
	}

	public int getNDemandDateBegin() {
		return nDemandDateBegin;
	}

	public void setNDemandDateBegin(int nDemandDateBegin) {
		this.nDemandDateBegin = nDemandDateBegin;
	}

	public int getNDemandDateEnd() {
		return nDemandDateEnd;
	}

	public void setNDemandDateEnd(int nDemandDateEnd) {
		this.nDemandDateEnd = nDemandDateEnd;
	}

	public BigDecimal getCInitialStock() {
		return cInitialStock;
	}

	public void setCInitialStock(BigDecimal cInitialStock) {
		this.cInitialStock = cInitialStock;
	}

	public BigDecimal getCRequirementMPS() {
		return cRequirementMPS;
	}

	public void setCRequirementMPS(BigDecimal cRequirementMPS) {
		this.cRequirementMPS = cRequirementMPS;
	}

	public BigDecimal getCRequirementMRP() {
		return cRequirementMRP;
	}

	public void setCRequirementMRP(BigDecimal cRequirementMRP) {
		this.cRequirementMRP = cRequirementMRP;
	}

	public BigDecimal getCRequirementFRC() {
		return cRequirementFRC;
	}

	public void setCRequirementFRC(BigDecimal cRequirementFRC) {
		this.cRequirementFRC = cRequirementFRC;
	}

	public BigDecimal getCRequirementAll() {
		return cRequirementAll;
	}

	public void setCRequirementAll(BigDecimal cRequirementAll) {
		this.cRequirementAll = cRequirementAll;
	}

	public BigDecimal getCRequirement() {
		return cRequirement;
	}

	public void setCRequirement(BigDecimal cRequirement) {
		this.cRequirement = cRequirement;
	}

	public BigDecimal getCArrivalOfGoods() {
		return cArrivalOfGoods;
	}

	public void setCArrivalOfGoods(BigDecimal cArrivalOfGoods) {
		this.cArrivalOfGoods = cArrivalOfGoods;
	}

	public BigDecimal getCArrivalOfGoodsOld() {
		return cArrivalOfGoodsOld;
	}

	public void setCArrivalOfGoodsOld(BigDecimal cArrivalOfGoodsOld) {
		this.cArrivalOfGoodsOld = cArrivalOfGoodsOld;
	}

	public BigDecimal getCNetRequirement() {
		return cNetRequirement;
	}

	public void setCNetRequirement(BigDecimal cNetRequirement) {
		this.cNetRequirement = cNetRequirement;
	}

	public BigDecimal getCPlannedInFix() {
		return cPlannedInFix;
	}

	public void setCPlannedInFix(BigDecimal cPlannedInFix) {
		this.cPlannedInFix = cPlannedInFix;
	}

	public BigDecimal getCPlannedInDyn() {
		return cPlannedInDyn;
	}

	public void setCPlannedInDyn(BigDecimal cPlannedInDyn) {
		this.cPlannedInDyn = cPlannedInDyn;
	}

	public BigDecimal getCPlannedIn() {
		return cPlannedIn;
	}

	public void setCPlannedIn(BigDecimal cPlannedIn) {
		this.cPlannedIn = cPlannedIn;
	}

	public BigDecimal getCPlannedInNew() {
		return cPlannedInNew;
	}

	public void setCPlannedInNew(BigDecimal cPlannedInNew) {
		this.cPlannedInNew = cPlannedInNew;
	}

	public BigDecimal getCPlannedOut() {
		return cPlannedOut;
	}

	public void setCPlannedOut(BigDecimal cPlannedOut) {
		this.cPlannedOut = cPlannedOut;
	}

	public BigDecimal getCPlannedOutNew() {
		return cPlannedOutNew;
	}

	public void setCPlannedOutNew(BigDecimal cPlannedOutNew) {
		this.cPlannedOutNew = cPlannedOutNew;
	}

	public BigDecimal getCTimeInAdvance() {
		return cTimeInAdvance;
	}

	public void setCTimeInAdvance(BigDecimal cTimeInAdvance) {
		this.cTimeInAdvance = cTimeInAdvance;
	}

	public BigDecimal getCEstimatedStock() {
		return cEstimatedStock;
	}

	public void setCEstimatedStock(BigDecimal cEstimatedStock) {
		this.cEstimatedStock = cEstimatedStock;
	}

	public int getNExecuteDate() {
		return nExecuteDate;
	}

	public void setNExecuteDate(int nExecuteDate) {
		this.nExecuteDate = nExecuteDate;
	}

	public BigDecimal getCExecuteAmount() {
		return cExecuteAmount;
	}

	/**
	 * Stores the reference passed in. Because BigDecimal is immutable, sharing it with the caller
	 * cannot change the stored amount later.
	 */
	public void setCExecuteAmount(BigDecimal cExecuteAmount) {
		this.cExecuteAmount = cExecuteAmount;
	}

	public int getNExecuteAdvise() {
		return nExecuteAdvise;
	}

	public void setNExecuteAdvise(int nExecuteAdvise) {
		this.nExecuteAdvise = nExecuteAdvise;
	}

	public BigDecimal getCRealizeAmount() {
		return cRealizeAmount;
	}

	public void setCRealizeAmount(BigDecimal cRealizeAmount) {
		this.cRealizeAmount = cRealizeAmount;
	}

	public BigDecimal getCRequirementORD() {
		return cRequirementORD;
	}

	public void setCRequirementORD(BigDecimal cRequirementORD) {
		this.cRequirementORD = cRequirementORD;
	}

}
