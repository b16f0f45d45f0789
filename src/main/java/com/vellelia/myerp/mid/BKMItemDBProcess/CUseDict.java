/*
 * Marks dictionary entries as used. useDict checks a comma-separated id list, finds from bill
 * metadata the table that holds the entries' Status column, and selects each id with its status.
 * It throws when the rows found don't match the ids or any row is at status 2. Otherwise it sets
 * rows still at status 0 to status 1 with a fresh update time. buildInClause writes the IN
 * condition for both the SELECT and the UPDATE.
 */
package com.vellelia.myerp.mid.BKMItemDBProcess;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.LicenseGuard12;

public class CUseDict {

	/**
	 * Accepts one or more optionally negative integers separated by commas, with spaces allowed
	 * around each; "1, -2,3" matches, while "1,,2" and "a" do not. This check is what allows the
	 * ids to be pasted straight into SQL.
	 */
	private static final Pattern ID_LIST_PATTERN = Pattern.compile("\\s*-?[0-9]+\\s*(,\\s*-?[0-9]+\\s*)*");

	public void useDict(MBillContext ctx, String sKey, String sIds) throws Throwable {
		LicenseGuard12.checkLicense(ctx);
		// An empty list returns before the pattern check, which it would otherwise fail, so
		// calling with no ids is a silent no-op.
		if (sIds.length() == 0) {
			return;
		}
		if (!ID_LIST_PATTERN.matcher(sIds).matches()) {
			throw new IllegalArgumentException("Invalid id list: " + sIds);
		}
		String strWhere;
		BKRowSet rstEnd;

		DBManager dbm = ctx.getDBM();
		// The key is resolved first, so the existence check and every later lookup use the
		// resolved name; an unknown key or a dictionary without status just returns.
		sKey = ctx.resolveTableKey(sKey);
		if (!ctx.getBillMetaData().MetaTables.exists(sKey)) {
			return;
		}
		BillMetaLinkedTable lTbl = ctx.getBillMetaData().MetaTables.Item(sKey).getLinkedTable();

		if (!lTbl.DicHasStatus()) {
			return;
		}
		int iTblIdx;
		// For "corporation" the status is read from the dictionary's primary table; every other
		// key uses the table reported as holding the status field.
		if (!sKey.equalsIgnoreCase("corporation")) {
			iTblIdx = lTbl.GetDicStatusFldLocation();
		} else {
			iTblIdx = lTbl.getDictPrimaryTableIndex();
		}
		int iDBType = ctx.getDBType();
		BillMetaTablePropItem prop = lTbl.getTablePropItem(iTblIdx); // 存储状态信息的表信息
		// Tables not flagged for database updates are left untouched.
		if (!prop.ForUpdateDB) {
			return;
		}

		// A primary table is matched on its own primary key; any other table is matched on its
		// foreign key back to the entry.
		if (!prop.isDictPrimaryTable()) {
			strWhere = "SELECT " + prop.getFKField().DBColumnName + ",STATUS FROM " + prop.TableName + " WHERE " + buildInClause(iDBType, prop.getFKField().DBColumnName, sIds);
		} else {
			strWhere = "SELECT " + prop.GetPrimaryField().DBColumnName + ",STATUS FROM " + prop.TableName + " WHERE " + buildInClause(iDBType, prop.GetPrimaryField().DBColumnName, sIds);
		}

		// When the table is split by cluster, rows of the current cluster and rows with cluster -1
		// both count as found.
		if (lTbl.DicHasCorpID(iTblIdx)) {			
			String sCorpId = lTbl.getClusterColumnName(iTblIdx); 
			
			strWhere += " AND (" + sCorpId + " = " + ctx.getEnv().getClusterID() + " or " + sCorpId + " = -1)";			
		}

		String sErrMsg = ctx.T("The id is error,no id is exist.") + " id=" + sIds + " key=" + prop.TableName + " caption=" + (prop.getParentLinkedTable() != null ? prop.getParentLinkedTable().Caption : "");
		
		
		boolean boExist;
		DebugUtil.asert(!(boExist = ((rstEnd = dbm.getResultSet(strWhere)).bkSize() > 0)));
		// No rows at all means none of the ids exist.
		if (!boExist) {
			throw new BKError(12347, "BKMItemDBProcess.UseDict", sErrMsg);
		}
		if (boExist) {
			String[] sIDArr = StringUtil.splitHasNVL(sIds, ",");
			// Each id must find exactly one row; with ids "3,4" and only row 3 present, the counts
			// 2 and 1 differ and error 12345 is thrown.
			if (sIDArr.length == rstEnd.bkSize()) {
				// Any matching row at status 2 makes the whole call fail, and nothing is updated.
				rstEnd.setFilter("Status=2");
				if (rstEnd.bkSize() > 0) {
					throw new BKError(12346, "BKMItemDBProcess.UseDict", sErrMsg + ctx.T("   因为该节点已被逻辑删除"));
				} else {
					// Only rows still at status 0 need marking; if none remain, nothing is
					// written.
					rstEnd.setFilter("Status=0");
					if (rstEnd.bkSize() != 0) {
						String strUsedIDs = "";
						rstEnd.bkFirst();
						while (!rstEnd.bkIsAfterLast()) {
							// Reads column 1 of each filtered row, the selected key column, into a
							// list that begins with a comma.
							strUsedIDs += "," + rstEnd.bkGetObject(1);
							rstEnd.bkNext();
						}
						// 将尚未使用的节点标记为已使用
						strUsedIDs = StringUtil.mid(strUsedIDs, 1);

						// The UPDATE reuses strWhere and overwrites the SELECT text it held
						// before.
						strWhere = " UPDATE " + prop.TableName + " SET Status = 1, UpdateTime = " + dbm.SQLCurrentTimeStamp(false);
						// When version numbers serve as lock numbers, the update also bumps
						// Version_Number, so other holders of these rows see a changed lock
						// number.
						if (ctx.getBillMetaData().UseVersionNumberAsLockNum)
							strWhere += ", Version_Number=Version_Number+1";
						if (prop.isDictPrimaryTable()) {
							strWhere += " WHERE " + buildInClause(iDBType, prop.GetPrimaryField().DBColumnName, strUsedIDs);
						} else {
							strWhere += " WHERE " + buildInClause(iDBType, prop.getFKField().DBColumnName, strUsedIDs);
						}

						// Unlike the SELECT, the UPDATE matches only the current cluster and not
						// cluster -1.
						if (lTbl.DicHasCorpID(iTblIdx)) {
							strWhere += " AND " + lTbl.getClusterColumnName(iTblIdx) + " = " + ctx.getEnv().getClusterID();
						}
						dbm.executeUpdate(strWhere);						
					}
				}
			} else {
				throw new BKError(12345, "BKMItemDBProcess.UseDict", sErrMsg);
			}
		}
	}

