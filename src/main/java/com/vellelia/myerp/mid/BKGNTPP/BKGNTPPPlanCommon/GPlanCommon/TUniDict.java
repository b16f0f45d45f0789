/*
 * A generic dictionary record with an ID, owning company, code, name, int status, notes and six
 * spare fields. Every accessor passes its value straight through with no check, so the meaning of
 * the spare fields comes entirely from whatever code fills them.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon;

public class TUniDict {
    private int nID;      // 序号
    private int nCorpID;  // 公司
    private String sCode;   // 编码
    private String sName;   // 名称
    /**
     * Status is a raw int here, whereas TItemInfo holds its status as EDictRecStatus. No
     * conversion between the two happens in this class.
     */
    private int nStatus;    // 状态
    private String sNotes;  // 备注
    /**
     * The spare fields split into three ints, nExt1 to nExt3, which default to 0, and three
     * Strings, sExt4 to sExt6, which default to null. No getter gives them any named meaning.
     */
    private int nExt1;  // 预留
    private int nExt2;
    private int nExt3;
    private String sExt4;
    private String sExt5;
    private String sExt6;

    public int getNID() {
        return nID;
    }

    public void setNID(int nID) {
        this.nID = nID;
    }

    public int getNCorpID() {
        return nCorpID;
    }

    public void setNCorpID(int nCorpID) {
        this.nCorpID = nCorpID;
    }

    public String getSCode() {
        return sCode;
    }

    public void setSCode(String sCode) {
        this.sCode = sCode;
    }

    public String getSName() {
        return sName;
    }

    public void setSName(String sName) {
        this.sName = sName;
    }

    public int getNStatus() {
        return nStatus;
    }

    public void setNStatus(int nStatus) {
        this.nStatus = nStatus;
    }

    public String getSNotes() {
        return sNotes;
    }

    public void setSNotes(String sNotes) {
        this.sNotes = sNotes;
    }

    public int getNExt1() {
        return nExt1;
    }

    public void setNExt1(int nExt1) {
        this.nExt1 = nExt1;
    }

    public int getNExt2() {
        return nExt2;
    }

    public void setNExt2(int nExt2) {
        this.nExt2 = nExt2;
    }

    public int getNExt3() {
        return nExt3;
    }

    public void setNExt3(int nExt3) {
        this.nExt3 = nExt3;
    }

    public String getSExt4() {
        return sExt4;
    }

    public void setSExt4(String sExt4) {
        this.sExt4 = sExt4;
    }

    public String getSExt5() {
        return sExt5;
    }

    public void setSExt5(String sExt5) {
        this.sExt5 = sExt5;
    }

    public String getSExt6() {
        return sExt6;
    }

    public void setSExt6(String sExt6) {
        this.sExt6 = sExt6;
    }
}
