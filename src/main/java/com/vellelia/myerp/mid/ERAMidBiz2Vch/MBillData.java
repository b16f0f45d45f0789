/*
 * Server-side function and query helpers that link business bills to vouchers generated later.
 * eval exposes one callable, ERAF_VchSaveRelation, which passes its parameter array to
 * SaveRelation. SaveRelation writes one gp_externalvoucher row per bill ID and, when a condition
 * or model is given, lets each named IBillVchModel handler record its own relation. The other
 * static methods run read queries, many of them limited to the corporation from the context
 * environment. They load voucher types, voucher models and their entries, empty voucher row
 * shapes, a bill's linked vouchers and an account's auxiliary-accounting flags.
 */
package com.vellelia.myerp.mid.ERAMidBiz2Vch;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunction;

public class MBillData implements IMidFunction{

	private static final long serialVersionUID = 1L;
	
	/**
	 * The pipe-delimited name list is stored lowercased; eval compares names case-insensitively,
	 * so callers may use any case.
	 */
	private static final String FUNCTIONNAMES = "|ERAF_VchSaveRelation|".toLowerCase();

	@Override
	public String[]  getNames() {
		return StringUtil.splitHasNVL(FUNCTIONNAMES, "|", false);
	}
	/**
	业务单据晚发凭证关联关系，实现的功能是（保存关系）。
	lVchHeadID,//凭证头ID
	sBillIDs,//关联的业务单据ID
 	sBillKey,//关联的业务单据code
 	sInterface,//业务接口
 	sCondition,//业务条件
 	sModel//生成凭证模板
	*/
	@Override
	public Object eval(MBillContext oContext , String f, Object[] paras)  throws Throwable {
		// Only this one name is handled, and it returns Boolean true once the relations are saved;
		// any other name throws BKError.
		if("ERAF_VchSaveRelation".equalsIgnoreCase(f)){
			SaveRelation(oContext,paras);
		    return true;
		}else{
			throw new BKError("function:" + f + " not found!");
		}
	}
	public void SaveVchRelation(){
		System.out.println("sdf");
	 }
	
	private final static String STR_TABLENAME_EXTERNALVOUCHER = "GP_ExternalVoucher";
	/**
	 * The value carries its own single quotes because it is concatenated straight into the insert
	 * statement as a SQL literal.
	 */
	private static final String S_PRGID = "'ERAUIBiz2Vch.CGenVoucher'";
	/**
	 * paras must hold at least six entries in the order read below, or an index exception is
	 * thrown before anything is written.
	 */
	public static void SaveRelation(MBillContext oContext,Object[] paras) throws Throwable {
		int lVchHeadID = VariantConvertor.toInt(paras[0]); //关联的凭证ID
		String sBillIDs = VariantConvertor.toString(paras[1]); //关联的业务单据ID,多个单据以 ","隔开
		String sBillKey = VariantConvertor.toString(paras[2]); //业务单据的BillKey
		String sInterface = VariantConvertor.toString(paras[3]); //业务接口,格式是 接口名;接口名;接口名;
		String sCondition = VariantConvertor.toString(paras[4]); //业务条件
		String sModel = VariantConvertor.toString(paras[5]); //生成凭证模板

		// The invoice column stores bill key and interface list joined by a slash, escaped for
		// SQL; for example, key SO and interfaces "ERAMidBiz2Vch.MVchExclusive;" become
		// "SO/ERAMidBiz2Vch.MVchExclusive;".
		String sInvoice = pQuoteText(oContext, sBillKey + "/" + sInterface);
		String[] asTmp = StringUtil.splitEx(sBillIDs, ",",false);
		for(int l = 0;l<asTmp.length;l++){
			// A non-numeric entry throws NumberFormatException here, after the inserts for earlier
			// IDs in the list have already run.
			int lBillID = Integer.parseInt(asTmp[l].trim());
			//生成ID
			int lid = SysAutoNumber.requestID(oContext,STR_TABLENAME_EXTERNALVOUCHER,1);
			String sSQL = "insert into gp_externalvoucher(id,voucherheadid,billid,programid,invoice) "
					+ "values(" + lid + "," + lVchHeadID + "," + lBillID + "," + S_PRGID + ", '" + sInvoice + "')";
			oContext.getDBM().executeUpdate(sSQL);
			
			// When condition and model are both empty, only the gp_externalvoucher row is written
			// and no handler runs.
			if(!"".equals(sCondition) || !"".equals(sModel)){//说明是凭证模板发凭证
				
				String[] asTmp2 = StringUtil.splitEx(sInterface, ";",false);
				for(int i = 0;i<asTmp2.length;i++){
					String str = asTmp2[i];
					IBillVchModel oInterface;
					// Interface names are matched case-insensitively against three known handlers;
					// each one is created fresh for every bill.
					if(str.toLowerCase().equals("ERAMidBiz2Vch.MVchCost".toLowerCase())){
						oInterface = new MVchCost();
					}else if (str.toLowerCase().equals("ERAMidBiz2Vch.MVchExclusive".toLowerCase())){
						oInterface = new MVchExclusive();
					}else if (str.toLowerCase().equals("ERAMidBiz2Vch.MVchMonopolize".toLowerCase())){
						oInterface = new MVchMonopolize();
					}else{
						// An unknown name stops the loop after this bill's gp_externalvoucher row
						// and any earlier handlers' rows were already written.
						throw new BKError(oContext.T("所要创建的接口:" + str + " 不存在"));
					}
					oInterface.MSaveRelation(oContext, lBillID,lVchHeadID,sCondition,sModel);
				}
			}
				
			
		}
	}
	
