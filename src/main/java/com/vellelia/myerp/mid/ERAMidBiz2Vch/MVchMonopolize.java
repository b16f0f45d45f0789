/*
 * Handler that allows a bill only one voucher of any kind: Check fails once any gp_externalvoucher
 * row exists for the bill. Its relation methods do nothing because MBillData.SaveRelation already
 * writes that row.
 */
package com.vellelia.myerp.mid.ERAMidBiz2Vch;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public class MVchMonopolize  implements IBillVchModel {
	
	@Override
	public boolean Check(MBillContext oContext,int lBillID, String sCondition, String sModel) throws Throwable{
		// Any link row for the bill counts, whatever its voucher or corporation.
		String sSQL = "select voucherheadid from gp_externalvoucher where billid=" + lBillID;
		BKRowSet rst = oContext.getDBM().getResultSet(sSQL);
		return (rst.bkSize() == 0);
	}
	
	@Override
	public String GetCheckFailDescription() {
		return "当前单据已经生成过凭证";
	}
	
	@Override
	public void MSaveRelation(MBillContext oContext,int lBillID, int lVchID, String sCondition, String sModel) throws Throwable{
		//保存已经在调用时完成
	}

	@Override
	public void MRemoveRelation(MBillContext oContext,String sBillIDs, int lVchID) throws Throwable{
		//无需额外处理
	}
	
}
