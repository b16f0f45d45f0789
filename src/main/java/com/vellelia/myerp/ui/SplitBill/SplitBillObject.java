/*
 * Holds the settings for one bill split: the split field key, the fields not to copy, a filter,
 * the proposal number, the split parameter text and the negative-difference mode. The constructor
 * fills them from a positional array. SplitDialog's OK handler then overwrites all of them except
 * the filter, so callers read the chosen values back from the same instance.
 */
package com.vellelia.myerp.ui.SplitBill;

import com.vellelia.myerp.common.datatype.VariantConvertor;

public class SplitBillObject {

	   
	   public String sSplitFlds = "";
	   public String sExcludeFlds = "";
	   public String sSplitFilter = "";
	   /**
	    * Stored 1-based by SplitDialog as combo index + 1, so 1 is ratio, 2 is equal and 3 is
	    * fixed-value splitting.
	    */
	   public int  sProposal;//拆分方案
	   public String sSplit="";//拆分参数
	   /**
	    * For proposals 1 and 2 this is the mode index + 1, where 2 means fill-difference. For
	    * proposal 3 it holds the row number the user typed.
	    */
	   public int    sSplitType;//负差拆分方式
	   
	   
	   
	public int getsProposal() {
		return sProposal;
	}
	public void setsProposal(int sProposal) {
		this.sProposal = sProposal;
	}
	public int getsSplitType() {
		return sSplitType;
	}
	public void setsSplitType(int sSplitType) {
		this.sSplitType = sSplitType;
	}
	public String getsSplit() {
		return sSplit;
	}
	public void setsSplit(String sSplit) {
		this.sSplit = sSplit;
	}
	public String getsSplitFilter() {
		return sSplitFilter;
	}
	public void setsSplitFilter(String sSplitFilter) {
		this.sSplitFilter = sSplitFilter;
	}
	public String getsExcludeFlds() {
		return sExcludeFlds;
	}
	public void setsExcludeFlds(String sExcludeFlds) {
		this.sExcludeFlds = sExcludeFlds;
	}
	public String getsSplitFlds() {
		return sSplitFlds;
	}
	public void setsSplitFlds(String sSplitFlds) {
		this.sSplitFlds = sSplitFlds;
	}
	
	/**
	 * paras needs at least six elements in this fixed order. Index 4 calls toString() directly, so
	 * a null there throws NullPointerException.
	 */
	public SplitBillObject(Object[] paras)
	   {
		setsSplitFlds(VariantConvertor.toString(paras[0]));
		setsExcludeFlds(VariantConvertor.toString(paras[1]));
		setsSplitFilter(VariantConvertor.toString(paras[2]));
		setsProposal(VariantConvertor.toInt(paras[3]));
		setsSplit(paras[4].toString());
		setsSplitType(VariantConvertor.toInt(paras[5]));
		
	   }

}