	/**
	 * Doubles backslashes for database types 3 and 1 and doubles single quotes for all types; for
	 * example, O'Brien\x on type 1 becomes O''Brien\\x.
	 */
	private static String pQuoteText(MBillContext oContext, String s) throws Throwable {
		String r = String.valueOf(s);
		int iDBType = oContext.getDBType().intValue();
		if(iDBType == 3 || iDBType == 1){
			r = r.replace("\\", "\\\\");
		}
		return r.replace("'", "''");
	}
	public static BKRowSet GetVchType(MBillContext oContext) throws Throwable{
		// Returns types shared by all corporations (corpid -1) and those of the current one, with
		// status of 0 or more, leaving out the row with ID -1.
		String sSQL = "select id,code,name,foreignname,LimitMode from ERA_VoucherType where (corpid=-1 or corpid=" + oContext.getEnv().getCorpID() +") and status>=0 and ID<>-1";
		return oContext.getDBM().getResultSet(sSQL);		
	}
	
	public static BKRowSet GetModelHead(MBillContext oContext) throws Throwable{
		// Inner join to CP_BillType, so a model head whose bill type row is absent is left out;
		// rows are grouped by bill type key.
		String sSQL = "SELECT c.name BillTypeName,e.* FROM ERA_ModelVoucherHead e join CP_BillType c on e.BillTypeID = c.id where e.corpid=" + oContext.getEnv().getCorpID()+ " order by e.BillTypeKey,e.BillTypeID,e.ModelKey";
		return oContext.getDBM().getResultSet(sSQL);		
	}
	
	public static BKRowSet GetModelDtl(MBillContext oContext) throws Throwable{
		// Returns entries for every model head of the current corporation, in no set order.
		String sSQL = "SELECT * FROM ERA_ModelVoucherDtl where billid in (select billid from ERA_ModelVoucherHead where corpid=" + oContext.getEnv().getCorpID()+")";
		return oContext.getDBM().getResultSet(sSQL);		
	}
	
	public static BKRowSet GetBillTypeHasModel(MBillContext oContext) throws Throwable{
		String sSQL = "SELECT DISTINCT BillTypeKey FROM ERA_ModelVoucherHead where corpid=" + oContext.getEnv().getCorpID();
		return oContext.getDBM().getResultSet(sSQL);		
	}
	
