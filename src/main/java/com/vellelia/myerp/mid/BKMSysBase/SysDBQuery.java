/*
 * Static SQL helpers for middle-tier callers, running statements on the DB manager of a context or
 * of one passed in. Most entry points call a LicenseGuard4 check first. A statement whose trimmed,
 * lower-cased text starts with insert, update, delete, create, drop, alter or, except in
 * queryBatch, "begin " runs as an update and yields null. Anything else runs as a query and yields
 * a rowset. Methods without a throws clause pass failures through rethrow, so checked exceptions
 * reach the caller unwrapped.
 */
package com.vellelia.myerp.mid.BKMSysBase;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.dispatch.TransUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import unnamed.LicenseGuard4;

/**
 * 用于查询数据的类。
 */
public class SysDBQuery {

	/**
	 * 执行预编译SQL。
	 * 
	 * @param ctx
	 * @param sql
	 * @param args
	 * @return 返回值。
	 */
	public static BKRowSet runPreparedQuery(MBillContext ctx, String sql, Object[] args) {
		try {
			LicenseGuard4.checkOnTimeMillis(ctx);
			Object x = args;
			int sz = args.length;
			// Fewer than two arguments returns null before any database work.
			if (sz < 2)
				return null;
			// Only arguments from index 7 onward are bound. Nine arguments give the parameters
			// args[7] and args[8]; two to seven arguments give none.
			Object[] params = new Object[Math.max(sz - 7, 0)];
			System.arraycopy(x, Math.min(sz, 7), params, 0, params.length);
			final String csql = sql.toLowerCase().trim();
			if (csql.startsWith("insert") || csql.startsWith("update") || csql.startsWith("delete") || csql.startsWith("create") || csql.startsWith("drop")
					|| csql.startsWith("alter") || csql.startsWith("begin "))
			{
				ctx.getDBM().executePrepareUpdate(sql, params);
				return null;
			}
			BKRowSet crs = ctx.getDBM().getPrepareResultSet(sql, params);
			return crs;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * 查询数据库。
	 * 
	 * @param ctx
	 * @param sql
	 * @param fetchall
	 * @param from
	 * @return
	 * @throws Throwable
	 */
	public static BKRowSet DBQuery(MBillContext ctx, String sql, Boolean fetchall, Integer from) throws Throwable {
		LicenseGuard4.checkOnRandomDouble(ctx);
		BKRowSet rowset = null;

		String ui_sql_lower = sql.toLowerCase().trim();
		if (ui_sql_lower.startsWith("insert") || ui_sql_lower.startsWith("update") || ui_sql_lower.startsWith("delete") || ui_sql_lower.startsWith("create") || ui_sql_lower.startsWith("drop") || ui_sql_lower.startsWith("alter") || ui_sql_lower.startsWith("begin ")) {
			ctx.getDBM().executeUpdate(sql);
			rowset = null;
		} else {

			rowset = ctx.getDBM().getResultSet(sql);
		}

		return rowset;
	}

	/*
	 * 批量查询
	 */
	public static BKRowSet[] queryBatch(MBillContext ctx, String[] sql) {
		try {
			LicenseGuard4.checkOnHashCode(ctx);
			// The result array matches the input by index, with null for each update statement.
			// Statements run in order, and the first failure stops the rest.
			BKRowSet[] crsgroup = new BKRowSet[sql.length];
			BKRowSet crs = null;
			String lowerSql = null;
			for (int i = 0; i < sql.length; i++) {
				crs = null;
				lowerSql = sql[i].toLowerCase().trim();

				// Unlike the other methods, "begin " is not in this list, so such a block runs as
				// a query.
				if (lowerSql.startsWith("insert") || lowerSql.startsWith("update") || lowerSql.startsWith("delete") || lowerSql.startsWith("create") || lowerSql.startsWith("drop") || lowerSql.startsWith("alter")) {
					ctx.getDBM().executeUpdate(sql[i]);
					crs = null;
				} else {
					// 对于其他指令，返回结果
					crs = ctx.getDBM().getResultSet(sql[i]);
				}
				crsgroup[i] = crs;
			}
			return crsgroup;
		} catch (Throwable ex) {
			throw rethrow(ex);
		}
	}

	public static void executeBatchScripts(MBillContext ctx, String[] sqlPre, String[] sqlInsert, BKRowSet[] rs, String[] sqlPost) {
		try {
			LicenseGuard4.checkOnSeededRandom(ctx);

			final DBManager dbm = ctx.getDBM();

			// Runs the pre-scripts, then the row inserts, then the post-scripts, in that order. A
			// null or empty array skips its stage.
			if (sqlPre != null && sqlPre.length > 0) {
				// 执行批量预处理前的操作。
				for (String preAction : sqlPre) {
					dbm.executeUpdate(preAction);
				}
			}

			if (rs != null && rs.length > 0) {
				// 执行批量操作。

				BKRowSet tmpRs = null;

				String tmpSqlInsert = null;
				Connection conn = null;
				PreparedStatement ps = null;

				// rs[i] is paired with sqlInsert[i], so sqlInsert needs at least as many entries
				// as rs. Null or empty rowsets are skipped.
				for (int i = 0, size = rs.length; i < size; i++) {
					tmpRs = rs[i];
					tmpSqlInsert = sqlInsert[i];

					if (tmpRs != null && tmpRs.bkSize() > 0) {
						tmpRs.bkFirst();
						conn = dbm.getConnection();

						try {
							ps = conn.prepareStatement(tmpSqlInsert);
							final int meta_col_count = tmpRs.getColumnCount();

							// Each row is bound by position, column j to placeholder j, and
							// executed on its own. The insert therefore needs one placeholder per
							// rowset column, in column order.
							while (!tmpRs.bkIsAfterLast()) {
								for (int j = 1; j <= meta_col_count; j++) {
									ps.setObject(j, tmpRs.bkGetObject(j));
								}

								ps.execute();
								tmpRs.bkNext();
							}
						} finally {
							// The statement is closed per rowset even when an insert fails. The
							// connection comes from dbm and is not closed here.
							if (ps != null) {
								ps.close();
								ps = null;
							}
						}
					}
				}
			}

			if (sqlPost != null && sqlPost.length > 0) {
				// 执行批量预处理后的操作。
				for (String postAction : sqlPost) {
					dbm.executeUpdate(postAction);
				}
			}
		} catch (Throwable ex) {
			throw rethrow(ex);
		}
	}

	public static Timestamp DBSqlCurrentTime(MBillContext ctx) throws Throwable {
		LicenseGuard4.checkOnSeededRandom(ctx);
		return ctx.getDBM().SQLCurrentTimeStamp();
	}

	public static BKRowSet DBObjTable(MBillContext ctx, String ObjName, DBManager dbm, Boolean Lock) throws Throwable {
		LicenseGuard4.checkOnHashCode(ctx);
		// 确认UD定义中是否该对象的定义
		BKRowSet bkudd = dbm.getResultSet(String.format("SELECT NAME, MidObjProgID, DBObjProgID ,RELATEFIELD AS RelateID FROM UD_TABLE WHERE Name = %s OR UPPER(UIDESIGNFILE) = %s" + "UNION ALL "
				+ "SELECT NAME, MidObjProgID, DBObjProgID ,RELATEFIELD AS RelateID FROM UD_TABLE WHERE MainTable = %s", dbm.SQLFormatStringValue(ObjName.toUpperCase()), dbm.SQLFormatStringValue(ObjName.toUpperCase()),
				dbm.SQLFormatStringValue(ObjName.toUpperCase())));

		// UD_TABLE matches come first. Only when none match is GS_ObjTable searched by ObjectName,
		// and no match there throws BKError 93 with a translated message. The two sources return
		// different columns: NAME, MidObjProgID, DBObjProgID and RelateID, versus TABLENAME,
		// ProjectID, ObjectID and RelateID. Callers must handle either shape.
		if (bkudd.bkSize() == 0) { // 如果UD中没有定义，则查询GS_ObjTable

			bkudd.close();
			bkudd = dbm.getResultSet(String.format("SELECT TABLENAME, ProjectID, ObjectID, RelateID FROM GS_ObjTable WHERE ObjectName = %s ORDER BY ID ASC", dbm.SQLFormatStringValue(ObjName.toUpperCase())));

			if (bkudd.bkSize() == 0) { // 没有相应的表信息，则触发异常
				throw new BKError(93, null, TransUtil.T(ctx.getEnv(), ObjName + " has no definition in table structure."));

			}
		}
		return bkudd;
	}

	public static BKRowSet DBTableDefine(DBManager dbm, String TableName) throws Throwable {

		BKRowSet bkrs = null;

		bkrs = dbm.getResultSet(String.format("SELECT F.Name AS FieldName, F.DataType, F.\"LENGTH\", F.\"PRECISION\" " + "FROM UD_Table T " + "INNER JOIN UD_Field F ON T.ID = F.TableID "
				+ "WHERE T.Name = %s  " + "ORDER BY F.ID ASC", dbm.SQLFormatStringValue(TableName.toUpperCase())));
		// When UD_Table has no fields for the name, this falls back to the GS_Object and
		// GS_Obj_Field definitions, matched case-insensitively. Both queries return FieldName,
		// DataType, LENGTH and PRECISION, the last two quoted as identifiers.
		if (bkrs.bkSize() == 0) {
			// 如果UD中不存在定义，从DBMgr中获取
			bkrs = dbm.getResultSet(String.format("SELECT FieldName, DataType, \"LENGTH\", \"PRECISION\" FROM GS_Object, GS_Obj_Field WHERE GS_Object.ID = GS_Obj_Field.FK_ObjectID" + " AND UPPER(GS_Object.TableName) = UPPER(%s)"
					+ " ORDER BY GS_Object.ID ASC, GS_Obj_Field.ID ASC", dbm.SQLFormatStringValue(TableName.toUpperCase())));
		}
		return (BKRowSet) bkrs;
	}

	// 执行数据库操作，如果操作失败不抛出错误
	public static BKRowSet queryNoBuildDB(MBillContext ctx, String _sql) {
		LicenseGuard4.checkOnTimeMillis(ctx);

		BKRowSet rowset = null;
		try {
			// Any throwable is swallowed here, so callers get null on failure instead of an
			// exception.
			rowset = ctx.getDBM().getResultSetNoBuildDB(_sql);
		} catch (Throwable th) {
		}
		return rowset;
	}

	// 不经声明地原样重新抛出异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Because T is erased, the cast is unchecked, and the original throwable is thrown
		// unchanged without being declared. The RuntimeException return type only lets callers
		// write throw rethrow(e), so the compiler sees the branch end.
		throw (T) thrown;
	}

}
