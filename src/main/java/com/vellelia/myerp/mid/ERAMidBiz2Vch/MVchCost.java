/*
 * Handler for the cost interface that never blocks a voucher: Check always passes, and both
 * relation methods store nothing beyond the row MBillData.SaveRelation writes.
 */
package com.vellelia.myerp.mid.ERAMidBiz2Vch;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public class MVchCost  implements IBillVchModel {
	
	@Override
	public boolean Check(MBillContext oContext,int lBillID, String sCondition, String sModel) throws Throwable{
		return true;
	}
	
	@Override
	public String GetCheckFailDescription() {
		return "当前单据在成本核算上已经生成过凭证";
	}
	
	@Override
	public void MSaveRelation(MBillContext oContext,int lBillID, int lVchID, String sCondition, String sModel) throws Throwable{
		//关联关系已在 MBillData.SaveRelation 中保存
	}
	/**
	无需删除额外的关联关系。
	*/
	@Override
	public void MRemoveRelation(MBillContext oContext,String sBillIDs, int lVchID) throws Throwable{
		
	}
	
}
