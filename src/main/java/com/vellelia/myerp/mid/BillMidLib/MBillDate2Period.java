/*
 * Maps dates to accounting-period keys and steps between those keys, under four period kinds named
 * by sPeriodName: Day, Week, Month and Period. Day, Week and Month keys are computed from the date
 * alone, while Period keys are IDs read from the CP_Period table, filtered by the corporation ID
 * from the context's environment. date2Period returns a typed key and date2PeriodStr returns a
 * string key. getBetweenPeriod lists every key in a range, getFirstDateOfPeriod maps a key back to
 * a date, and the previous/next methods step by one key. An unrecognised kind trips an assert and
 * otherwise yields null or -1.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.BKDate;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BKMSysBase.SysDBQuery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 根据帐套周期名称得到该周期的实际名称
 */
public class MBillDate2Period implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Returns a Date for Day, an Integer for Week, Month and Period, or null for any other kind.
	 * Kind names are matched case-insensitively.
	 */
	public static Object date2Period(MBillContext oContext, java.util.Date date, String sPeriodName)//sPeriodName为CP_ACPeriod.PeriodName,即周期名称
	    throws Throwable {
	    if (sPeriodName.equalsIgnoreCase("Day")) {//如果为日帐，则按日返回。
	        return (date);
	    } else if (sPeriodName.equalsIgnoreCase("Week")) {//如果为周，则计算从2003.12.01日开始为第一周
	        java.util.Date firstWeekStart = DateUtil.getDate("2003-12-01");
	        // The week number is the difference of the two toInt values, integer-divided by 7,
	        // plus 1. A difference of 10 gives 10/7+1 = 2. Java division truncates toward zero, so
	        // a difference of -3 also gives week 1.
	        Integer l = (VariantConvertor.toInt(date) - VariantConvertor.toInt(firstWeekStart)) / 7 + 1;
	 
	        return (l);
	    } else if (sPeriodName.equalsIgnoreCase("Month")) {//如果为月，则返回Year*100+Month;
	        // java.util.Date.getYear() counts years from 1900 and getMonth() starts at 0, so
	        // both are adjusted and 2024-03-15 gives 2024*100+3 = 202403, the same value
	        // date2PeriodStr builds for the same date.
	        Integer lMonth = (date.getYear() + 1900) * 100 + date.getMonth() + 1;//此处有点怪之处。
	        return (lMonth);
	    } else if (sPeriodName.equalsIgnoreCase("Period")) {

	        String sDate = UtilSQL.DateTime2SQLstr(oContext.getDBM().getDBType(), date);
	        BKRowSet rst = null;
	        try {
	            // The date must fall within StartDate..EndDate, both inclusive. A failing query is
	            // reported with the same "no period" message as an empty result.
	            rst = oContext.getDBM().getResultSet("select ID from CP_Period where CorpID=" + oContext.getEnv().getCorpID() + " and StartDate<=" + sDate + " and EndDate>=" + sDate);
	        } catch (Throwable e) {
	            e.printStackTrace();
	            throw new RuntimeException("没有" + sDate + "所在的会计期");
	        }
	        // Zero rows and several overlapping rows are both rejected, so the returned ID is
	        // never a guess between periods.
	        if (rst.bkSize() != 1) {
	            throw new RuntimeException("没有" + sDate + "所在的会计期");
	        }
	        rst.bkFirst();
	        return (rst.bkGetInt(1));

	    } else {
	        assert false;
	        return null;
	    }
	}
	
	/*
	 * 以指定的周期长度返回相应期间的String类型表示形式
	 */
	public static String date2PeriodStr(MBillContext oContext, java.util.Date date, String sPeriodName)//sPeriodName为CP_ACPeriod.PeriodName,即周期名称
	    throws Throwable {
		// Wraps the Date in a BKDate so that both overloads share one implementation.
		BKDate bkDate = new BKDate(date);
		return date2PeriodStr(oContext, bkDate, sPeriodName);
	}
	
	/*
	 * 以指定的周期长度返回相应期间的String类型表示形式
	 */
	public static String date2PeriodStr(MBillContext oContext, BKDate date, String sPeriodName)//sPeriodName为CP_ACPeriod.PeriodName,即周期名称
	    throws Throwable {
	    if (sPeriodName.equalsIgnoreCase("Day")) {//如果为日帐，则按日返回。
	    	return date.getStringValue("yyyy-MM-dd");
	    } else if (sPeriodName.equalsIgnoreCase("Week")) {//如果为周，则返回yyyyMMdd格式的日期
	        // Unlike date2Period, which returns a week count, Week returns the date itself as a
	        // compact yyyyMMdd string.
	        return date.getStringValue("yyyyMMdd");
	    } else if (sPeriodName.equalsIgnoreCase("Month")) {//如果为月，则返回Year*100+Month;
	        // Here 1900 is added back and the month made 1-based, so 2024-03-15 gives "202403".
	        Integer lMonth = (date.getValue().getYear()+1900) * 100 + date.getValue().getMonth() + 1;//此处有点怪之处。
	        return (lMonth).toString();
	    } else if (sPeriodName.equalsIgnoreCase("Period")) {

	        String sDate = UtilSQL.DateTime2SQLstr(oContext.getDBM().getDBType(), date.getValue());
	        BKRowSet rst = null;
	        // Same lookup as date2Period, but a failure here does not throw.
	        try {
	            rst = oContext.getDBM().getResultSet("select ID from CP_Period where CorpID=" + oContext.getEnv().getCorpID() + " and StartDate<=" + sDate + " and EndDate>=" + sDate);
	        } catch (Throwable e) {
	            e.printStackTrace();
	            DebugUtil.debug("没有" + sDate + "所在的会计期");
	            //无会计期时按月返回
	            return date.getStringValue("yyyyMM");
	        }
	        if (rst.bkSize() != 1) {
	        	DebugUtil.debug("没有" + sDate + "所在的会计期");
	        	//无会计期时按月返回
	            return date.getStringValue("yyyyMM");
	        }
	        rst.bkFirst();
	        return (rst.bkGetString(1));

	    } else {
	        assert false;
	        return null;
	    }
	}
	
	

	/**
	 * @param context
	 * @param vLeft
	 * @param vRight
	 * @param sPeriodName
	 * @param avMid   [by ref] 对应的基期集合
	 * @return   返回avMid中加入的期间个数；vLeft不在vRight之前时返回-1
	 */
	public static int getBetweenPeriod(MBillContext context, Object vLeft, Object vRight, String sPeriodName, ArrayList<Object> avMid) throws Throwable {
	    //如果前时间>当前时间，返回-1
	    if (VariantConvertor.before(vLeft, vRight) == false) {
	        // Returns -1 whenever before reports false, and in that case nothing is added to
	        // avMid.
	        return -1;
	    }
	    
	    // Kind names are compared case-sensitively here, unlike in the other methods.
	    if (sPeriodName.equals("Day")) {
	    	// j is the difference of the two dates' toInt values, and each step of i turns back
	    	// into the next date. Because the loop is inclusive, dates three apart add four
	    	// "yyyy-MM-dd" strings and return 4.
	    	int j = VariantConvertor.toInt(VariantConvertor.toDate(vRight)) - VariantConvertor.toInt(VariantConvertor.toDate(vLeft));
	    	//格式化日期
	    	for(int i = 0; i <= j; i++){
	    		avMid.add(com.vellelia.myerp.common.DateUtil.format(VariantConvertor.toDate(VariantConvertor.toInt(VariantConvertor.toDate(vLeft)) + i),"yyyy-MM-dd"));
	    	}
	    	
	        return (j + 1);
	    } else if (sPeriodName.equals("Week")) {
	    	int j = 0;
	    	for(int i = 0; i < j; i++){
	    		avMid.add(""+vLeft+i);
	    	}
	        return j;
	    } else if (sPeriodName.equals("Month")) {
	    	// Both bounds are converted with toInt, so Month callers pass Year*100+Month keys such
	    	// as 202401 and 202403. The resulting keys are added as strings.
	    	Integer[] alMonth = com.vellelia.myerp.common.DateUtil.getMonthBetween(VariantConvertor.toInt(vLeft),VariantConvertor.toInt(vRight));

	    	for(int i = 0; i < alMonth.length; i++){
	    		avMid.add(alMonth[i].toString());
	    	}

	    	return alMonth.length;
	    } else if (sPeriodName.equals("Period")) {
	        //取得周期ID在vLeft和vRight之间的周期ID
	        BKRowSet rst = context.getDBM().getResultSet("select ID from CP_Period where CorpID=" + context.getEnv().getCorpID() + " and ID>=" + VariantConvertor.toInt(vLeft) + " and ID<=" + VariantConvertor.toInt(vRight) + " order by ID");
	        if (rst.bkSize() == 0) {
	            rst.close();
	            // An empty ID range returns -1 rather than 0, the same value as a reversed range.
	            return -1;
	        }

	        // bkAbsolute is 1-based, which is why it is given i + 1.
	        for (int i = 0; i < rst.bkSize(); i++) {
	            rst.bkAbsolute(i + 1);
	            avMid.add(rst.bkGetString(1));
	        }
	        int size = rst.bkSize();
	        rst.close();
	        return size;
	    } else {
	        assert false;
	        return -1;
	    }
	}
	
	// 返回期间的第一天，如果找不到返回null
	//vPeriod,期间号
	//sPeriodName,期间类别名
	public static java.util.Date getFirstDateOfPeriod(MBillContext context, Object vPeriod, String sPeriodName)
	    throws Throwable {
	    if (sPeriodName.equalsIgnoreCase("Day")) {
	    	//日
	        return (com.vellelia.myerp.common.DateUtil.getDate(vPeriod.toString()));//返回周期对应的日期
	    } else if (sPeriodName.equalsIgnoreCase("Week")) {
	    	//周
	    	return null;
	    } else if (sPeriodName.equalsIgnoreCase("Month")) {
	    	//月
	        return com.vellelia.myerp.common.DateUtil.getFirstDateInMonth(VariantConvertor.toInt(vPeriod) / 100, VariantConvertor.toInt(vPeriod) % 100);
	    } else if (sPeriodName.equalsIgnoreCase("Period")) {
	        //根据周期获取开始日期
	        BKRowSet rst = context.getDBM().getResultSet("Select StartDate from CP_Period where CorpID=" + context.getEnv().getCorpID() + " and ID=" + VariantConvertor.toInt(vPeriod));
	        // The row is read without first checking the row count.
	        rst.bkFirst();
	        return rst.bkGetDate(1);//返回该周期的开始日期
	    }
	    return null;
	}


	/**
	 * Writes the previous key back into the holder and returns the same value, so the caller's
	 * variable moves one period back.
	 */
	public static Integer getPreviousPeriod(MBillContext context, RefParameter<Integer> vPeriod, String sPeriodName) throws Throwable {
	    vPeriod.setValue(MBillDate2Period.getPreviousPeriod(context, vPeriod.getValue().intValue(), sPeriodName));
	    return vPeriod.getValue();

	}

	public static int getPreviousPeriod(MBillContext context, int vPeriod, String sPeriodName) throws Throwable {
	    // The before-start marker is passed through unchanged, so stepping back from it stays at
	    // the marker.
	    if (vPeriod == DataConstant.LNG_BEFORE_START_PERIOD.intValue()) {
	        return DataConstant.LNG_BEFORE_START_PERIOD;//返回初始的帐套周期的前一周期
	    }
	    if (sPeriodName.equalsIgnoreCase("Day") || sPeriodName.equalsIgnoreCase("Week")) {
	        //如果帐套周期为天或周,则vPerioid 的前一日为vPeriod-1
	        return vPeriod - 1;
	    } else if (sPeriodName.equalsIgnoreCase("Month")) {
	        //如果帐套周期为月，则对vPeriod以
	        //最便利的方式求上一个期间
	        return DateUtil.getPreviousMonth(vPeriod, 1);
	    } else if (sPeriodName.equalsIgnoreCase("Period")) { //从帐套周期表中取前一个周期
	        // Taking the first row of the descending order gives the largest ID below vPeriod,
	        // which is the nearest earlier period.
	        String sSQL = "select ID from CP_Period where CorpID = " + context.getEnv().getCorpID() + " and ID < " + vPeriod + " order by ID desc";
	        BKRowSet rst = SysDBQuery.DBQuery(context, sSQL, false, null);
	        if (rst.bkSize() == 0) {
	            // 0 is returned when there is no earlier period for this corporation.
	            return 0; //表明无上一帐套周期
	        }
	        rst.bkFirst();
	        Integer lPeriod = rst.bkGetInt(1);
	        return (lPeriod);

	    } else {

	        assert false;
	        return -1; //错误，异常
	    }
	}

	/**
	 * Writes the next key back into the holder, in the same way as the previous-period overload.
	 */
	public static int getNextPeriod(MBillContext context, RefParameter<Integer> vPeriod, String sPeriodName) throws Throwable {
	    vPeriod.setValue(MBillDate2Period.getNextPeriod(context, vPeriod.getValue().intValue(), sPeriodName));
	    return vPeriod.getValue().intValue();

	}

	/**
	 * There is no before-start check here, unlike in getPreviousPeriod.
	 */
	public static int getNextPeriod(MBillContext context, int vPeriod, String sPeriodName) throws Throwable {
	    if (sPeriodName.equalsIgnoreCase("Day") || sPeriodName.equalsIgnoreCase("Week")) {
	        //如果帐套周期为天或周,则vPerioid 的后一日为vPeriod+1
	        return vPeriod + 1;
	    } else if (sPeriodName.equalsIgnoreCase("Month")) {
	        //如果帐套周期为月，则对vPeriod以
	        //最便利的方式求下一个期间
	        return DateUtil.getNextMonth(vPeriod, 1);
	    } else if (sPeriodName.equalsIgnoreCase("Period")) { //从帐套周期表中取后一个周期
	        // Taking the first row of the ascending order gives the smallest ID above vPeriod,
	        // which is the nearest later period. When there is none, 0 is returned.
	        String sSQL = "select ID from CP_Period where CorpID = " + context.getEnv().getCorpID() + " and ID > " + vPeriod + " order by ID asc";
	        BKRowSet rst = SysDBQuery.DBQuery(context, sSQL, false, null);
	        if (rst.bkSize() == 0) {
	            return 0; //表明无下一帐套周期
	        }
	        rst.bkFirst();
	        Integer lPeriod = rst.bkGetInt(1);
	        return (lPeriod);

	    } else {

	        assert false;
	        return -1; //错误，异常
	    }
	}

}