	public static void GetFrameVoucher(MBillContext oContext, RefParameter<BKRowSet> rsHead, RefParameter<BKRowSet> rsDtl) throws Throwable{
		// The 1=2 condition matches no rows, so both rowsets come back empty but keep the column
		// layout of the voucher head and entry tables.
		String sSQL = "SELECT * FROM ERA_VoucherHead where 1=2";
		rsHead.setValue(oContext.getDBM().getResultSet(sSQL));
		sSQL = "SELECT * FROM ERA_VoucherDtl  where 1=2";
		rsDtl.setValue(oContext.getDBM().getResultSet(sSQL));
	}
	
	public static BKRowSet GetVchModelByBillTypeID(MBillContext oContext, int lBillTypeID) throws Throwable{
		String sSQL = "SELECT BillID,ModelKey,ModelName,IsDefault,Conditions,BillTypeKey FROM ERA_ModelVoucherHead where corpid=" + oContext.getEnv().getCorpID()+ " and BillTypeID = " + lBillTypeID;
		return oContext.getDBM().getResultSet(sSQL);
	}
	/*
	返回单据关联的凭证数量; 只有一张凭证时 lVchID 为该凭证ID, 否则为 -1
	*/
	public static int GetVchCountByBillID(MBillContext oContext, Integer lBillID, RefParameter<Integer> lVchID) throws Throwable{
		// When exactly one row matches, min(VoucherHeadID) is that row's voucher, which is why the
		// minimum can be returned as the single ID.
		String sSQL = "select count(*) as VchCount,min(VoucherHeadID) as VoucherHeadID from gp_externalvoucher where billid="+lBillID;
		BKRowSet rst = oContext.getDBM().getResultSet(sSQL);
		rst.bkFirst();
		// For example, a bill linked to two vouchers returns 2 with lVchID set to -1, and an
		// unlinked bill returns 0 with -1.
		if(rst.bkGetInt("VchCount") == 1){
			lVchID.setValue(rst.bkGetInt("VoucherHeadID"));
		}else{
			lVchID.setValue(-1);
		}
		
		return rst.bkGetInt("VchCount");
	}

