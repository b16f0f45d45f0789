package com.vellelia.myerp.ui.ERAFinanceUI;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunction;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/******************************************************************************************************
 * 财务UI控制公式
 ******************************************************************************************************/
public class UIFormula implements IUIFunction{

	private static TreeMap<String, IUIFunctionImpl> mapFuncImpl = new TreeMap<String, IUIFunctionImpl>();

	private static HashMapKeyIgnoreCase<BKRowSet> cachedRowSets = new HashMapKeyIgnoreCase<BKRowSet>();
	private static HashMapKeyIgnoreCase<HashMapKeyIgnoreCase<Object>> _globalSysInfo = new HashMapKeyIgnoreCase<HashMapKeyIgnoreCase<Object>>();

	/* 按数据源和账套取系统信息缓存 */
	private static HashMapKeyIgnoreCase<Object> getCacheSysInfo(Env env) {
		// Cache key is data source plus corp ID, so each account set gets its own entry. The
		// second containsKey inside the lock stops two threads from both creating the map for one
		// key.
		String sCorpInfo = env.getDSNWithNoPrefix() + "." + env.getCorpID();
		if (!_globalSysInfo.containsKey(sCorpInfo)) {
			synchronized (_globalSysInfo) {
				if (!_globalSysInfo.containsKey(sCorpInfo)) {
					_globalSysInfo.put(sCorpInfo, new HashMapKeyIgnoreCase<Object>());
				}
			}
		}
		return _globalSysInfo.get(sCorpInfo);
	}

