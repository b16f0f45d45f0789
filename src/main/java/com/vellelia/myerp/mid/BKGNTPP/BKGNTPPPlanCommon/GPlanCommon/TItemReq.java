/*
 * Describes one demand line: the type and ID of its source document, three auxiliary item numbers,
 * a requirement time and a requirement quantity. Values pass through the getters and setters
 * unchecked. The ints default to 0, while the EItemReqType source type and the BigDecimal quantity
 * default to null.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon;

import java.math.BigDecimal;

public class TItemReq {
    private int nID;      // 序号
    private String sCode;   // 编号
    private EItemReqType nSourceType;   // 单据类型
    private int nSourceID;  // 单据ID
    private int nAuxID1;    // 物料辅助号1
    private int nAuxID2;    // 物料辅助号2
    private int nAuxID3;    // 物料辅助号3
    /**
     * The requirement time is an int rather than a date type. The class neither checks nor
     * converts it, so any comparison on it is a plain integer comparison.
     */
    private int nReqDate;   // 需求时间
    /**
     * The quantity is null until set, and the setter accepts any value, including zero or a
     * negative number.
     */
    private BigDecimal cReqValue;   // 需求数量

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

    public EItemReqType getNSourceType() {
        return nSourceType;
    }

    public void setNSourceType(EItemReqType nSourceType) {
        this.nSourceType = nSourceType;
    }

    public int getNSourceID() {
        return nSourceID;
    }

    public void setNSourceID(int nSourceID) {
        this.nSourceID = nSourceID;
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

    public int getNReqDate() {
        return nReqDate;
    }

    public void setNReqDate(int nReqDate) {
        this.nReqDate = nReqDate;
    }

    public BigDecimal getCReqValue() {
        return cReqValue;
    }

    public void setCReqValue(BigDecimal cReqValue) {
        this.cReqValue = cReqValue;
    }
}