	/**
	 * 构建 IN 条件的子句.<br>
	 * 数据库类型为 1 时，按每 700 个 id 拆分成多个 IN 子句，用 OR 连接。
	 */
	private static String buildInClause(int iDBType, String field, String sIds) {

		String str = "";
		if (iDBType == 1) {
			// For database type 1, each \G-anchored match takes exactly 700 consecutive
			// comma-terminated ids, starting where the previous match ended.
			final String regex = "\\G(\\s*-?[0-9]+\\s*,){" + 700 + "}";
			final Pattern re = Pattern.compile(regex);

			int end = 0;

			// The loop stops once fewer than 700 comma-terminated ids remain. With 1500 ids it
			// takes ids 1–700 and then 701–1400, dropping each chunk's trailing comma.
			for (final Matcher m = re.matcher(sIds); m.find(end);) {
				end = m.end();
				final String s = m.group(0);
				str += " OR " + field + " IN(" + s.substring(0, s.length() - 1) + ")";
			}
			// Whatever no chunk matched becomes one last IN list; in the 1500 example that is ids
			// 1401–1500. With exactly 1400 ids, the last id has no comma after it, so only one
			// chunk matches and the other 700 ids land here.
			sIds = sIds.substring(end);

			if (sIds.length() > 0) {
				str += " OR " + field + " IN(" + sIds + ")";
			}

			// Each piece was added with a leading " OR ", so the first one is removed; the outer
			// parentheses keep the OR group together when the caller appends AND conditions.
			if (str.length() > 0) {
				str = str.substring(" OR ".length());
			}
		} else {
			str = field + " IN(" + sIds + ")";
		}

		return "(" + str + ")";
	}
}
