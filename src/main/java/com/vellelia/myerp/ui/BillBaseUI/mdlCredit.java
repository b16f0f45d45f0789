/*
 * Checks a dealer's configured credit limits against open invoices and the bill being entered, and
 * rejects the bill when any limit fails. pGetCreditSetting loads the dealer's limits into
 * TypeCredit entries. Five passes then each handle one credit type, set a remaining margin
 * (DemandValue) and a pass flag, and run their database query at most once. CreditControl throws
 * on the first failed entry in Code order. A static ID-to-Code map, filled on first use, turns
 * CP_Credit IDs into credit types.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;

import java.util.Date;
import java.util.HashMap;

public class mdlCredit {
	
	/**
	 * Filled once per JVM from CP_Credit and never reloaded, so credit definitions added later
	 * have no Code here.
	 */
	private static HashMap<Integer, String> oColCreditPoint = null;
		
	public static Boolean CreditControl(int DealerID, BillViewer oUIDoc) throws Throwable {

		TypeCredit[] tCredit;
		RefParameter<TypeCredit[]> refCredit = new RefParameter<TypeCredit[]>(new TypeCredit[1]);
		// A dealer with no credit rows is not limited at all: the check passes without evaluating
		// anything.
		if(!mdlCredit.pGetCreditSetting(App.getEnv(oUIDoc), DealerID, refCredit)) return true;
		tCredit = refCredit.getValue();
		
		CreditControl4_0(DealerID, tCredit,  oUIDoc);
		CreditControl4_1(DealerID, tCredit,  oUIDoc);
		CreditControl4_2(DealerID, tCredit,  oUIDoc);
		CreditControl4_3(DealerID, tCredit,  oUIDoc);//目前采用+1对待，当前单据
		CreditControl4_4(DealerID, tCredit,  oUIDoc); //信用检查
		

		// Entries are checked in Code order, and only the first failing one is reported; the unit
		// suffix depends on its credit type, and other types get none.
		for (int i=0;i<tCredit.length;i++) {
			TypeCredit tTypeCredit = tCredit[i];
			if(tTypeCredit==null) continue;
			if(tTypeCredit.getPassed()) continue;
			String sDanWei = "";
			switch(tTypeCredit.getCreditType()) {
				case ect_TimeLimit:
					sDanWei="天";
					break;
				case ect_DealDegree:
					sDanWei="笔";
					break;
				case ect_MonthControl:
					sDanWei="号";
					break;
			}
			String sDeptction = App.t(tTypeCredit.getDepiction() + "：%s"+sDanWei+",差额：%s");
			sDeptction = String.format(sDeptction, tTypeCredit.getCreditValue(), tTypeCredit.getDemandValue());
			// ResultCode is set on the bill document before the exception so the caller can see
			// the check failed.
			oUIDoc.getBillDoc().ResultCode = 1;
			throw new BKError(12345, null, App.t(App.t("信用检查不通过。") +sDeptction));
		}
		return true;
	}

	
	private static void CreditControl4_0(int DealerID,TypeCredit[] tCredit,BillViewer oUIDoc) throws Throwable {
		Boolean HasGetDate = false;
		double DataValue = 0;
		for(int i=0;i<tCredit.length;i++){
			TypeCredit tTypeCredit = tCredit[i];
			if(tTypeCredit == null) continue;
			if(tTypeCredit.getCreditType()!= EnumCreditType.ect_UnHookSum) continue;
			if(!HasGetDate) {
				// The open unhooked total is queried only for the first matching entry; later
				// unhooked-sum entries reuse it.
				String sSQL = "SELECT Sum(UNHOOKBASICSUM) as UNHOOKBASICSUM FROM V_Imp_Invoice WHERE Status=10 AND BillTypeID in (select ID from cp_billtype where BussType=1 and BillClass=1) AND DealerID=" + DealerID;
				BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, App.getEnv(oUIDoc));
				DataValue = oRst.bkGetDouble(1);
				HasGetDate = true;
			}
			double CurValue = VariantConvertor.toDouble(oUIDoc.evaluateUIExp("SumValue(BasicSum)"));
			// Margin = limit − open unhooked total − this bill's BasicSum; e.g. limit 10000, open
			// 7000, bill 2500 gives 500 and passes, while a 3500 bill gives −500 and fails.
			tTypeCredit.setDemandValue(VariantConvertor.toDouble(tTypeCredit.getCreditValue()) - DataValue - CurValue);
			tTypeCredit.setPassed(tTypeCredit.getDemandValue()>=0);
		}
		
	}
	
	private static void CreditControl4_1(int DealerID,TypeCredit[] tCredit,BillViewer oUIDoc) throws Throwable{
		Boolean HasGetDate = false;
		int DataValue = 0;
		for (int i=0;i<tCredit.length;i++) {
			TypeCredit tTypeCredit = tCredit[i];
			if (tTypeCredit == null) continue;
			if (tTypeCredit.getCreditType()!= EnumCreditType.ect_TimeLimit) continue;
			if (!HasGetDate) {				
				String sSQL = "SELECT Min(BillDate) as BillDate FROM V_Imp_Invoice WHERE Status=10 AND UNHOOKBASICSUM >0 AND BillTypeID in (select ID from cp_billtype where BussType=1 and BillClass=1) AND DealerID = " + DealerID; 
				BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, App.getEnv(oUIDoc));
				// With no open invoice for the dealer the age is 0, so any non-negative day limit
				// passes.
				if(StringUtil.isBlankOrStrNull(oRst.bkGetObject(1))) {
					DataValue = 0;
				} else {
					int dServerDate = VariantConvertor.toInt(oUIDoc.evaluateUIExp("ServerDate()"));
					// Age in days of the oldest open invoice, from the integer forms of the server
					// date and the invoice date; a 30-day limit with a 45-day-old invoice gives
					// −15 and fails.
					DataValue = dServerDate - VariantConvertor.toInt(VariantConvertor.toDate(oRst.bkGetObject(1)));
				}
				HasGetDate = true;
			}
			tTypeCredit.setDemandValue(VariantConvertor.toInt(tTypeCredit.getCreditValue()) - DataValue);
			tTypeCredit.setPassed(tTypeCredit.getDemandValue()>=0);
		}
	}

	private static void CreditControl4_2(int DealerID,TypeCredit[] tCredit,BillViewer oUIDoc) throws Throwable{
		
		for(int i=0;i<tCredit.length;i++){
			TypeCredit tTypeCredit = tCredit[i];
			if(tTypeCredit==null) continue;
			if(tTypeCredit.getCreditType()!=EnumCreditType.ect_SingleSum) continue;
			double CurValue = VariantConvertor.toDouble(oUIDoc.evaluateUIExp("SumValue(BasicSum)"));
			tTypeCredit.setDemandValue(VariantConvertor.toDouble(tTypeCredit.getCreditValue()) - CurValue);
			tTypeCredit.setPassed(tTypeCredit.getDemandValue()>=0);
		}
		
	}

	private static void CreditControl4_3(int DealerID,TypeCredit[] tCredit,BillViewer oUIDoc) throws Throwable{
			
		
		Boolean HasGetDate	= false;
		double DataValue = 0;
		for (int i=0;i<tCredit.length;i++) {
			TypeCredit tTypeCredit = tCredit[i];
			if (tTypeCredit==null) continue;
			if (tTypeCredit.getCreditType() != EnumCreditType.ect_DealDegree) continue;
			if (!HasGetDate) {				
				String sSQL = "SELECT Count(1) FROM V_Imp_Invoice WHERE Status=10 AND UNHOOKBASICSUM >0 AND BillTypeID in (select ID from cp_billtype where BussType=1 and BillClass=1) AND DealerID = " + DealerID;
				BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, App.getEnv(oUIDoc));
				DataValue = oRst.bkGetDouble(1);
				HasGetDate = true;
			}

			// The extra 1 counts the bill being entered: limit 5 with 4 open invoices gives 0 and
			// passes, while 5 open invoices gives −1 and fails.
			tTypeCredit.setDemandValue(VariantConvertor.toDouble(tTypeCredit.getCreditValue()) - DataValue  - 1);
			tTypeCredit.setPassed(tTypeCredit.getDemandValue()>=0);
		}
	}

	private static void CreditControl4_4(int DealerID,TypeCredit[] tCredit,BillViewer oUIDoc) throws Throwable{
		Boolean HasGetDate = false;
		int DataValue  = 0;	
		for(int i=0;i<tCredit.length;i++) {
			TypeCredit tTypeCredit = tCredit[i];
			if(tTypeCredit==null) continue;
			if(tTypeCredit.getCreditType()!= EnumCreditType.ect_MonthControl) continue;			
			if(!HasGetDate) {
				// Only the first month-control entry sets the cutoff, after its day value is
				// clamped into 1–31; later entries share the same sum.
				int iCreditValue = VariantConvertor.toInt(tTypeCredit.getCreditValue());				
				if ( iCreditValue > 31 ) tTypeCredit.setCreditValue(31);
				if ( iCreditValue < 1 ) tTypeCredit.setCreditValue(1);
				iCreditValue = VariantConvertor.toInt(tTypeCredit.getCreditValue());
				Date dServerDate = VariantConvertor.toDate(oUIDoc.evaluateUIExp("ServerDate()"));
				int iServerDate = VariantConvertor.toInt( DateUtil.format(dServerDate, "dd"));
				Date dDate = null;
				// Before the configured day in the current month, the cutoff is that day in the
				// previous month, falling back to the previous month's last day when the month has
				// no such day (day 31 after April gives April 30). Otherwise it is that day in the
				// current month.
				if ( iServerDate < iCreditValue ) {					
					Date dPreDate = DateUtil.dateAdd("m", -1, dServerDate);
					String sDate = DateUtil.format(dPreDate, "yyyy-MM") + "-01";
					dDate = DateUtil.dateAdd("y", iCreditValue - 1, DateUtil.getDate(sDate));
					if ( !DateUtil.format(dDate, "MM").equals(DateUtil.format(dPreDate, "MM")) ) {
						dDate = DateUtil.dateAdd("d", -1, DateUtil.dateAdd("m", 1, DateUtil.getDate(sDate)));
					}
				} else {
					dDate = DateUtil.getDate(DateUtil.format(dServerDate, "yyyy-MM") + "-" + VariantConvertor.toString(iCreditValue));
				}
				
				// Open unhooked amounts on invoices dated strictly before the cutoff must be
				// cleared for the check to pass.
				String sSQL = "SELECT Sum(UNHOOKBASICSUM) FROM V_Imp_Invoice WHERE Status=10 AND BillTypeID in (select ID from cp_billtype where BussType=1 and BillClass=1) AND BillDate<" + UtilSQL.Date2SQLstr(App.getEnv(oUIDoc).getDBType(), dDate) + " AND DealerID=" + DealerID;
				BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, App.getEnv(oUIDoc));
				DataValue = oRst.bkGetInt(1);
				HasGetDate= true;
			}			
			tTypeCredit.setDemandValue(DataValue);
			// Unlike the other types, this passes only when the overdue sum is zero or below.
			tTypeCredit.setPassed(tTypeCredit.getDemandValue()<=0);
		}
	}

	private static Boolean pGetCreditSetting(Env env,int DealerID, RefParameter<TypeCredit[]> refCredit) throws Throwable {
		// The incoming array is ignored; the result is delivered by replacing refCredit.refValue.
		TypeCredit[] tCredit = refCredit.getValue();
		if(mdlCredit.oColCreditPoint==null){
			mdlCredit.oColCreditPoint = new HashMap<Integer, String>();
			String sSQL = "SELECT ID,Code FROM CP_Credit ORDER BY Code";
			BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
			if(oRst.bkSize()>0) {
				for (int i=0;i<oRst.bkSize();i++) {
					mdlCredit.oColCreditPoint.put(oRst.bkGetInt(1), oRst.bkGetString(2));
					oRst.bkNext();
				}
			}
		}
		String sSQL = " SELECT CreditType,CreditValue,ForeignName FROM CP_Credit H,CP_CreditDealer D WHERE H.ID = D.ID AND D.DealerID = " + DealerID + " ORDER BY Code";
		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		tCredit = null;
		if(oRst.bkSize()>0) {
			tCredit = new TypeCredit[oRst.bkSize()];
			oRst.bkFirst();
			TypeCredit tTypeCredit;
			EnumCreditType creditType;
			for(int i=0;i<oRst.bkSize();i++){
				tTypeCredit = new TypeCredit();
				tCredit[i] = tTypeCredit;
				// The Code of the credit definition, read as an integer, selects the
				// EnumCreditType.
				creditType = EnumCreditType.valueOf(VariantConvertor.toInt(mdlCredit.oColCreditPoint.get(oRst.bkGetInt(1))));
				tTypeCredit.setCreditType(creditType);
				tTypeCredit.setCreditValue(oRst.bkGetInt(2));
				tTypeCredit.setDepiction(oRst.bkGetString(3));
				oRst.bkNext();
			}
		}else {
			// Returning false leaves refCredit untouched.
			return false;
		}
		refCredit.refValue = tCredit;
		
		return true;
	}

	/**
	 * sPara is spliced in as the aggregate applied to CreditValue, e.g. "Max" gives
	 * Max(h.CreditValue), over this dealer's rows whose parent node (nodetype 1) has code sCode.
	 */
	public static int GetCCValueByDealer(BillViewer oUIDoc,int DealerID,String sCode,String sPara) throws Throwable{
		// sCode is embedded in a quoted SQL literal, so single quotes are doubled
		String sSQL = "SELECT "+sPara+"(h.CreditValue) as CreditValue FROM CP_Credit h join CP_CreditDealer d on h.ID = d.ID where dealerid="+DealerID+" and parentid in (select id from CP_Credit where nodetype=1 and code='"+String.valueOf(sCode).replace("'", "''")+"')";
		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, App.getEnv(oUIDoc));
		// Any row count other than one, or a non-numeric value, gives 0.
		if (oRst.bkSize()==1) {
			if (StringUtil.isNumeric(oRst.bkGetInt(1))) 
				return oRst.bkGetInt(1);
			else
				return 0;
		} else {
			return 0;
		}
	}
	
	
	
}
