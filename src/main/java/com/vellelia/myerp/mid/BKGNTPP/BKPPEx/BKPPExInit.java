/*
 * Sets up MRP support for the context's database. pCheckMRP rebuilds item views that cannot supply
 * didian and registers the MRPSupplyAndDemand plan add-in in plan config 2. pCreateDefaultCalendar
 * writes a first production calendar with ten years of day rows for a corporation that has none.
 * Both methods share only the context given to the constructor and run SQL through GData.DBExecSql
 * and the context's database manager, and neither reads what the other writes.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKPPEx;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GData;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillSequence;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BKPPExInit {
	private MBillContext mContext;

	public BKPPExInit(MBillContext context) {
		this.mContext = context;
	}

	public void pCheckMRP() throws Throwable {
		BKRowSet rstMrp = null;
		// && binds tighter than ||, so the checks run when both the ItemBom and woliaodidian
		// tables exist, or when MaterialAW exists on its own.
		if (this.mContext.getBillMetaData().MetaTables.exists("ItemBom")
				&& this.mContext.getBillMetaData().MetaTables.exists("woliaodidian")
				|| this.mContext.getBillMetaData().MetaTables.exists("MaterialAW")) {
			if (this.mContext.getBillMetaData().MetaCreateSqlCollection.exists("V_ItemInfo")) {
				// where 1=2 returns no rows. The query fails only if the view cannot supply
				// didian, and that failure is what triggers the drop; the query run again finds
				// the view missing, and the database manager creates it anew from its CreateSql.
				String sSQL = "select didian from V_ItemInfo where 1=2";
				try {
					this.mContext.getDBM().getResultSet(sSQL);
				} catch (Exception e) {
					GData.DBExecSql(this.mContext, "drop view V_ItemInfo");
					this.mContext.getDBM().getResultSet(sSQL);
				}
			}

			// Same probe-and-rebuild as for V_ItemInfo, applied to V_ItemBom.
			if (this.mContext.getBillMetaData().MetaCreateSqlCollection.exists("V_ItemBom")) {
				String sSQL = "select didian from V_ItemBom where 1=2";
				try {
					this.mContext.getDBM().getResultSet(sSQL);
				} catch (Exception e) {
					GData.DBExecSql(this.mContext, "drop view V_ItemBom");
					this.mContext.getDBM().getResultSet(sSQL);
				}
			}

			boolean addinReadable = true;

			// If PP_PlanAddin cannot be queried, addinReadable is false and nothing is registered.
			try {
				String sSQL = "select * from PP_PlanAddin where ID=100 and Code='MRPSupplyAndDemand' and name ='BKPPEx.MRPSupplyAndDemand'";
				rstMrp = this.mContext.getDBM().getResultSet(sSQL);
			} catch (Exception e) {
				addinReadable = false;
			}

			if (addinReadable) {
				// With no add-in row matching ID 100, this code and this name, any row with the
				// same name is cleared first so the fixed row is not duplicated. Plan config 2
				// then takes it as its demand add-in, with supply and post-process 3 set to '-'.
				if (rstMrp.bkSize() < 1L) {
					GData.DBExecSql(this.mContext, "delete from PP_PlanAddin where Name = 'BKPPEx.MRPSupplyAndDemand'");
					GData.DBExecSql(this.mContext,
							"insert into PP_PlanAddin(ID, CorpID, Code, Name) values (100, -1, 'MRPSupplyAndDemand', 'BKPPEx.MRPSupplyAndDemand')");
					GData.DBExecSql(this.mContext,
							"update PP_PlanConfig set AddinDemand = 'MRPSupplyAndDemand', AddinSupply = '-', AddinPlanStore = 'StoreDbFull' where ID = 2");
					GData.DBExecSql(this.mContext, "update PP_PlanConfig set PostProcess3 = '-' where ID = 2");
				}
			}
		}

	}

	/**
	 * Runs only when the environment's corporation has no calendar rows, so a second call leaves
	 * an existing calendar untouched.
	 */
	public void pCreateDefaultCalendar() throws Throwable {
		String sSQL = "";
		int OperatorID = this.mContext.getEnv().getOperatorID();
		int CorpID = this.mContext.getEnv().getCorpID();
		int lDBType = this.mContext.getDBType();
		sSQL = "SELECT CODE FROM PP_CALENDAR WHERE CorpID=%d";
		sSQL = String.format(sSQL, CorpID);
		BKRowSet rstCalendar = this.mContext.getDBM().getResultSet(sSQL);
		if (rstCalendar.bkSize() < 1L) {
			String sSpecialDay = "";
			String sWorkClass = "";
			ModMRPUpdating modMRPUpdate = new ModMRPUpdating();
			String dbName = "PP_CALENDAR";
			modMRPUpdate.UpdateCalenar(this.mContext, dbName);
			dbName = "PP_CALENDARDAY";
			modMRPUpdate.UpdateCalenar(this.mContext, dbName);
			String sWeekday = "0111110";

			try {
				// The calendar is valid from 1 January of the current year and becomes invalid 50
				// years later, though day rows cover only the first ten years.
				Date ValidDate = DateUtil.getDate(StringUtil
						.formatDate(java.util.Calendar.getInstance().getTime(), "yyyy") + "-01-01");
				Date InvalidDate = DateUtil.dateAdd("yyyy", 50, ValidDate);
				// The header ID comes from the PP_CALENDAR_MRP sequence and also serves as code
				// and name, zero-padded to six digits, so ID 42 gives 000042.
				int lHeadID = MBillSequence.getSequence(this.mContext, "PP_CALENDAR_MRP", 1, 1);
				String sCalendarCode = String.format("%06d", lHeadID);
				String sCalendarName = sCalendarCode;
				int dbType = this.mContext.getDBType();
				// Root node of the calendar tree: level 1, parent 0, left and right bounds 1 and
				// 2, marked default. LEVEL goes through SQLFormatName so the column name suits the
				// dialect.
				String sHsql = "INSERT INTO PP_CALENDAR(CODE,NAME,VALIDDATE,INVALIDDATE,WEEKDAY,SPECIALDAY,WORKCLASS," + UtilSQL.SQLFormatName("LEVEL", dbType) + ",PARENTID,CORPID,CREATEBYID,CREATETIME,UPDATEBYID,UPDATETIME,TLEFT,TRIGHT,ID,ISDEFAULT) values('"
						+ sCalendarCode + "','" + sCalendarName + "',"
						+ UtilSQL.Date2SQLstr(dbType, StringUtil.formatDate(ValidDate, "yyyy-MM-dd")) + ","
						+ UtilSQL.Date2SQLstr(dbType, StringUtil.formatDate(InvalidDate, "yyyy-MM-dd")) + ",'"
						+ sWeekday + "','" + sSpecialDay + "','" + sWorkClass + "',1,0," + CorpID + "," + OperatorID
						+ "," + UtilSQL.Date2SQLstr(dbType,
								StringUtil.formatDate(java.util.Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss"))
						+ "," + OperatorID + ","
						+ UtilSQL.Date2SQLstr(dbType,
								StringUtil.formatDate(java.util.Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss"))
						+ ",1,2," + lHeadID + ",1)";
				// Day type per day of week, Sunday first: 1 = working day, 0 = rest day
				int[] isWeekDay = new int[] { 0, 1, 1, 1, 1, 1, 0 };
				String sDtlDayData = "";
				ArrayList<String> asSQL = new ArrayList();
				int lCount = 0;
				long lPeriodNO = -1L;
				String sDtlDaySql = "INSERT INTO PP_CALENDARDAY(CODE,DAYTYPE,WORKCLASS,PERIODNO,CALENDARID,ID,CORPID) VALUES ";
				// Days from ValidDate to the same date ten years on; with 2 or 3 leap years in
				// between this is 3652 or 3653.
				int lAllDays = (int) ((DateUtil.dateAdd("yyyy", 10, ValidDate).getTime() - ValidDate.getTime())
						/ 86400000L);
				int lDtlSequence = MBillSequence.getSequence(this.mContext, "PP_CALENDARDAY_MRP", lAllDays, lAllDays);
				// A block of lAllDays IDs is requested and the returned value treated as its last
				// ID, so a return of 5000 with 3653 days gives IDs 1348 through 5000.
				long lDtlStartID = (long) (lDtlSequence - lAllDays + 1);

				for (int lDay = 0; lDay < lAllDays; ++lDay) {
					Date dMyDay = DateUtil.dateAdd("d", lDay, ValidDate);
					// Date.getDay is 0 for Sunday through 6 for Saturday, so Saturdays and Sundays
					// get day type 0.
					int lDayType = isWeekDay[dMyDay.getDay()];
					long lDtlID = lDtlStartID + (long) lDay;
					// DB2 gets multi-row VALUES statements, each flushed once it passes 7000
					// characters or on the last day.
					if (lDBType == EnumDBType.edbtDB2_V) {
						sDtlDayData = sDtlDayData + ",('" + StringUtil.formatDate(dMyDay, "yyyy-MM-dd") + "'," + lDayType
								+ ",'" + sWorkClass + "'," + lPeriodNO + "," + lHeadID + "," + lDtlID + "," + CorpID
								+ ")";
						if (StringUtil.len(sDtlDaySql + sDtlDayData) > 7000) {
							sDtlDayData = StringUtil.mid(sDtlDayData, 1);
							asSQL.add(sDtlDaySql + sDtlDayData);
							sDtlDayData = "";
						} else if (lDay == lAllDays - 1) {
							sDtlDayData = StringUtil.mid(sDtlDayData, 1);
							asSQL.add(sDtlDaySql + sDtlDayData);
						}
					} else if (lDBType != EnumDBType.edbtSQLServer_V && lDBType != EnumDBType.edbtSybase_V) {
						// lCount is reset as soon as it reaches 1, so each Oracle day becomes its
						// own statement.
						if (lDBType == EnumDBType.edbtOracle_V) {
							if (StringUtil.len(sDtlDayData) > 0) {
								sDtlDayData = sDtlDayData + " \r\n" + sDtlDaySql + "('"
										+ StringUtil.formatDate(dMyDay, "yyyy-MM-dd") + "'," + lDayType + ",'"
										+ sWorkClass + "'," + lPeriodNO + "," + lHeadID + "," + lDtlID + "," + CorpID
										+ ")";
							} else {
								sDtlDayData = sDtlDaySql + "('" + StringUtil.formatDate(dMyDay, "yyyy-MM-dd") + "',"
										+ lDayType + ",'" + sWorkClass + "'," + lPeriodNO + "," + lHeadID + ","
										+ lDtlID + "," + CorpID + ")";
							}

							++lCount;
							if (lCount == 1) {
								asSQL.add(sDtlDayData);
								sDtlDayData = "";
								lCount = 0;
							} else if (lDay == lAllDays - 1) {
								asSQL.add(StringUtil.mid(sDtlDayData, 1));
							}
						} else if (lDBType == EnumDBType.edbtMySQL_V) {
							// MySQL: one insert statement per day.
							sDtlDayData = sDtlDaySql + "('" + StringUtil.formatDate(dMyDay, "yyyy-MM-dd") + "',"
									+ lDayType + ",'" + sWorkClass + "'," + lPeriodNO + "," + lHeadID + "," + lDtlID
									+ "," + CorpID + ")";
							asSQL.add(sDtlDayData);
							sDtlDayData = "";
						}
					} else {
						// SQL Server and Sybase: inserts are joined by semicolons and wrapped in
						// begin ... end in batches of 50, so 3653 days give 73 full batches plus
						// one of 3.
						sDtlDayData = sDtlDayData + ";" + sDtlDaySql + "('"
								+ StringUtil.formatDate(dMyDay, "yyyy-MM-dd") + "'," + lDayType + ",'" + sWorkClass
								+ "'," + lPeriodNO + "," + lHeadID + "," + lDtlID + "," + CorpID + ")";
						++lCount;
						if (lCount == 50) {
							asSQL.add(" begin " + StringUtil.mid(sDtlDayData, 1) + "; end;");
							sDtlDayData = "";
							lCount = 0;
						} else if (lDay == lAllDays - 1) {
							asSQL.add(" begin " + StringUtil.mid(sDtlDayData, 1) + "; end;");
						}
					}
				}

				// The header is inserted only after every day statement is built, so a
				// ParseException while building leaves both tables unwritten.
				GData.DBExecSql(this.mContext, sHsql);

				for (int i = 0; i < asSQL.size(); ++i) {
					if (asSQL.get(i).length() > 0) {
						GData.DBExecSql(this.mContext, asSQL.get(i));
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
	}
}
