/*
 * Holds process-wide static state for the costing screens: connection settings, operator and
 * location, period ids, account-closure choices and a version parsed from the command string. It
 * also supplies database helpers and formatting utilities. UIEntry and UICalc write this state and
 * read it back between calls, so a value is only as current as the last setter that ran. Queries
 * go through BillMidLib, while statements passed to Execute are sent as a remote request through
 * MidDispatchERA.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("serial")
public class UIGlobal {
	/**
	 * Binds each request to the MidDispatchERA dispatcher, so callers give only the target class,
	 * method and env.
	 */
	private static class ERARequest extends Request{
		ERARequest(String className, String methodName, Env env) {
			super(className, methodName, "com.vellelia.myerp.midera.MidDispatchERA", env);
		}
	}

	private static BillViewer oUIDoc;
	
	private static int DBType;
	private static String DSN;
	private static String Server;
	
	private static int CorpId;
	private static int OperatorId;
	
	private static int CurrentPeriodId;
	private static int NextPeriodId;
	private static int PreivousPeriodId;
	
	private static Period Period;
	private static CorpAw CurrentCorpAw;

	private static boolean IsAccountClosure;
	private static Date AccountClosureDate;
	
	private static String CommandString;
	private static String[] Version;
	
	
	/**
	 * Null until the first probe; after that it caches the probe's outcome.
	 */
	private static Boolean ExistWareHouseType = null;

	public static final int CostDigital = 2;// 成本价格小数位
	public static final int PriceDigital = 9;// 单价小数位
	
	
	public static void setOUIDoc(BillViewer oUIDoc) {
		UIGlobal.oUIDoc = oUIDoc;
	}

	public static BillViewer getOUIDoc() {
		return oUIDoc;
	}

	public static int getDBType() {
		return DBType;
	}
	public static void setDBType(int dBType) {
		DBType = dBType;
	}

	public static String getDSN() {
		return DSN;
	}

	public static void setDSN(String dSn) {
		DSN = dSn;
	}

	public static String getServer() {
		return Server;
	}

	public static void setServer(String server) {
		Server = server;
	}

	public static int getCorpId() {
		return CorpId;
	}

	public static void setCorpId(int corpId) {
		CorpId = corpId;
	}

	public static int getOperatorId() {
		return OperatorId;
	}

	public static void setOperatorId(int operatorId) {
		OperatorId = operatorId;
	}

	public static Period getPeriod() {
		return Period;
	}

	public static void setPeriod(Period period) {
		Period = period;
	}

	public static CorpAw getCurrentCorpAw() {
		return CurrentCorpAw;
	}

	public static void setCurrentCorpAw(CorpAw currentCorpAw) {
		CurrentCorpAw = currentCorpAw;
	}

	public static boolean getIsAccountClosure() {
		return IsAccountClosure;
	}

	public static void setIsAccountClosure(boolean isAccountClosure) {
		IsAccountClosure = isAccountClosure;
	}

	public static Date getAccountClosureDate() {
		return AccountClosureDate;
	}

	public static String getAccountClosureDateToString() {
		return VariantConvertor.toString(AccountClosureDate);
	}

	public static void setAccountClosureDate(Date accountClosureDate) {
		AccountClosureDate = accountClosureDate;
	}
	
	public static String getCommandString() {
		return CommandString;
	}

	public static void setCommandString(String commandString) {
		CommandString = commandString;
		
		// The part after the first | is split on _ into the version: a|trunk_1_2 gives trunk, 1,
		// 2. With no | the version defaults to trunk, 0, 0.
		String[] asCmdString=StringUtil.split(CommandString, "|");
		if(asCmdString.length>1){
			setVersion(StringUtil.split(asCmdString[1], "_"));
		}
		else{
			String[] sVersions={"trunk","0","0"};
			setVersion(sVersions);
		}
	}
	
	public static String[] getVersion() {
		return Version;
	}

	public static void setVersion(String[] version) {
		Version = version;
	}
	
	public static boolean getExistWareHouseType(Env env){
		try{
			if(ExistWareHouseType==null){
				// The 1=2 condition returns no rows, so the query only checks that the column can
				// be selected. Any Throwable marks the column as absent, and either result is kept
				// for later calls.
				Query("select WareHouseType from CP_WareHouse where CorpId="+UIGlobal.getCorpId()+" and 1=2", env);
				ExistWareHouseType=true;
			}
		}
		catch(Throwable t){
			ExistWareHouseType=false;
		}
		
		return ExistWareHouseType;
	}

	public static void setExistWareHouseType(boolean existWareHouseType) {
		ExistWareHouseType = existWareHouseType;
	}
	
	public static void setCurrentPeriodId(int currentPeriodId) {
		CurrentPeriodId = currentPeriodId;
	}

	public static int getCurrentPeriodId() {
		return CurrentPeriodId;
	}

	public static void setNextPeriodId(int nextPeriodId) {
		NextPeriodId = nextPeriodId;
	}

	public static int getNextPeriodId() {
		return NextPeriodId;
	}

	public static void setPreivousPeriodId(int preivousPeriodId) {
		PreivousPeriodId = preivousPeriodId;
	}

	public static int getPreivousPeriodId() {
		return PreivousPeriodId;
	}


	public static BKRowSet Query(String sSQL, Env env) {
		return BillMidLib.MBillContext_DBQuery(sSQL, true, false, env);
	}

	public static void Execute(Env env, String sSQL) {
		String[] lSQLs = new String[1];
		lSQLs[0] = sSQL;
		Execute(env, lSQLs);
	}

	public static void Execute(Env env, ArrayList<String> lSQLs) {
		Execute(env, lSQLs.toArray(new String[0]));
	}

	/**
	 * Both other overloads end here, so each statement batch travels as one array in a single
	 * request.
	 */
	public static void Execute(Env env, String[] lSQLs) {
		Request r = new ERARequest(
				"VelleliaERADBSource_OdbcActivity", "Execute", env);
		r.addPara(0, lSQLs);
		r.addReturnObject();
		r.request();
	}
	
	public static String stringFormat(String string, Object... arr) {
		String[] tgtStrings = StringUtil.getStringArrayBYArray(arr);
		String returnString = string;
		// Each {i} placeholder is replaced by the i-th converted argument, so
		// stringFormat("{0}-{1}", x, y) puts x's string before the dash and y's after it. A
		// placeholder with no matching argument stays as written.
		for (int i = 0; i < tgtStrings.length; i++) {
			returnString = StringUtil.replaceAll(returnString, "{" + i + "}",
					tgtStrings[i]);
		}

		return returnString;
	}
	
	public static String getDiffDateToString(Date begin,Date end){
		long diff=end.getTime()-begin.getTime();
		// Whole seconds give the day, hour, minute and second parts, and the leftover milliseconds
		// come from diff. For example, 90061001 ms gives 1 day, 1 hour, 1 minute, 1 second and 1
		// millisecond. end must not be earlier than begin for the parts to be non-negative.
		long between=diff/1000;

		long day=between/(24*3600);
		long hour=between%(24*3600)/3600;
		long minute=between%3600/60;
		long second=between%60;
		long millisecond=diff%1000;
		return ""+day+"天"+hour+"小时"+minute+"分"+second+"秒"+millisecond+"毫秒";
	}
	
	public static BigDecimal round( BigDecimal BigDecimalValue, int scale)  
	    {  
	        // Rebuilds the value from its string form, then rounds half up, so 2.345 at scale 2
	        // becomes 2.35.
	        String text = BigDecimalValue.toString();  
	        BigDecimal bd = new BigDecimal(text);  
	        bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);  
	  
	        return bd;  
	    }

}
