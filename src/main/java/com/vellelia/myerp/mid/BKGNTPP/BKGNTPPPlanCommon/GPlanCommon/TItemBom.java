/*
 * Holds one bill-of-materials row as a plain mutable bean: a parent link, a child item, the child
 * quantity in two forms, a validity window, an executing child and a wastage rate. Each field is
 * private and is reached only through its getter and setter pair, which store or return the value
 * with no check or conversion. Setters may therefore run in any order, and any field can be read
 * before it is set.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon;

import java.math.BigDecimal;

public class TItemBom {
    private int nID;          // 序号
    private String sCode;       // 编号
    private int nItemBomID; // 所属父件
    private int nItemID;    // 所属子件
    private String sVersion;    // 版本
    private int nChildID;   // 子件物料ID
    /**
     * fAmount and the numerator and denominator pair below are three separate fields. Nothing in
     * this class computes one from the others or keeps them in agreement, so code that sets one
     * form must set the others itself.
     */
    private BigDecimal fAmount;  // 子件份数
    private BigDecimal cAmountNumerator;  //子件份数分子 
    private BigDecimal cAmountDenominator;  //子件份数分母 
    /**
     * nValidity and nExpiry are plain ints that read as 0 until set. The class neither compares
     * them nor requires one to come before the other.
     */
    private int nValidity;  // 生效
    private int nExpiry;    // 失效
    private int nExecutorID; // 执行子件
    /**
     * Reference fields such as this rate stay null until their setter runs, so arithmetic on a
     * getter result must allow for null.
     */
    private BigDecimal fWastageRate;   // 常规损耗率
    private String sTechNotes; // 工艺备注

    public int getNID() {
        return nID;
    }

    public void setNID(int nID) {
        this.nID = nID;
    }

    public String getSCode() {
        return sCode;
    }

    public void setSCode(String sCode) {
        this.sCode = sCode;
    }

    public int getNItemBomID() {
        return nItemBomID;
    }

    public void setNItemBomID(int nItemBomID) {
        this.nItemBomID = nItemBomID;
    }

    public int getNItemID() {
        return nItemID;
    }

    public void setNItemID(int nItemID) {
        this.nItemID = nItemID;
    }

    public String getSVersion() {
        return sVersion;
    }

    public void setSVersion(String sVersion) {
        this.sVersion = sVersion;
    }

    public int getNChildID() {
        return nChildID;
    }

    public void setNChildID(int nChildID) {
        this.nChildID = nChildID;
    }

    public BigDecimal getFAmount() {
        return fAmount;
    }

    /**
     * The setter stores the reference as given. Because BigDecimal is immutable, a caller that
     * keeps the same instance cannot change this row's amount through it.
     */
    public void setFAmount(BigDecimal fAmount) {
        this.fAmount = fAmount;
    }

    public BigDecimal getCAmountNumerator() {
		return cAmountNumerator;
	}

	public void setCAmountNumerator(BigDecimal cAmountNumerator) {
		this.cAmountNumerator = cAmountNumerator;
	}

	public BigDecimal getCAmountDenominator() {
		return cAmountDenominator;
	}

	public void setCAmountDenominator(BigDecimal cAmountDenominator) {
		this.cAmountDenominator = cAmountDenominator;
	}

	public int getNValidity() {
        return nValidity;
    }

    public void setNValidity(int nValidity) {
        this.nValidity = nValidity;
    }

    public int getNExpiry() {
        return nExpiry;
    }

    public void setNExpiry(int nExpiry) {
        this.nExpiry = nExpiry;
    }

    public int getNExecutorID() {
        return nExecutorID;
    }

    public void setNExecutorID(int nExecutorID) {
        this.nExecutorID = nExecutorID;
    }

    public BigDecimal getFWastageRate() {
        return fWastageRate;
    }

    public void setFWastageRate(BigDecimal fWastageRate) {
        this.fWastageRate = fWastageRate;
    }

    public String getSTechNotes() {
        return sTechNotes;
    }

    public void setSTechNotes(String sTechNotes) {
        this.sTechNotes = sTechNotes;
    }

}
