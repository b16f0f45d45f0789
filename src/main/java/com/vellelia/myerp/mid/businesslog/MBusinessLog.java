/*
 * Writes rows to the SCM_BusinessLog table, whose column layout comes from the bill metadata of
 * the given context. Each path builds a fresh row set from that metadata and inserts one or more
 * rows. Every row gets a newly requested ID, the operator, role and corp IDs from the context
 * environment, and the current time. The database manager then generates SQL for the row set, and
 * the SQL is run. recordSystemInfo logs system-made messages and catches every Throwable, while
 * saveBusinessLog takes a serialized map describing the entry and lets errors propagate.
 */
package com.vellelia.myerp.mid.businesslog;

import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.businesslog.IBusinessLogConstants;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.XStreamUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.web.HtmlUtil;
import com.vellelia.myerp.db.DBCommands;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class MBusinessLog implements IBusinessLogConstants {
	/**
	 * 仅仅记录系统自动写的语句，如 system更新BillState 1-->2.
	 * 
	 * @param sInfo
	 */
	public static void recordSystemInfo(MBillContext context, String sInfo) {
		// The row is typed as an information entry, not an error.
		recordSystemInfo(context, sInfo, false);
	}

	// 仅仅记录系统自动写的语句，如 system更新BillState 1-->2.
	public static void recordSystemInfo(MBillContext context, String sInfo,
			boolean bError) {
		try {
			// If the SCM_BusinessLog metadata or its linked table is missing, this is logged and
			// the call returns without writing anything.
			BillMetaTable oTable = context.getBillMetaData().MetaOtherTables
					.Item("SCM_BusinessLog");
			if (oTable == null || oTable.getLinkedTable() == null) {
				DebugUtil.error(context.T("业务日志配置不存在:SCM_BusinessLog"));
				return;
			}
			BKRowSet rst = oTable.getLinkedTable().MetaFields.generateADORst(1);
			Date sysDate = new java.util.Date();

			rst.bkInsertRow();
			String sInfoUnIn = HtmlUtil.unSqlInjection(sInfo);
			rst.bkUpdateObject("LogInfo", sInfoUnIn);
			// Each row asks SysAutoNumber for one new ID from the SCM_BusinessLog numbering.
			int nID = SysAutoNumber.requestID(context, "SCM_BusinessLog", 1);
			rst.bkUpdateObject("ID", nID);
			rst.bkUpdateObject("userID", context.getEnv().getOperatorID());
			rst.bkUpdateObject("RoleID", context.getEnv().getRoleID());
			rst.bkUpdateObject("corpID", context.getEnv().getCorpID());
			rst.bkUpdateObject("LogTag", "系统");
			rst.bkUpdateObject("createtime", sysDate);
			if (bError) {
				rst.bkUpdateObject("LogType", "错误");
			} else {
				rst.bkUpdateObject("LogType", "信息");
			}
			// genSQLs collects the statements for the one-row set into sSQLs, and executeUpdate
			// runs them; any failure up to here only reaches DebugUtil.
			DBCommands sSQLs = new DBCommands(context.getDBM());
			context.getDBM().genSQLs(rst, "SCM_BusinessLog", sSQLs, true,
					false);
			sSQLs.executeUpdate();
		} catch (Throwable e) {
			DebugUtil.error(e);
		}
	}

	/**
	 * 业务日志新表记录
	 * 
	 * @param context
	 * @param sLog
	 * @throws Throwable
	 */
	public static void saveBusinessLog(MBillContext context, String sLog)
			throws Throwable {
		// The decoded object is used as the data map only when it is a Map.
		Object o = XStreamUtil.fromXStream(sLog);
		Map<String, Object> dataMap = null;
		if (o instanceof Map) {
			dataMap = (Map<String, Object>) o;
		}
		Date sysDate = new java.util.Date();
		BillMetaTable oTable = context.getBillMetaData().MetaOtherTables
				.Item("SCM_BusinessLog");
		BKRowSet rst = oTable.getLinkedTable().MetaFields.generateADORst(1);
		// status decides how many rows are written. Statuses 0, 1 and 2 write one row with
		// LogInfo. Status 3 writes one row per entry of recordFieldInfo, each LogInfo followed by
		// a space and the entry, or a single row when that value is not a List. Any other status
		// inserts no rows, yet SQL is still generated and run for the empty row set. Example:
		// LogInfo "edited" with recordFieldInfo [a, b] gives the two rows "edited a" and "edited
		// b".
		int nStatus = VariantConvertor.toInt(dataMap.get("status"));
		String sInfo = "";
		switch (nStatus) {
		case 0:
		case 1:
		case 2:
			// Concatenating with "" turns a missing LogInfo into the text "null".
			sInfo = dataMap.get("LogInfo") + "";
			addBusinessLog(context, rst, dataMap, sysDate, sInfo);
			break;
		case 3:
			// 每条字段信息单独记录一行
			Object list = dataMap.get("recordFieldInfo");
			sInfo = dataMap.get("LogInfo") + "";
			if (list != null && list instanceof List) {
				List<?> infos = (List<?>) list;
				for (Object info : infos) {
					addBusinessLog(context, rst, dataMap, sysDate, sInfo + " " + info);
				}
			} else {
				sInfo = dataMap.get("LogInfo") + "";
				addBusinessLog(context, rst, dataMap, sysDate, sInfo);
			}
			break;
		default:
			break;
		}

		DBCommands sSQLs = new DBCommands(context.getDBM());
		context.getDBM().genSQLs(rst, "SCM_BusinessLog", sSQLs, true, false);
		sSQLs.executeUpdate();
	}

	/**
	 * Appends one row to rst and fills it. LogType, LogTag and the bill columns are copied as-is
	 * from dataMap, so absent keys pass null. Every row written by one saveBusinessLog call shares
	 * its sysDate.
	 */
	private static void addBusinessLog(MBillContext context, BKRowSet rst,
			Map<String, Object> dataMap, Date sysDate, String info)
			throws Throwable {
		rst.bkInsertRow();
		rst.bkUpdateObject("LogInfo", info);
		int nID = SysAutoNumber.requestID(context, "SCM_BusinessLog", 1);
		rst.bkUpdateObject("ID", nID);
		rst.bkUpdateObject("userID", context.getEnv().getOperatorID());
		rst.bkUpdateObject("RoleID", context.getEnv().getRoleID());
		rst.bkUpdateObject("corpID", context.getEnv().getCorpID());
		rst.bkUpdateObject("createtime", sysDate);
		rst.bkUpdateObject("LogType", dataMap.get("LogType"));
		rst.bkUpdateObject("LogTag", dataMap.get("LogTag"));
		rst.bkUpdateObject("TableType", dataMap.get("TableType"));
		rst.bkUpdateObject("MetaKey", dataMap.get("MetaKey"));
		rst.bkUpdateObject("TableCaption", dataMap.get("TableCaption"));
		rst.bkUpdateObject("BillID", dataMap.get("BillID"));
		rst.bkUpdateObject("note", dataMap.get("note"));
		rst.bkUpdateObject("MetaKey", dataMap.get("MetaKey"));
	}

}
