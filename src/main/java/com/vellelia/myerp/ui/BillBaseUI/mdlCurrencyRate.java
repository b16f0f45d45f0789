/*
 * Looks up the exchange rate that converts one currency into a base currency for a bill, reading
 * it from the database with a SQL string built for each database type. GetRate first uses the
 * presence of the SysInfo dictionary to choose the rate tables and resolve the base currency, then
 * returns 1 when both currencies are the same. It turns the bill date into a SQL literal. For
 * monthly rates it instead uses a subquery on the accounting period's start date, built with the
 * help of DateTime2Date. The chosen query returns rate and unit columns whose quotient is the
 * result, and 0 means no row matched.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.Date;

/**
 * Holds only static helpers, so no state is kept between calls.
 */
public class mdlCurrencyRate {
	/**
	 * 得到汇率
	 * @param billViewer
	 *            单据实体
	 * @param rateType
	 *            汇率取值方式
	 * @param billDate
	 *            日期
	 * @param currencyID
	 *            币别ID
	 * @param basicCurrencyID
	 *            基础币别ID (值为 -1时表示：当前会计币别)
	 * @return 汇率
	 * @throws Throwable 
	 */
	public static double GetRate(BillViewer billViewer, int rateType, Date billDate, int currencyID, int basicCurrencyID) throws Throwable {
		// The environment supplies the database type, corporation ID and query context that the
		// later steps use.
		Env env = App.getEnv(billViewer);
		IDictionary sysinfoDic = BKDictionarys.INSTANCE.getDictionaryInstance(env, "SysInfo");
		// The presence of the SysInfo dictionary alone switches the method to the GP_CURRENCY
		// tables; its content is read only when resolving the base currency.
		Boolean isFIWithGL = false;
		if (sysinfoDic != null) {
			isFIWithGL = true;
		}
		// -1 asks for the current accounting currency, read from SysInfo under key 10000. Without
		// SysInfo it falls back to 0, so a currency with ID 0 then compares equal and gets rate 1.
		if (basicCurrencyID == -1) {
			if (isFIWithGL) {
				basicCurrencyID = VariantConvertor.toInt(sysinfoDic.getFieldValue(10000, "CurrentCurrencyId"));
			} else {
				basicCurrencyID = 0;
			}
		}
		// This check runs after -1 is resolved, so asking for the accounting currency itself
		// returns 1.0 without a query.
		if (currencyID == basicCurrencyID) {
			return 1.0;
		}
		
		String sql = "";
		EnumDBType enumDBType = env.getEnumDBType();
		// The date becomes a database-specific literal so it can be spliced directly into the SQL
		// text below.
		String billDateStr = UtilSQL.Date2SQLstr(enumDBType.get(), VariantConvertor.toString(billDate));

		if (rateType == EnumCurrencyRateType.ecrtMonth.getValue()) {
			// For monthly rates the date match uses a subquery that yields the start date of the
			// corporation's period containing the bill date. Every bill in that period then
			// matches the rate row dated on the period's first day.
			billDateStr = String.format("(SELECT %s FROM CP_PERIOD WHERE STARTDATE<=%s AND ENDDATE>=%s AND CorpID=%s)", 
					DateTime2Date(isFIWithGL, enumDBType.get(), "STARTDATE"), billDateStr, billDateStr, env.getCorpID());
			// These queries filter only by the source currency, so here basicCurrencyID affects
			// only the earlier equality check.
			if (isFIWithGL) {
				// The branches differ only in how they limit the result to one row: FETCH FIRST
				// for DB2, ROWNUM for Oracle, TOP for SQL Server and Sybase, and LIMIT for MySQL.
				switch (enumDBType.get()) {
				case EnumDBType.edbtDB2_V:
					sql = "SELECT D.CURRENCYRATE,H.EXCHANGEUNIT FROM GP_CURRENCY H,GP_EXCHRDATAt D WHERE H.ID = D.ID " +
							"  AND H.ID = " + currencyID +
							"   AND D.EXCHRDATE = " + billDateStr +
							" Order by D.EXCHRDATE Desc fetch first 1 rows only";
					break;

				case EnumDBType.edbtOracle_V:
					sql = "SELECT D.CURRENCYRATE,H.EXCHANGEUNIT FROM GP_CURRENCY H,GP_EXCHRDATAt D WHERE H.ID = D.ID " +
							"  AND H.ID = " + currencyID +
							"   AND D.EXCHRDATE = " + billDateStr +
							" and rownum<=1 " +
							" Order by D.EXCHRDATE Desc";
					break;

				case EnumDBType.edbtSQLServer_V:
				case EnumDBType.edbtSybase_V:
					sql = "SELECT top 1 D.CURRENCYRATE,H.EXCHANGEUNIT FROM GP_CURRENCY H,GP_EXCHRDATAt D WHERE H.ID = D.ID " +
							"  AND H.ID = " + currencyID +
							"   AND D.EXCHRDATE = " + billDateStr +
							" Order by D.EXCHRDATE Desc";
					break;

				case EnumDBType.edbtMySQL_V:
					sql = "SELECT D.CURRENCYRATE,H.EXCHANGEUNIT FROM GP_CURRENCY H,GP_EXCHRDATAt D WHERE H.ID = D.ID " +
							"  AND H.ID = " + currencyID +
							"   AND D.EXCHRDATE = " + billDateStr +
							" Order by D.EXCHRDATE Desc limit 1";
					break;

				// Any other database type ends the lookup with an exception instead of a rate.
				default:
					throw new RuntimeException("目前不支持该数据库类型");
				}
			} else {
				switch (enumDBType.get()) {
				case EnumDBType.edbtDB2_V:
					sql = "SELECT D.CURRENCYRATE,H.EXCHANGEUNIT FROM GP_EXCHANGERATE H,GP_EXCHRDATA D WHERE H.ID = D.EXCHANGERATEID " +
							"  AND H.SRCCURRENCYID = " + currencyID +
							"   AND H.DSTCURRENCYID = " + basicCurrencyID +
							"   AND D.EXCHRDATE = " + billDateStr +
							" Order by D.EXCHRDATE Desc fetch first 1 rows only";
					break;

				case EnumDBType.edbtOracle_V:
					sql = "SELECT D.CURRENCYRATE,H.EXCHANGEUNIT FROM GP_EXCHANGERATE H,GP_EXCHRDATA D WHERE H.ID = D.EXCHANGERATEID " +
							"  AND H.SRCCURRENCYID = " + currencyID +
							"   AND H.DSTCURRENCYID = " + basicCurrencyID +
							"   AND D.EXCHRDATE = " + billDateStr +
							" and rownum<=1" +
							" Order by D.EXCHRDATE Desc";
					break;

				case EnumDBType.edbtSQLServer_V:
				case EnumDBType.edbtSybase_V:
					sql = "SELECT top 1 D.CURRENCYRATE,H.EXCHANGEUNIT FROM GP_EXCHANGERATE H,GP_EXCHRDATA D WHERE H.ID = D.EXCHANGERATEID " +
							"  AND H.SRCCURRENCYID = " + currencyID +
							"   AND H.DSTCURRENCYID = " + basicCurrencyID +
							"   AND D.EXCHRDATE = " + billDateStr +
							" Order by D.EXCHRDATE Desc";
					break;

				case EnumDBType.edbtMySQL_V:
					sql = "SELECT D.CURRENCYRATE,H.EXCHANGEUNIT FROM GP_EXCHANGERATE H,GP_EXCHRDATA D WHERE H.ID = D.EXCHANGERATEID " +
							"  AND H.SRCCURRENCYID = " + currencyID +
							"   AND H.DSTCURRENCYID = " + basicCurrencyID +
							"   AND D.EXCHRDATE = " + billDateStr +
							" Order by D.EXCHRDATE Desc limit 1";
					break;

				default:
					throw new RuntimeException("目前不支持该数据库类型");
				}
			}
		} else {
			if (isFIWithGL) {
				switch (enumDBType.get()) {
				case EnumDBType.edbtDB2_V:
					sql = "SELECT D.CURRENCYRATE,H.EXCHANGEUNIT FROM GP_CURRENCY H,GP_EXCHRDATAt D WHERE H.ID = D.ID " +
							"  AND H.ID = " + currencyID +
							"   AND D.EXCHRDATE = " + billDateStr +
							" Order by D.EXCHRDATE Desc fetch first 1 rows only";
					break;

				case EnumDBType.edbtOracle_V:
					sql = "SELECT D.CURRENCYRATE,H.EXCHANGEUNIT FROM GP_CURRENCY H,GP_EXCHRDATAt D WHERE H.ID = D.ID" +
							" AND H.ID = " + currencyID +
							" AND D.EXCHRDATE = " + billDateStr +
							" and rownum<=1" +
							" Order by D.EXCHRDATE Desc";
					break;

				case EnumDBType.edbtSQLServer_V:
				case EnumDBType.edbtSybase_V:
					sql = "SELECT top 1 D.CURRENCYRATE,H.EXCHANGEUNIT FROM GP_CURRENCY H,GP_EXCHRDATAt D WHERE H.ID = D.ID" +
							" AND H.ID = " + currencyID +
							" AND D.EXCHRDATE = " + billDateStr +
							" Order by D.EXCHRDATE Desc";
					break;

				case EnumDBType.edbtMySQL_V:
					sql = "SELECT D.CURRENCYRATE,H.EXCHANGEUNIT FROM GP_CURRENCY H,GP_EXCHRDATAt D WHERE H.ID = D.ID" +
							" AND H.ID = " + currencyID +
							" AND D.EXCHRDATE = " + billDateStr +
							" Order by D.EXCHRDATE Desc limit 1";
					break;

				default:
					throw new RuntimeException("目前不支持该数据库类型");
				}
			} else {
				switch (enumDBType.get()) {
				case EnumDBType.edbtDB2_V:
					sql = "SELECT D.CURRENCYRATE,H.EXCHANGEUNIT FROM GP_EXCHANGERATE H,GP_EXCHRDATA D WHERE H.ID = D.EXCHANGERATEID " +
							"  AND H.SRCCURRENCYID = " + currencyID +
							"   AND H.DSTCURRENCYID = " + basicCurrencyID +
							"   AND D.EXCHRDATE = " + billDateStr +
							" Order by D.EXCHRDATE Desc fetch first 1 rows only";
					break;

				case EnumDBType.edbtOracle_V:
					sql = "SELECT D.CURRENCYRATE,H.EXCHANGEUNIT FROM GP_EXCHANGERATE H,GP_EXCHRDATA D WHERE H.ID = D.EXCHANGERATEID " +
							"  AND H.SRCCURRENCYID = " + currencyID +
							"   AND H.DSTCURRENCYID = " + basicCurrencyID +
							"   AND D.EXCHRDATE = " + billDateStr +
							" and rownum<=1" +
							" Order by D.EXCHRDATE Desc";
					break;

				case EnumDBType.edbtSQLServer_V:
				case EnumDBType.edbtSybase_V:
					sql = "SELECT top 1 D.CURRENCYRATE,H.EXCHANGEUNIT FROM GP_EXCHANGERATE H,GP_EXCHRDATA D WHERE H.ID = D.EXCHANGERATEID " +
							"  AND H.SRCCURRENCYID = " + currencyID +
							"   AND H.DSTCURRENCYID = " + basicCurrencyID +
							"   AND D.EXCHRDATE = " + billDateStr +
							" Order by D.EXCHRDATE Desc";
					break;

				case EnumDBType.edbtMySQL_V:
					sql = "SELECT D.CURRENCYRATE,H.EXCHANGEUNIT FROM GP_EXCHANGERATE H,GP_EXCHRDATA D WHERE H.ID = D.EXCHANGERATEID " +
							"  AND H.SRCCURRENCYID = " + currencyID +
							"   AND H.DSTCURRENCYID = " + basicCurrencyID +
							"   AND D.EXCHRDATE = " + billDateStr +
							" Order by D.EXCHRDATE Desc limit 1";
					break;

				default:
					throw new RuntimeException("目前不支持该数据库类型");
				}				
			}
		}
		// The query runs in the bill's context, and columns are read by 1-based position: rate
		// first, unit second.
		BKRowSet rs = BillMidLib.MBillContext_DBQuery(sql, env);
		if (rs.bkSize() > 0) {
			// The stored rate is per exchange unit, so dividing gives the rate for one currency
			// unit; for example, CURRENCYRATE 650 with EXCHANGEUNIT 100 yields 6.5.
			return rs.bkGetDouble(1) / rs.bkGetDouble(2);
		}
		// 0 signals that no rate row exists for the date, so callers must treat it as not found
		// rather than as a real rate.
		return 0;
	}
	
	/**
	 * Produces the SQL expression placed in the SELECT list of the period subquery.
	 */
	private static String DateTime2Date(boolean isFIWithGL, Integer dbType, String startDate) {
		// On the SysInfo path the result is a fixed date conversion expression for each database
		// type, and an unlisted database type yields null.
		if (isFIWithGL) {
			switch (dbType) {
			case EnumDBType.edbtDB2_V:
				return "Date(startDate)";
				
			case EnumDBType.edbtOracle_V:
				return "TO_DATE(startDate, 'YYYY-MM-DD')";

			case EnumDBType.edbtSQLServer_V:
				return "convert(datetime,startDate,21)";

			case EnumDBType.edbtMySQL_V:
				return "DATE_FORMAT(startDate,'%Y-%m-%d')";

			case EnumDBType.edbtSybase_V:
				return "convert(datetime,startDate)";

			default:
				return null;
			}
		}

		// Without SysInfo, the column name passed in is used as it is, so the subquery selects
		// STARTDATE directly.
		return startDate;
	}
}
