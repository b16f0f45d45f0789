/*
 * Handler that allows one voucher per bill for each condition and model pair within a corporation,
 * tracked in its own SCM_VoucherEx table. MSaveRelation records bill, voucher, corporation and a
 * rule path made of condition, backslash and model. Check looks for that same row and passes only
 * when none exists, and MRemoveRelation deletes rows for one voucher and a list of bills. The
 * table is created on first use if querying it fails because it is absent.
 */
package com.vellelia.myerp.mid.ERAMidBiz2Vch;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.sql.SQLException;

public class MVchExclusive  implements IBillVchModel {
	private static final String S_TABLE = "SCM_VoucherEx";
	@Override
	public boolean Check(MBillContext oContext,int lBillID, String sCondition, String sModel) throws Throwable{
			String sSQL = null;
			String sCond = pQuoteText(oContext, sCondition);
			String sMdl = pQuoteText(oContext, sModel);
			// The separator is written the same way as in MSaveRelation, and both parts go through
			// the same quoting, so the path queried here matches the path stored there.
			if((oContext.getDBType().intValue() == 3)||(oContext.getDBType().intValue() == 1)){
				sSQL = "select voucherid from " + S_TABLE +" where billid=" + lBillID + " and corpid=" + oContext.getEnv().getCorpID()+" and rulepath='" + sCond + "\\\\" + sMdl + "'"; 
			}else{
				sSQL = "select voucherid from " + S_TABLE +" where billid=" + lBillID + " and corpid=" + oContext.getEnv().getCorpID()+" and rulepath='" + sCond + "\\" + sMdl + "'";
			}
			BKRowSet rst = pExec1stSQL(oContext, sSQL);
			// Passes only when this bill has no row in this corporation for this condition and
			// model pair.
			return (rst.bkSize() == 0);
	}
	// 执行查询; 若因表不存在而失败, 先建表再重新查询
	private BKRowSet pExec1stSQL(MBillContext oContext,String sSQL) throws Throwable{
		BKRowSet rst = null;
		try{
			rst = oContext.getDBM().getResultSet(sSQL);
		}catch(Throwable ex){
			// Only an SQL failure on a missing table leads to creation; other failures are
			// rethrown as BKError with the original message.
			if(ex instanceof SQLException){
				if(!oContext.getDBM().isExistTable(S_TABLE)){
							String sCreateTableSQL = null;
							if(oContext.getDBM().getEnumDBType() == EnumDBType.edbtMySQL){
								// The MySQL form adds a storage engine and binary utf8 collation;
								// both forms limit the rule path to 30 characters.
								sCreateTableSQL = "create table " + S_TABLE +" (billid int, voucherid int, corpid int, rulepath varchar(30)) ENGINE=innoDB DEFAULT CHARSET=utf8 COLLATE=utf8_bin";
							}else{
								sCreateTableSQL = "create table " + S_TABLE +" (billid int, voucherid int, corpid int, rulepath varchar(30))";
							}
							
							try{
								oContext.getDBM().executeUpdate(sCreateTableSQL);
								// The query is run again on the new, empty table, so the first
								// Check for any bill then passes.
								rst = oContext.getDBM().getResultSet(sSQL);
							}catch(Throwable e){
								throw new BKError(12345,null, e.getMessage());
							}
					}
		}else{
			throw new BKError(12345,null, ex.getMessage());
		}
	}
	return rst;
	}
		
	@Override
	public String GetCheckFailDescription() {
		return "当前单据在此凭证模板上已生成过凭证";
	}
	
	@Override
	public void MSaveRelation(MBillContext oContext,int lBillID, int lVchID, String sCondition, String sModel) throws Throwable{
			// Uses the same separator rule as Check, so rows written here are found there.
			String sSep = ((oContext.getDBType().intValue() == 3)||(oContext.getDBType().intValue() == 1)) ? "\\\\" : "\\";
			String sSQL = "insert into " + S_TABLE + " (billid,voucherid,corpid,rulepath) values (" + lBillID + ","+lVchID+","+oContext.getEnv().getCorpID()+",'" + pQuoteText(oContext, sCondition) + sSep + pQuoteText(oContext, sModel) + "')";
			oContext.getDBM().executeUpdate(sSQL);
	}
	
	private static String pQuoteText(MBillContext oContext, String s) throws Throwable {
		String r = String.valueOf(s);
		int iDBType = oContext.getDBType().intValue();
		if(iDBType == 3 || iDBType == 1){
			r = r.replace("\\", "\\\\");
		}
		return r.replace("'", "''");
	}
	
	private static String pIDList(String sBillIDs) {
		StringBuilder sb = new StringBuilder();
		// Rebuilds the ID list as parsed integers and skips blank items; for example, "3, ,5"
		// becomes "3,5", and a non-numeric item throws NumberFormatException.
		for(String s : String.valueOf(sBillIDs).split(",")){
			String t = s.trim();
			if(t.length() == 0){
				continue;
			}
			if(sb.length() > 0){
				sb.append(",");
			}
			sb.append(Integer.parseInt(t));
		}
		return sb.toString();
	}
	/**
	业务单据晚发凭证关联关系，实现的功能是（删除关联关系）。
	*/
	
	@Override
	public void MRemoveRelation(MBillContext oContext,String sBillIDs, int lVchID) throws Throwable{
		// Only rows for this voucher and corporation are deleted, so the same bills' links to
		// other vouchers stay in place.
		String sSQL = "delete from " + S_TABLE +" where voucherid="+lVchID+" and corpid="+oContext.getEnv().getCorpID()+" and billid in (" +pIDList(sBillIDs)+")" ;
		oContext.getDBM().executeUpdate(sSQL);
	}
	
}
