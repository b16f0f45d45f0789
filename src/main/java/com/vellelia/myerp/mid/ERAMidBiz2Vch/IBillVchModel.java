/*
 * Contract for the handlers that MBillData.SaveRelation picks by name. Check says whether a bill
 * may get a voucher for a condition and model, GetCheckFailDescription gives the refusal text, and
 * the two relation methods keep any extra link rows.
 */
package com.vellelia.myerp.mid.ERAMidBiz2Vch;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;

interface IBillVchModel {
	boolean Check(MBillContext oContext,int lBillID, String sCondition, String sModel)  throws Throwable;
	/**
	 校验不通过时的提示信息
	*/
	String GetCheckFailDescription();
	/**
	业务单据晚发凭证关联关系，实现的功能是（保存关联关系）。
	*/
	void MSaveRelation(MBillContext oContext,int lBillID, int lVchID, String sCondition, String sModel)  throws Throwable;
	/**
	业务单据晚发凭证关联关系，实现的功能是（删除关联关系）。
	*/
	void MRemoveRelation(MBillContext oContext,String sBillIDs, int lVchID)  throws Throwable;
}
