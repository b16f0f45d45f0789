/*
 * Reads and writes per-corporation period settings, stored as name/value rows in SCM_BillConfig
 * keyed by CorpID and ConfigName, and reads the accounting-period table cp_period. The private
 * Period lookup backs every getter and every setter's checks. Each setter first queries the
 * existing rows, then runs one delete, update or insert. The checks force an order of writes: an
 * initialization period must exist before an enable period is stored, and an enable period before
 * a current period. Once a JustStartPeriod row exists, the start and enable periods can no longer
 * be changed.
 */
package com.vellelia.myerp.mid.BillMidEx;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.BKDate;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.Serializable;
import java.util.Date;

/**
 * 期间设置公用类（自己维护）
 *  
 */
public class MBillSetPeriodEx implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * ConfigName keys stored in SCM_BillConfig; each getter and setter passes one of them to
	 * Period.
	 */
	private static final String eptStartPeriod = "StartPeriod";// 初始化期间
	private static final String eptEnablePeriod = "EnablePeriod";// 启用期间
	private static final String eptEnablePeriodex = "EnablePeriodEx";//启用期间
	private static final String eptCurrentPeriod = "CurPeriod";// 当前期间
	/**
	 * SetStartPeriod, SetEnablePeriod and SetEnableExPeriod check whether this row exists,
	 * whatever its value, and SetJustStartPeriod toggles it.
	 */
	private static final String eptJustStartDate = "JustStartPeriod";// 当前期间
	
	private static final String STR_PERIOD_PERIOD = "Period";
	
	/**
	 * MBillContext context BKDate dStart BKDate dEnable BKDate dCurrent
	 * 取期间信息
	 */
	public static boolean GetPeriodMid(MBillContext context, BKDate dStart, BKDate dEnable, BKDate dCurrent) {
		// Loads every config row of the corporation once, then picks out the three values with row
		// filters instead of running three queries.
		String sSQL = "select ConfigValue,ConfigName from SCM_BillConfig where CorpID=" + context.getEnv().getCorpID();
		try {
			BKRowSet rst = context.getDBM().getResultSet(sSQL);
			// Fewer than two rows ends the lookup at once with false, and no output is touched.
			if (rst.bkSize() < 2)
				return false;
			rst.setFilter("CONFIGNAME='StartPeriod'");
			if (rst.bkIsAfterLast() || rst.bkIsBeforeFirst()) {
				return false;
			}
			dStart.setDate(rst.bkGetString(1));

			rst.setFilter("CONFIGNAME='EnablePeriod'");
			// dStart is already filled by this point, so a false result can leave earlier outputs
			// set.
			if (rst.bkIsAfterLast() || rst.bkIsBeforeFirst()) {
				return false;
			}
			dEnable.setDate(rst.bkGetString(1));

			rst.setFilter("CONFIGNAME='CurPeriod'");
			if (rst.bkIsAfterLast() || rst.bkIsBeforeFirst()) {
				return false;
			}
			dCurrent.setDate(rst.bkGetString(1));

		}
		catch (Throwable e) {
			// Any throwable from the query, the filters or setDate is printed and turned into
			// false, not rethrown.
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * MBillContext context BKDate dCurPeriod 取当前期间信息
	 * 
	 * @param context
	 * @param dCurPeriod
	 * @return
	 * @throws Throwable
	 */
	public static boolean GetCurPeriodMid(MBillContext context, BKDate dCurPeriod) throws Throwable {
		// dCurPeriod receives the stored CurPeriod value, or is given a null value with a false
		// result when no row exists.
		return (Period(context, eptCurrentPeriod, dCurPeriod));
	}

	/**
	 * MBillContext context BKDate dCurPeriod 取当前期间信息
	 * 
	 * @param context
	 * @param dCurPeriod
	 * @return
	 * @throws Throwable
	 */
	public static boolean GetCurPeriod(MBillContext context, BKDate dCurPeriod) throws Throwable {
		boolean result = (Period(context, eptCurrentPeriod, dCurPeriod));

		return result;
	}

	/**
	 * MBillContext context BKDate dCurPeriod 判断当前日期是否为启用期间
	 * 
	 * @param context
	 * @param dCurPeriod
	 * @return
	 * @throws Throwable
	 */
	public static boolean GetJustStartPeriod(MBillContext context, BKDate dCurPeriod) throws Throwable {
		// True here only means a JustStartPeriod row exists; its stored value is placed in
		// dCurPeriod.
		boolean result = (Period(context, eptJustStartDate, dCurPeriod));
		return result;
	}

	/**
	 * MBillContext context BKDate dStartPeriod
	 * 取初始化期间信息
	 * 
	 * @param context
	 * @param dStartPeriod
	 * @return
	 * @throws Throwable
	 */
	public static boolean GetStartPeriod(MBillContext context, BKDate dStartPeriod) throws Throwable {
		boolean result = (Period(context, eptStartPeriod, dStartPeriod));
		return result;
	}

	/**
	 * MBillContext context BKDate dEnablePeriod
	 * 取启用期间信息
	 * 
	 * @param context
	 * @param dEnablePeriod
	 * @return
	 * @throws Throwable
	 */
	public static boolean GetEnablePeriod(MBillContext context, BKDate dEnablePeriod) throws Throwable {
		boolean result = (Period(context, eptEnablePeriod, dEnablePeriod));
		return result;
	}

	/**
	 * MBillContext context BKDate dEnablePeriod
	 * 取启用期间信息 历史数据
	 * @return
	 * @throws Throwable
	 */
	public static boolean GetEnableExPeriod(MBillContext context, BKDate dEnablePeriod) throws Throwable {
		boolean result = (Period(context, eptEnablePeriodex, dEnablePeriod));
		return result;
	}

	/**
	 * @param context
	 * @param dCurPeriod 设置当前期间
	 * @throws Throwable
	 */
	public static void SetCurPeriod(MBillContext context, BKDate dCurPeriod) throws Throwable {
		DBManager dbm = context.getDBM();
		String sql = null;
		BKDate dPeriod = new BKDate();
		// An enable period must exist first; Period also fills dPeriod with it for the comparison
		// below.
		if (!Period(context, eptEnablePeriod, dPeriod)) {
			throw new Exception("\u8bf7\u5148\u8bbe\u7f6e\u542f\u7528\u671f\u95f4");
		}
		// A BKDate with no value falls back to the enable period, so an empty argument stores the
		// enable period as current.
		if (dCurPeriod.getValue() == null) dCurPeriod.setValue(dPeriod.getValue());
		// A current period earlier than the enable period is not stored; any existing CurPeriod
		// row is removed instead, so GetCurPeriod then reports false.
		if (dCurPeriod.before(dPeriod)) {
			sql = "delete from SCM_BillConfig where CorpID=" + context.getEnv().getCorpID() + " and configname='" + eptCurrentPeriod + "'";
		}
		else if (Period(context, eptCurrentPeriod, dPeriod)) {
			sql = "update SCM_BillConfig set configvalue='" + dCurPeriod + "' where CorpID=" + context.getEnv().getCorpID() + " and configname='"
					+ eptCurrentPeriod + "'";
		}
		else {
			sql = "insert into SCM_BillConfig (CorpID,configname,configvalue) values (" + context.getEnv().getCorpID() + ",'" + eptCurrentPeriod
					+ "','" + dCurPeriod + "')";
		}
		dbm.executeUpdate(sql);
	}

	public static void SetJustStartPeriod(MBillContext context, Date dCurPeriod) throws Throwable {
		DBManager dbm = context.getDBM();
		String sql = null;
		BKDate dPeriod = new BKDate();
		// Toggles the marker: an existing row is deleted, otherwise one is inserted, so two calls
		// in a row undo each other.
		if (Period(context, eptJustStartDate, dPeriod)) {
			sql = "delete from SCM_BillConfig where CorpID=" + context.getEnv().getCorpID() + " and configname='" + eptJustStartDate + "'";
		}
		else {

			// The value written is the java.util.Date's own toString text.
			sql = "insert into SCM_BillConfig (CorpID,configname,configvalue) values (" + context.getEnv().getCorpID() + ",'" + eptJustStartDate
					+ "','" + dCurPeriod + "')";

		}
		dbm.executeUpdate(sql);
	}

	/**
	 * @param context
	 * @param dStartPeriod 设置初始化期间
	 * @throws Throwable
	 */
	public static void SetStartPeriod(MBillContext context, BKDate dStartPeriod) throws Throwable {
		// 初始化期间不能在启用期间之后,如果已经启用即当前期间已经不能在改变初始化期间
		DBManager dbm = context.getDBM();
		String sql = null;
		// 初使化期间
		BKDate dPeriod = new BKDate();
		// Any JustStartPeriod row blocks the change.
		if (Period(context, eptJustStartDate, dPeriod)) {// 如果已经启用过当前期间,即本启用期间
			throw new Exception("\u5f53\u524d\u671f\u95f4\u5df2\u88ab\u4f7f\u7528\uff0c\u4e0d\u80fd\u4fee\u6539\u5efa\u5e10\u671f\u95f4");
		}
		// 判断现在的启用期间是否存在
		// 如果是存在的，要比较两个期间的大小
		if (Period(context, eptEnablePeriodex, dPeriod) && dStartPeriod.after(dPeriod)) {
			throw new Exception("\u521d\u59cb\u5316\u671f\u95f4\u4e0d\u80fd\u5728\u542f\u7528\u671f\u95f4\u4e4b\u540e");
		}
		// Updates when a StartPeriod row exists and inserts otherwise, so repeated calls rewrite
		// the row instead of adding more.
		if (Period(context, eptStartPeriod, dPeriod)) {
			sql = "update SCM_BillConfig set configvalue='" + dStartPeriod + "' where CorpID=" + context.getEnv().getCorpID() + " and configname='"
					+ eptStartPeriod + "'";
		}
		else {
			sql = "insert into SCM_BillConfig (CorpID,configname,configvalue) values (" + context.getEnv().getCorpID() + ",'" + eptStartPeriod
					+ "','" + dStartPeriod + "')";
		}
		dbm.executeUpdate(sql);
	}

	/**
	 * @param context
	 * @param dEnablePeriod 设置启用期间
	 * @throws Throwable
	 */

	public static void SetEnablePeriod(MBillContext context, RefParameter<String> dEnablePeriod) throws Throwable {
		DBManager dbm = context.getDBM();
		String sql = null;
		BKDate dPeriod = new BKDate();

		// 判断该期间是否被使用
		if (Period(context, eptJustStartDate, dPeriod)) {
			throw new Exception("\u5f53\u524d\u671f\u95f4\u5df2\u88ab\u4f7f\u7528\uff0c\u4e0d\u80fd\u4fee\u6539\u542f\u7528\u671f\u95f4");
		}

		// 判断初始化期间是否存在
		if (Period(context, eptStartPeriod, dPeriod) == false) {
			throw new Exception("\u8bf7\u8bbe\u7f6e\u521d\u59cb\u5316\u671f\u95f4");
		}
		if (Period(context, eptEnablePeriod, dPeriod)) {
			// String.valueOf turns the RefParameter into text, so the stored value is that
			// object's toString, with single quotes doubled by sqlLiteral.
			sql = "update SCM_BillConfig set configvalue='" + sqlLiteral(dEnablePeriod) + "' where CorpID=" + context.getEnv().getCorpID() + " and configname='"
					+ eptEnablePeriod + "'";
		}
		else {
			sql = "insert into SCM_BillConfig (CorpID,configname,configvalue) values (" + context.getEnv().getCorpID() + ",'" + eptEnablePeriod
					+ "','" + sqlLiteral(dEnablePeriod) + "')";
		}
		dbm.executeUpdate(sql);
	}

	/**
	 * @param context
	 * @param dEnablePeriod 设置启用期间
	 * @throws Throwable
	 */
	public static void SetEnablePeriod(MBillContext context, BKDate dEnablePeriod) throws Throwable {
		DBManager dbm = context.getDBM();
		String sql = null;
		BKDate dPeriod = new BKDate();

		// 判断该期间是否被使用
		if (Period(context, eptJustStartDate, dPeriod)) {
			throw new Exception("\u5f53\u524d\u671f\u95f4\u5df2\u88ab\u4f7f\u7528\uff0c\u4e0d\u80fd\u4fee\u6539\u542f\u7528\u671f\u95f4");
		}

		// 判断初始化期间是否存在
		if (Period(context, eptStartPeriod, dPeriod) == false) {
			throw new Exception("\u8bf7\u8bbe\u7f6e\u521d\u59cb\u5316\u671f\u95f4");
		}
		if (Period(context, eptEnablePeriod, dPeriod)) {
			// This overload writes the BKDate's string form as it is, without passing it through
			// sqlLiteral.
			sql = "update SCM_BillConfig set configvalue='" + dEnablePeriod + "' where CorpID=" + context.getEnv().getCorpID() + " and configname='"
					+ eptEnablePeriod + "'";
		}
		else {
			sql = "insert into SCM_BillConfig (CorpID,configname,configvalue) values (" + context.getEnv().getCorpID() + ",'" + eptEnablePeriod
					+ "','" + dEnablePeriod + "')";
		}
		dbm.executeUpdate(sql);
	}

	/**
	 * Same as SetEnablePeriod with a RefParameter, except that it reads and writes the
	 * EnablePeriodEx row, the one SetStartPeriod compares against.
	 */
	public static void SetEnableExPeriod(MBillContext context, RefParameter<String> dEnablePeriod) throws Throwable {
		DBManager dbm = context.getDBM();
		String sql = null;
		BKDate dPeriod = new BKDate();

		// 判断该期间是否被使用
		if (Period(context, eptJustStartDate, dPeriod)) {
			throw new Exception("\u5f53\u524d\u671f\u95f4\u5df2\u88ab\u4f7f\u7528\uff0c\u4e0d\u80fd\u4fee\u6539\u542f\u7528\u671f\u95f4");
		}

		// 判断初始化期间是否存在
		if (Period(context, eptStartPeriod, dPeriod) == false) {
			throw new Exception("\u8bf7\u8bbe\u7f6e\u521d\u59cb\u5316\u671f\u95f4");
		}
		if (Period(context, eptEnablePeriodex, dPeriod)) {
			sql = "update SCM_BillConfig set configvalue='" + sqlLiteral(dEnablePeriod) + "' where CorpID=" + context.getEnv().getCorpID() + " and configname='"
					+ eptEnablePeriodex + "'";
		}
		else {
			sql = "insert into SCM_BillConfig (CorpID,configname,configvalue) values (" + context.getEnv().getCorpID() + ",'" + eptEnablePeriodex
					+ "','" + sqlLiteral(dEnablePeriod) + "')";
		}
		dbm.executeUpdate(sql);
	}

	/**
	 * Converts any value to text with String.valueOf, so null becomes the word null. It then
	 * doubles each single quote for use inside a quoted SQL string, e.g. a'b becomes a''b.
	 */
	private static String sqlLiteral(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * BKDate variant for the EnablePeriodEx row, with the same checks as SetEnablePeriod.
	 */
	public static void SetEnableExPeriod(MBillContext context, BKDate dEnablePeriod) throws Throwable {
		DBManager dbm = context.getDBM();
		String sql = null;
		BKDate dPeriod = new BKDate();

		// 判断该期间是否被使用
		if (Period(context, eptJustStartDate, dPeriod)) {
			throw new Exception("\u5f53\u524d\u671f\u95f4\u5df2\u88ab\u4f7f\u7528\uff0c\u4e0d\u80fd\u4fee\u6539\u542f\u7528\u671f\u95f4");
		}

		// 判断初始化期间是否存在
		if (Period(context, eptStartPeriod, dPeriod) == false) {
			throw new Exception("\u8bf7\u8bbe\u7f6e\u521d\u59cb\u5316\u671f\u95f4");
		}
		if (Period(context, eptEnablePeriodex, dPeriod)) {
			sql = "update SCM_BillConfig set configvalue='" + dEnablePeriod + "' where CorpID=" + context.getEnv().getCorpID() + " and configname='"
					+ eptEnablePeriodex + "'";
		}
		else {
			sql = "insert into SCM_BillConfig (CorpID,configname,configvalue) values (" + context.getEnv().getCorpID() + ",'" + eptEnablePeriodex
					+ "','" + dEnablePeriod + "')";
		}
		dbm.executeUpdate(sql);
	}

	/**
	 * @param context
	 * @param ePeriodType
	 * @param dPeriod
	 * @return
	 * @throws Throwable
	 */
	private static boolean Period(MBillContext context, String ePeriodType, BKDate dPeriod) throws Throwable {
		// Only the first matching row is read; if several rows share the key, the others are
		// ignored.
		BKRowSet rst = context.getDBM().getResultSet(
				"select ConfigValue from SCM_BillConfig where CorpID=" + context.getEnv().getCorpID() + " and ConfigName='" + ePeriodType + "'");
		if (rst.bkNext()) {
			dPeriod.setDate(rst.bkGetString(1));
			return true;
		}
		// On a miss the caller's BKDate is cleared, so a reused scratch date never keeps an
		// earlier value.
		dPeriod.setValue(null);
		return false;
	}

	/**
	 * 获取指定组织对应的基础会计期间信息。
	 * 
	 * @param context
	 * @return BKRowSet 会计期间记录集
	 */
	public static BKRowSet getAllPeriodKjqByCorpID(MBillContext context) {
		try {
			// Excludes the row with id -1 and orders the rest by id. On any failure the method
			// prints the error and returns null.
			String sql = "select * from cp_period where id <> -1 and CorpID=" + context.getEnv().getCorpID() + " order by id";
			BKRowSet result = InitPeriod.instance.getResultSetFirst(context, sql);
			return result;
		}
		catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 根据corpID取当前公司的基础期间当中期间结束日期的最大值
	 * 
	 * @param context
	 * @return
	 */
	public static BKDate getMaxPeriodDateByCorpID(MBillContext context) {
		try {
			// Applies the same id -1 exclusion. The single aggregate row is read after moving to
			// the first row, and null is returned on failure.
			String sql = "select max(EndDate) as MaxPeriodDate from cp_period where id <> -1 and CorpID=" + context.getEnv().getCorpID();
			BKDate maxPeriodDate = new BKDate();
			BKRowSet rst = InitPeriod.instance.getResultSetFirst(context, sql);
			rst.bkFirst();
			maxPeriodDate.setValue(rst.bkGetDate("MaxPeriodDate"));
			return maxPeriodDate;
		}
		catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 取当前系统日期
	 * MBillContext context
	 * @param context
	 * @return
	 */
	public static BKDate getCurrentDate(MBillContext context) {
		// context is not used; the result is the JVM's clock at the moment of the call.
		return new BKDate(new Date());
	}
}
