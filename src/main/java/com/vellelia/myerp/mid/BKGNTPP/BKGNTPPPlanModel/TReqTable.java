/*
 * Holds one requirement row: an item ID, a level, a batch number, three auxiliary IDs and an array
 * of BigDecimal values, each behind a plain getter and setter.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel;

import java.math.BigDecimal;

public class TReqTable {
	   private int nItemID;
	   private int nLevel;
	   
	   private String sBatchNo;
	   private int nAuxID1;
	   private int nAuxID2;
	   private int nAuxID3;
	   
	   /**
	    * setCValues keeps the array reference it is given and getCValues returns that same array,
	    * so element changes made by any holder are seen by all of them; the field stays null until
	    * it is set.
	    */
	   private BigDecimal[] cValues;

	public int getNItemID() {
		return nItemID;
	}

	public void setNItemID(int nItemID) {
		this.nItemID = nItemID;
	}

	public int getNLevel() {
		return nLevel;
	}

	public void setNLevel(int nLevel) {
		this.nLevel = nLevel;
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

	public BigDecimal[] getCValues() {
		return cValues;
	}

	public void setCValues(BigDecimal[] cValues) {
		this.cValues = cValues;
	}

   
   
}