	public static BKRowSet GetVchInfoByBillID(MBillContext oContext, int lBillID) throws Throwable{
		// Inner joins drop any link whose voucher head, voucher type or maker row cannot be found.
		String sSQL = "select a.VoucherHeadID,b.BillDate,b.VoucherTypeNo ,c.Name,d.code,d.name as MakerName from gp_externalvoucher a"
				+ "       join ERA_VoucherHead b on a.VoucherHeadID = b.BillID"
				+ "       join ERA_VoucherType c on b.VoucherTypeId = c.Id"
				+ "       join GP_OPERATOR d on b.MakerId= d.id"
				+ "   Where a.BillID = " + lBillID;
		return oContext.getDBM().getResultSet(sSQL);
	}
	
	
	/**
	系统管理,获取各种辅助核算的使用情况
	@return 各核算标志依次拼接而成的字符串
	*/
	public static String GetAnaSetting(MBillContext oContext, int lAccountID) throws Throwable{
		// An account that is absent or belongs to another corporation yields an empty string.
		String sSQL = "select * from era_account where id="+ lAccountID+" and corpid=" + oContext.getEnv().getCorpID();
		BKRowSet rst = oContext.getDBM().getResultSet(sSQL);
		String sTmp = "";
		if(rst.bkSize() >0){
			rst.bkFirst();
			// Callers read flags by position, so the order of these 29 columns must not change:
			// material, warehouse, employee, dealer, department, item, SD0 to SD19, amount,
			// business code, then foreign currency.
			sTmp =	rst.bkGetString("IsMaterial");
			sTmp = sTmp + rst.bkGetString("IsWarehouse");
			sTmp = sTmp + rst.bkGetString("IsEmployee");
			sTmp = sTmp + rst.bkGetString("IsDealer");
			sTmp = sTmp + rst.bkGetString("IsDepartment");
			sTmp = sTmp + rst.bkGetString("IsItem");
			sTmp = sTmp + rst.bkGetString("IsSD0");
			sTmp = sTmp + rst.bkGetString("IsSD1");
			sTmp = sTmp + rst.bkGetString("IsSD2");
			sTmp = sTmp + rst.bkGetString("IsSD3");
			sTmp = sTmp + rst.bkGetString("IsSD4");
			sTmp = sTmp + rst.bkGetString("IsSD5");
			sTmp = sTmp + rst.bkGetString("IsSD6");
			sTmp = sTmp + rst.bkGetString("IsSD7");
			sTmp = sTmp + rst.bkGetString("IsSD8");
			sTmp = sTmp + rst.bkGetString("IsSD9");
			sTmp = sTmp + rst.bkGetString("IsSD10");
			sTmp = sTmp + rst.bkGetString("IsSD11");
			sTmp = sTmp + rst.bkGetString("IsSD12");
			sTmp = sTmp + rst.bkGetString("IsSD13");
			sTmp = sTmp + rst.bkGetString("IsSD14");
			sTmp = sTmp + rst.bkGetString("IsSD15");
			sTmp = sTmp + rst.bkGetString("IsSD16");
			sTmp = sTmp + rst.bkGetString("IsSD17");
			sTmp = sTmp + rst.bkGetString("IsSD18");
			sTmp = sTmp + rst.bkGetString("IsSD19");
			sTmp = sTmp + rst.bkGetString("IsAmount");
			sTmp = sTmp + rst.bkGetString("IsBizCode");
			sTmp = sTmp + rst.bkGetString("UsingForeignCurrency");
		}
		return sTmp;
	}
	/*
	凭证模板
	*/
	public static boolean GetVchModel(MBillContext oContext, int IsDefault, RefParameter<BKRowSet> rsHead, RefParameter<BKRowSet> rsDtl, int lBillTypeID, int lModelID) throws Throwable{
		//读取模板,如果找不到,抛出异常
		String sSQL = "";
		// IsDefault 1 picks the default model of lBillTypeID and ignores lModelID; any other value
		// picks the model by lModelID and ignores lBillTypeID.
		if(IsDefault == 1){
			sSQL = "SELECT * FROM ERA_ModelVoucherHead  WHERE IsDefault=1 AND BillTypeID = " + lBillTypeID;
		}else{
			sSQL = "SELECT * FROM ERA_ModelVoucherHead WHERE BillID="+lModelID;
		}
		sSQL += " and corpid=" + oContext.getEnv().getCorpID();
		
		rsHead.setValue(oContext.getDBM().getResultSet(sSQL));
		// A missing model throws instead of returning false, so the method either returns true or
		// throws.
		if(rsHead.getValue().bkSize() <=0){
			throw new BKError(12345, null, oContext.T("找不到当前单据设置的模板相关信息"));
		}
		// If several default models match, only the first row returned is used to load entries.
		rsHead.getValue().bkFirst();
		int lMdl = rsHead.getValue().bkGetInt("BillID");
		
		sSQL = "SELECT * FROM ERA_ModelVoucherDtl WHERE BillID = " + lMdl;
		rsDtl.setValue(oContext.getDBM().getResultSet(sSQL));
		// A model with fewer than two entry lines is rejected, because a voucher needs at least
		// two entries.
		if(rsDtl.getValue().bkSize() < 2){
			throw new BKError(12345, null, oContext.T("凭证模板的信息不完整，至少要定义两条分录"));
		}
		return true;
	}
	
	/**
	根据会计核算表的ID获取当前所启用的核算信息
	@param oContext 上下文
	@param lAccountID 会计核算表的ID
	@return 返回当前所启用的核算信息
	*/
	public static BKRowSet GetAccountAnaByAccountID(MBillContext oContext,int lAccountID) throws Throwable{
		// Looks up the ana row whose ID equals the account ID; unlike GetAnaSetting, there is no
		// corporation filter.
		String sSQL = "select ID, Ana,DealerId,ItemID,MaterialId,WarehouseId,DepartmentId,EmployeeID,SDID from ERA_AccountAna where id = " + lAccountID;
		return oContext.getDBM().getResultSet(sSQL);
	}

}