	/* 取当前账套 SysInfo 字典中的字段值 */
	public static Object getSysInfo(Env env, String key) throws Throwable {
		int corpID = env.getCorpID();
		HashMapKeyIgnoreCase<Object> cache = getCacheSysInfo(env);
		if (cache.containsKey(key)) {
			return cache.get(key);
		}
		int lID = 0;
		// The SysInfo row ID is kept in the Env under "SysInfoId" plus corp ID. Only the first
		// call per corp queries Era_Sysinfo, and it throws if that corp has no row.
		if (StringUtil.isBlankOrNull(env.getEnvValue("SysInfoId" + corpID))) {
			String sSql = "select ID From Era_Sysinfo where CorpID=" + corpID;
			BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSql, env);
			if (rst.bkSize() <= 0) {
				throw new BKError("Era_SysInfo 表中不存在当前账号的基础数据，请检查");
			}
			rst.bkFirst();
			lID = rst.bkGetInt("ID");
			env.setEnvValue("SysInfoId" + corpID, Integer.valueOf(lID));
		} else {
			lID = VariantConvertor.toInt(env.getEnvValue("SysInfoId" + corpID));
		}
		IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(env, "SysInfo");
		return dic.getFieldValue(lID, key);
	}

	/* 不做任何处理、总是返回真的公式实现 */
	private class NoImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return true;
		}

		/**
		 * Registers this instance under the lower-cased formula name.
		 */
		public void add(String f) {
			UIFormula.mapFuncImpl.put(f.toLowerCase(), this);
		}
	}

	private final NoImpl noImpl = new NoImpl();
	
	private String pGetVchTotalNoInfor(String sInfo,int lPeriodID,Env env) throws Throwable {
		BKRowSet       rst;
		int lngPre, lngCur, lngSub, lngLoop;
		boolean bHasEmptyNo;
		String  strResult, strResultT;
		
		lngLoop =0;
		rst = null;
		strResult  = sInfo;
		strResultT = "";

		String sSQL = "SELECT TotalNo FROM ERA_VOUCHERHEAD WHERE TotalNo>0 AND PERIODID=" + lPeriodID + " ORDER BY TotalNo";
		rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		
		// A rowset that is both after-last and before-first is empty. In that case sInfo is
		// returned unchanged.
		if (rst.bkIsAfterLast() && rst.bkIsBeforeFirst()) {
			return (strResult);
		}
		
		rst.bkFirst();
		lngPre      = rst.bkGetInt("TotalNo");
		strResult  += "最小凭证总号：" + lngPre + StringUtil.string(12, " ");
		strResultT += "空白凭证总号：";
		bHasEmptyNo = false;
		// Numbers below the smallest total number count as blanks. A smallest number of 4 reports
		// 1,2,3.
		if (lngPre>1)
		{
			for (int i=1; i<lngPre; i++) {
				strResultT += i + ",";
				bHasEmptyNo = true;
				lngLoop     += 1;
			}
		}
		lngCur = 0;
		lngSub = 0;
		while ((!rst.bkIsAfterLast()) && (lngLoop < 100)) { /*最多报告100个空白凭证总号 */
			rst.bkNext();
			if (!rst.bkIsAfterLast()) {
				lngCur  = rst.bkGetInt("TotalNo");
				// A jump from 3 to 7 gives lngSub 4 and reports 4,5,6 as blank.
				lngSub = lngCur - lngPre;
				if (lngSub>1) {
					for (int i=1; i<lngSub && lngLoop<100; i++) {
						strResultT += (lngPre + i) + ",";
						
						lngLoop     += 1;
						bHasEmptyNo = true;
					}
				}
				lngPre = lngCur;
			}
		}
		
		// The loop ends either past the last row or early at the 100-blank cap. Both branches
		// leave the cursor on a row so the largest number can be read.
		if (!rst.bkIsAfterLast()) {
			rst.bkLast();
		} else {
			rst.bkPrevious();
		}
		if (!bHasEmptyNo) {
			strResultT += "无";
		} else {
			// Drops the trailing comma left by the loop.
			strResultT = StringUtil.left(strResultT, strResultT.length() -1);
		}
		strResult = strResult + "最大凭证总号：" + rst.bkGetInt("TotalNo") + "\n";
		if (!strResultT.equals("")) {
			strResult += strResultT;
		}
		return strResult;
	}
	
	private String pGetOneVchTypeNo(Env env,int lPeriodID,int lVchtypeId) throws Throwable {
		String strResult = "";
		int    lngLoop = 0;
		int    lngCur = 0;
		int    lngPre = 0;
		String strResultB = "";
		String sSQL = "SELECT VoucherTypeNo FROM ERA_VOUCHERHEAD WHERE corpid="+env.getCorpID()+"" +
				" and VoucherTypeNo>0 AND PERIODID=" + lPeriodID +" AND VoucherTypeId=" + lVchtypeId + 
				" ORDER BY VoucherTypeNo";
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		boolean bHasEmptyNo = false;
		// Runs for every rowset that is not empty; an empty one has both flags true.
		if ((!rst.bkIsAfterLast()) || (!rst.bkIsBeforeFirst())) {
			rst.bkFirst();
			lngPre      = rst.bkGetInt("VoucherTypeNo");
			strResult  += "最小凭证编号：" + lngPre +""+StringUtil.string(12, " ");
			strResultB += "空白凭证编号：";
			
			if (lngPre > 1) {
				for (int i=1; i<lngPre; i++) {
					strResultB += i + ",";
					bHasEmptyNo = true;
					lngLoop += 1;
				}
			}
			
			while ((!rst.bkIsAfterLast()) && (lngLoop < 100)) { //最多报告 100 个空白凭证编号
				rst.bkNext();
				if (!rst.bkIsAfterLast()) {
					lngCur = rst.bkGetInt("VoucherTypeNo");
					int lngSub = lngCur - lngPre;
					
					if (lngSub > 1) {
						for (int i=1; i<lngSub && lngLoop<100; i++) { //最多报告 100 个空白凭证编号
							strResultB += (lngPre + i) +",";
							bHasEmptyNo = true;
							lngLoop += 1;
						}
					}
					lngPre = lngCur;
				}
			}
			if (!bHasEmptyNo) {
				strResultB += "无";
			} else {
				strResultB = StringUtil.left(strResultB, strResultB.length()-1);
			}
			if (!rst.bkIsAfterLast()) {
				rst.bkLast();
			} else {
				rst.bkPrevious();
			}
			strResult += "最大凭证编号：" + rst.bkGetInt("VoucherTypeNo") + "\n";
		}
		// An empty result means the query found no vouchers of this type in the period.
		if (strResult.equals("")) {
			strResult = strResult + lPeriodID + "会计期 "+"没有凭证"+"\n";
		} else {
			if (!strResultB.equals("")) {
				strResult = strResult + strResultB + "\n";
			}
		}
		rst = null;
		return strResult;
	}
	
	/*凭证字检查*/
	private boolean pVoucherTypeCheck(BillViewer ui,String sDicName,String sValue1,String sValue2) throws Throwable {
		// If either side is empty, there is nothing to compare and the check passes.
		if ((sValue1.length()==0) || (sValue2.length()==0)) {
			return true;
		}

		String sp = ";";
		String[] v1 = StringUtil.split(sValue1, sp);
		String[] v2 = StringUtil.split(sValue2, sp);

		/*不能存在相同的凭证字 */
		for(int i = 0; i<v1.length; i++) {
			for(int j = 0; j <v2.length ; j++) {
				// Values are ";"-separated IDs. A "-1" on either side, or any ID shared by both
				// sides, fails the check.
				if ((v1[i].equals("-1")) || (v2[j].equals("-1")) || (v1[i].equals(v2[j]))) {
					return false;
				}
			}
		}

		IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), sDicName);
		/*不能存在上下级的凭证字*/
		for(int i = 0; i<v1.length; i++) {
			// Walks each ancestor of a v1 entry until the parent ID is 0 or less, and fails if
			// that ancestor is listed in v2. The next loop does the same from v2 to v1.
			for (int v = Integer.valueOf(dic.getParentID(VariantConvertor.toInt(v1[i]))) ;v > 0;v = Integer.valueOf(dic.getParentID(v))) {
				for(int j = 0; j <v2.length ; j++) {
					if (v == VariantConvertor.toInt(v2[j])) {
						return false;
					}
				}
			}
		}
		for(int i=0; i<v2.length; i++) {
			for (int v = Integer.valueOf(dic.getParentID(VariantConvertor.toInt(v2[i]))) ;v > 0; v = Integer.valueOf(dic.getParentID(v))) {
				for(int j=0; j<v1.length; j++) {
					
					if (v == VariantConvertor.toInt(v1[j])) { 
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/*凭证科目模板检查*/
	private boolean pVoucherModeCheck(BillViewer ui,String sKey) throws Throwable {
		
		Env env = App.getEnv(ui);
		int lVoucherTypeID = VariantConvertor.toInt(ui.getValue(sKey));
		// A negative template ID means no template check is done.
		if (lVoucherTypeID < 0) {
			return true; //模板字典为空时,表示不检查
		}
		BKRowSet rstCur = ui.getBillDoc().rstData();

		if(rstCur.bkSize() <= 0) {
			return true; //如果该表无记录直接返回真	
		}
		
		String sSQL = "select Direction,Have,NoHave from ERA_VoucherTypeCheck where id="+lVoucherTypeID;
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		if(rst.bkSize() <= 0) {
			return true; //如果该模板字典无记录直接返回真	
		}
		
		// The row filter is changed below, so the current status is saved here and restored before
		// every return.
		String sBackRstStatus = rstCur.getRowSetStatus();
		rst.bkFirst();
		
		while(!rst.bkIsAfterLast()) {
			int lDirection = VariantConvertor.toInt(rst.bkGetInt("Direction"));
			String sHaveValue =  VariantConvertor.toString(rst.bkGetString("Have"));
			String sNoHaveValue = VariantConvertor.toString(rst.bkGetString("NoHave"));
			
			IDictionary dicAccount = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), "Account");
			// bHave starts false for each template row. Every template row needs at least one
			// filtered line that satisfies Have, or the check fails.
			boolean bHave = false;
			
			// Direction 0 checks all detail lines; any other value checks only lines whose
			// VDirection matches.
			if(lDirection == 0) {
				rstCur.setFilter("");
			}
			else {
				rstCur.setFilter("VDirection="+lDirection);
			}
			rstCur.bkFirst();
			
			for(int i=0;i< rstCur.bkSize();i++) {
				int lAccountID = rstCur.bkGetInt("AccountId");
				
				// Checks the line's account and then each ancestor in turn, so a Have or NoHave
				// entry on a parent account covers its children.
				do {
					if(StringUtil.isBlankOrNull(sHaveValue) || sHaveValue.equals("-1")) {
						bHave = true;
					}
					if(!bHave && ( sHaveValue.indexOf(VariantConvertor.toString(lAccountID)) >= 0)) {
						bHave = true;
					}
					
					// A NoHave hit on the account or any of its ancestors fails the check at once.
					if(!StringUtil.isBlankOrNull(sNoHaveValue) && !sNoHaveValue.equals("-1")) {
						if(sNoHaveValue.indexOf(VariantConvertor.toString(lAccountID)) >=0) {
							rstCur.setRowSetStatus(sBackRstStatus);
							return false;
						}
					}
					
					lAccountID = Integer.valueOf(dicAccount.getParentID(lAccountID));
				}
				while(lAccountID > 0);
				rstCur.bkNext();
			}
			
			rst.bkNext();
			
			if(!bHave) {
				rstCur.setRowSetStatus(sBackRstStatus);
				return false;
			}
		}
		
		rstCur.setRowSetStatus(sBackRstStatus);
		return true;
	}
	
	/*科目余额上限检查*/
	private boolean pBalCheck(BillViewer ui, int lngCurPeriodID) throws Throwable {

		Env env = App.getEnv(ui);
		String strErr = "";
		HashMap<String, Double> map = new HashMap<String, Double>();
		ArrayList<String> akeys = new ArrayList<String>();
		String skey = null;
		String sAccountID = null;
		BKRowSet rstCur = ui.getBillDoc().rstData();

		int iLimitType = 0;
		double dMoney = 0.0;
		if(rstCur.bkSize() == 0) {
			return true;
		}

		IDictionary oDic = BKDictionarys.INSTANCE.getDictionaryInstance(env, "Account");
		RefParameter<Integer> refLocation = new RefParameter<Integer>();
		boolean hasCorpID = false;
		hasCorpID = oDic.getMetaTable().MetaFields.dbColumnExist("corpID", refLocation);
		rstCur.bkFirst();
		
		while(!rstCur.bkIsAfterLast()) {
			int lngAccountID = rstCur.bkGetInt("AccountId");
			sAccountID = VariantConvertor.toString(lngAccountID);
			// Any LimitType other than 1 counts as a lower limit (0).
			iLimitType = rstCur.bkGetInt("LimitType") == 1 ? 1 : 0;
			dMoney =  rstCur.bkGetDouble("ControlMoney");
			
			// Key is account ID plus limit type, e.g. "1001_1". A second row with the same key
			// throws at once.
			skey = lngAccountID + "_" + iLimitType;
			if(map.containsKey(skey)) {
				String sCode = VariantConvertor.toString(ui.evaluateUIExp("GetItemPropByID(Account," + lngAccountID + ",Code)"));
				String sName = VariantConvertor.toString(ui.evaluateUIExp("GetItemPropByID(Account," + lngAccountID + ",Name)"));
				strErr = "科目余额设置错误:‘" + sCode + " " + sName+"’科目设置了多条" + (iLimitType == 1 ? "上限" : "下限") + "记录,请修正!";
				throw new BKError(strErr); /*科目余额上下限超过一条的数据 */
			}
			map.put(skey, dMoney);

			if(!akeys.contains(sAccountID)) {
				akeys.add(sAccountID);
			}
				
			// Balance is the period's era_nbalance amount plus the signed voucher amounts of all
			// later periods for this account.
			String sSQL = "select AccountID,sum(NativeMoney_E) as NativeMoney_E,Code,Name,Direction From (select AccountId,sum(NativeMoney_E)  as NativeMoney_E ,Code,Name ,Direction from era_nbalance a left join ERA_Account b on a.accountid=b.id Where Periodid = "+lngCurPeriodID+" and accountid="+lngAccountID+" and a.corpid="+env.getCorpID()+" and b.corpid="+env.getCorpID()+" group by accountid"+
						  " union select AccountID ,Sum(VDirection * NativeMoney) as NativeMoney_E,Code,Name,Direction  From Era_VoucherHead h join Era_VoucherDtl d on h.BillID=D.BillID join Era_Account a " +
						  " on d.AccountID=A.ID where PeriodID>"+lngCurPeriodID+" and accountid="+lngAccountID+" and h.corpid="+env.getCorpID()+" and a.corpid="+env.getCorpID()+" group"+
						  " by accountid) a Group by Accountid";
			BKRowSet rsttemp = BillMidLib.MBillContext_DBQuery(sSQL, env);
			
			if(rsttemp.bkSize()>0) {
				String sCode = rsttemp.bkGetString("Code");
				String sName = rsttemp.bkGetString("Name");
				// The sum is multiplied by the account Direction, so it can be compared with the
				// limit on the account's own side.
				Double ret = rsttemp.bkGetDouble("NativeMoney_E")*rsttemp.bkGetInt("Direction");

				// Balance breaches are collected in strErr and thrown together after the loop.
				// Duplicate limits and an upper limit below the lower one throw right away
				// instead.
				if(iLimitType == 1) {
					if(dMoney < ret) {
						strErr += "科目"+sCode+sName+"的上限金额:"+dMoney+"，已小于该科目余额:"+rsttemp.bkGetDouble("NativeMoney_E");
					}
				}
				else {
					if(dMoney > ret) {
						strErr += "科目"+sCode+sName+"的下限金额:"+dMoney+",已大于该科目余额:"+rsttemp.bkGetDouble("NativeMoney_E");
					}
				}
			}
			rstCur.bkNext();
		}
		double uplimit = 0.0 , downlimit = 0.0;
		for(int i = 0 ;i < akeys.size(); i++) {
			skey = akeys.get(i);
			// Only accounts that have both an upper and a lower limit are compared.
			if(map.containsKey(skey + "_0") && map.containsKey(skey + "_1")) {
				uplimit = (Double)map.get(skey + "_1");
				downlimit = (Double)map.get(skey + "_0");
				if(uplimit < downlimit) {
					String sCode = VariantConvertor.toString(ui.evaluateUIExp("GetItemPropByID(Account," + skey + ",Code)"));
					String sName = VariantConvertor.toString(ui.evaluateUIExp("GetItemPropByID(Account," + skey + ",Name)"));
					strErr = "科目:'"+sCode+" "+sName+"'设置的上限金额不可以小于下限金额,请修正!";
					throw new BKError(strErr);
				}
			}
		}
		
		if(strErr.length()>0) {
			throw new BKError(12345, "", "科目余额设置错误" + strErr);
		}
		return true;
	}
	
	/**
	 * Sums NativeMoney × VDirection × lDirection over all rows, then subtracts the map value
	 * stored for the AccountID.
	 */
	private double pGetVchTotalNativeMoney(BKRowSet rst,int lDirection,Map <String ,Double> map) throws Throwable {
		double ret = 0;

		rst.bkFirst();
		while(!rst.bkIsAfterLast()) {
			double v = 0;
			v = rst.bkGetDouble("NativeMoney");
			v = v * ((double)rst.bkGetInt("VDirection"));
			v = v * ((double)lDirection);
			ret += v;
			rst.bkNext();
		}
		if(map.get(rst.bkGetString("AccountID"))!=null){
			ret -= map.get(rst.bkGetString("AccountID"));
		}
		
		return ret;
	}

}
