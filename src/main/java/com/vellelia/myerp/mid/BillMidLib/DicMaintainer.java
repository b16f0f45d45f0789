/*
 * Keeps the nested-set columns tleft, tright, LEVEL and ParentID of a tree-shaped dictionary table
 * consistent when rows of a BKRowSet are inserted, updated or removed. genMaintainSQLs walks the
 * changed rows. Without a ParentID column, a node's parent is the deepest NodeType 1 row whose
 * code is a prefix of its code; otherwise the ParentID column places it. The chosen path computes
 * the position, queues shift statements in a String array through pAddSQL, and runs them before
 * the row itself is saved. maintainSysTree closes the gap a removed node leaves. Tree changes are
 * logged in scm_itemmaintain and user rights are refreshed through CDBRights.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.SysTreeData;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBCommands;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKMItemDBProcess.CDBRights;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.rowset.RowSetMetaDataImpl;

/**
 *
 * 维护数据字典
 *
 */
public class DicMaintainer {
	/** Context */
	private static MBillContext mContext = null;
	/** DBType */
	private static int getDBType() {
		// Like the other one-line accessors below, this reads the static mContext, so it only
		// works once genMaintainSQLs or maintainSysTree has assigned it for the current call.
		return mContext.getDBType();
	}
	/** env */
	private static Env getEnv() {
		return mContext.getEnv();
	}
	/** dbm */
	private static DBManager getDBM() throws Throwable {
		return mContext.getDBM();
	}
	/** dbm.getResultSet */
	private static BKRowSet getResultSet(String sql) throws Throwable {
		return getDBM().getResultSet(sql);
	}
	/** dbm.executeUpdate */
	private static void executeUpdate(DBManager dbm, String sql) throws Throwable {
		dbm.executeUpdate(sql);
	}
	/** dbm.executeUpdate */
	private static void executeUpdate(String sql) throws Throwable {
		getDBM().executeUpdate(sql);
	}
	/** dbm.SQLLeftFunc */
	private static String SQLLeftFunc(String str,String left) throws Throwable {
		return getDBM().SQLLeftFunc(str, left);
	}
	/** dbm.SQLLengthFunc */
	private static String SQLLengthFunc(String str) throws Throwable {
		return getDBM().SQLLengthFunc(str);
	}
	/** quote doubling for values inside SQL string literals */
	private static String sqlText(String value) {
		// Doubles each single quote so a code can sit inside a '...' literal; a null input stays
		// null, which String.format then prints as the text null.
		return value == null ? null : value.replace("'", "''");
	}
	/** pAddSQL */
	private static void pAddSQL(RefParameter<String[]> asRet, String sql) {
		pAddSQL(asRet, sql, null);
	}
	
	/** pAddSQL */
	private static void pAddSQL(
			RefParameter<String[]> asRet,
			String sql, Integer lPos) {
		// Inserts sql into the array held by asRet by building a new array; lPos null or 0
		// appends, and lPos n puts the statement at 1-based position n.
		int lCount;
		if (lPos == null) lPos = 0;
		// A null array counts as empty, so the first call on a fresh RefParameter works.
		asRet.refValue = (asRet.refValue == null ? new String[0] : asRet.refValue);
		ArrayList<String> list = new ArrayList<String>();
		if (lPos.intValue() == 0) {
			for (int i = 0; i < asRet.refValue.length; i++) {
				list.add(asRet.refValue[i]);
			}
			DebugUtil.debug(">dbm.banch.addSQL:" + sql);
			list.add(sql);
		} else {
			// Clamps the insert point: lPos 1 on [a,b] copies nothing first and gives [sql,a,b],
			// while lPos 5 on the same two entries copies both and so appends.
			lCount = (lPos.intValue() > asRet.refValue.length ? asRet.refValue.length : lPos.intValue()-1);
			for (int i = 0; i < lCount; i++) {
				list.add(asRet.refValue[i]);
			}
			DebugUtil.debug(">dbm.banch.addSQL:" + sql);
			list.add(sql);
			for (int i = lCount; i < asRet.refValue.length; i++) {
				list.add(asRet.refValue[i]);
			}
		}
		asRet.setValue(list.toArray(new String[0]));
	}
	/** pMaintainItemTreeChangs_Remove */
	private static void pMaintainItemTreeChangs_Remove (String itemKey) throws Throwable {
		// Trims the change log of one item key: with more than 100 rows, the first column of the
		// last row of the DBManager-specific query becomes an id bound, and each row with an id up
		// to it is deleted.
		String SQL = "select count(id) from scm_itemmaintain where itemkey='"+itemKey+"'";
		BKRowSet rst = mContext.getDBM().getResultSet(SQL);
		int lRecords = 0;
		if (rst.bkFirst()) {
			lRecords = rst.bkGetInt(1);
		}
		rst.close();
		if (lRecords > 100) {
			SQL = mContext.getDBM().getMaintainItemTreeChangs_Remove_SQL(itemKey, lRecords);
			rst = mContext.getDBM().getResultSet(SQL);
			if (rst.bkLast()) {
				SQL = "delete from scm_itemmaintain where itemkey='"+itemKey+"' and id<="+rst.bkGetInt(1);
				mContext.getDBM().executeUpdate(SQL);
			}
			rst.close();
		}
	}
	/** pMaintainItemTreeChanges */
	private static void pMaintainItemTreeChanges(String itemKey,
			Integer lTleft,
			Integer lTRight,
			BillMetaTablePropItem serTable,
			int lChangeValue) throws Throwable {
		DebugUtil.debug(">maintainItemTreeChanges");
		// Upper-casing makes every log row of one item carry the same key text, whatever case the
		// caller passes.
		itemKey = itemKey.toUpperCase();
		String SQL = "insert into scm_itemmaintain (itemkey,id,tleft,tright,changevalue)  values ('%s',%s,%s,%s,%s)";
		// Each log row gets a fresh id from the ITEMMAINTAIN counter; callers here pass change
		// value 2 for an insert, 0 for an update and -2 for a removal.
		Integer lID = SysAutoNumber.requestID(mContext, "ITEMMAINTAIN", 1);
		SQL = String.format(SQL,itemKey,lID,lTleft,lTRight,lChangeValue);
		executeUpdate(mContext.getDBM(), SQL);
		// Trimming runs only on some calls, chosen by the sum of both bounds and the new id: tleft
		// 3, tright 4 and id 8 sum to 15, so that call trims. The Integer bounds are unboxed here,
		// so neither may be null.
		if ((lTleft+lTRight+lID) % 5 == 0) {
			pMaintainItemTreeChangs_Remove(itemKey);
		}
	}
	/** pGenMaintainSysTreeSQL_TakeLeftAndLevel_ByID */
	private static void pGenMaintainSysTreeSQL_TakeLeftAndLevel_ByID(
			BillMetaLinkedTable config,
			SysTreeData tData,
			BillMetaTablePropItem oSerTable) throws Throwable {
		String SQL = null;
		BKRowSet rst = null;
		// A parent id of zero or below makes the node a root at level 1. Roots are ordered by
		// code, so it goes right after the highest tright among level-1 rows whose code sorts
		// before its own.
		if (tData.getParentID() <= 0) {
			tData.setParentID(0);
			tData.setLevel(1);
			// Roots 01 at 1..4 and 02 at 5..6 give max(tright) 6, so a new root 03 starts at tleft
			// 7.
			SQL = String.format(
					"select max(tright) from %s where "
							+ "id > 0 and "
							+ UtilSQL.SQLFormatName("LEVEL",getDBType())
							+ "=1 and code<'%s'" + UtilSQL.pCorpIDNoAssign(getEnv(), config),
							oSerTable.TableName, sqlText(tData.getCode())
					);
			rst = getResultSet(SQL);
			// max() returns one row holding null when nothing matches, so the blank check, not
			// bkFirst alone, decides whether an earlier root exists.
			if (rst.bkFirst() && !StringUtil.isBlankOrNull(rst.bkGetString(1))) {
				tData.setTLeft(rst.bkGetInt(1)+1);rst.close();
			} else {
				rst.close();
				// With no earlier root, the node follows the level-1 row with id -1 under the
				// pCorpID condition built with "<", or starts at 1 when there is none.
				SQL = String.format("select max(tright) from %s where id =-1 and "
						+ UtilSQL.SQLFormatName("LEVEL", getDBType())
						+ "=1" + UtilSQL.pCorpID(getEnv(), config, null, "<")
						, oSerTable.TableName);
				rst = getResultSet(SQL);
				if (rst.bkFirst() && !StringUtil.isBlankOrNull(rst.bkGetString(1))) {
					tData.setTLeft(rst.bkGetInt(1)+1);
				} else {
					tData.setTLeft(1);
				}
				rst.close();
			}
		} else {
			// With a parent, the DBManager-specific query is tried first; its tright plus one
			// becomes the new tleft, and its LEVEL is copied unchanged.
			SQL = getDBM().getGenMaintainSysTreeSQL_TakeLeftAndLevel_ByID_SQL(oSerTable, tData);
			rst = getResultSet(SQL);
			if (rst.bkFirst()) {
				tData.setTLeft(rst.bkGetInt("tright")+1);
				tData.setLevel(rst.bkGetInt("LEVEL"));
				rst.close();
			} else {
				rst.close();
				// Otherwise the node becomes the parent's first child: a parent at tleft 4 and
				// level 2 gives tleft 5 and level 3. A missing parent row raises BKError 12345.
				SQL = String.format("select tleft,"
						+ UtilSQL.SQLFormatName("LEVEL",getDBType())
						+ " from %s where id=%s",oSerTable.TableName,tData.getParentID());
				rst = getResultSet(SQL);
				if (!rst.bkFirst()) {
					throw new BKError(12345,"",mContext.T("can't find parent node".toLowerCase()));
				}
				tData.setTLeft(rst.bkGetInt("tleft")+1);
				tData.setLevel(rst.bkGetInt("LEVEL")+1);
			}
		}
	}
	/** pGenAInsertSQL */
	private static void pGenAInsertSQL(BKRowSet bkRst,
			String tableName,
			RefParameter<String[]> asRet) throws Throwable {
		DebugUtil.debug(">pGenAInsertSQL.tableName="+tableName);
		// Names and values each collect a leading comma, which the substring(1) calls strip when
		// the statement is built.
		String sFldNames = "";
		String sValues = "";
		int columnIndex;
		RowSetMetaDataImpl rmd = (RowSetMetaDataImpl) bkRst.getMetaData();
		for(int i=0; i<rmd.getColumnCount(); i++) {
			columnIndex = bkRst.getColumIndexByColumnName(rmd.getColumnName(i+1));
			// Only columns whose string value StringUtil.isBlankOrNull rejects as neither blank
			// nor null, and that also meet the second condition, go into the insert; other columns
			// are omitted.
			if (!StringUtil.isBlankOrNull(bkRst.bkGetString(i+1)) 
					&& ( bkRst.bkGetString(i+1)!=null 
					|| mContext.getEnumDBType().equals(EnumDBType.edbtSQLServer) 
					&& "".equals(bkRst.bkGetString(i+1)))) {
				sFldNames+=","+getDBM().SQLFormatName(rmd.getColumnName(i+1));
				sValues+=","+getDBM().getFldDataPart(bkRst, columnIndex, false);
			}
		}
		// When no column qualifies, nothing is queued; otherwise the insert is appended at the end
		// of asRet.
		if (!StringUtil.isBlankOrNull(sFldNames)) {
			pAddSQL(asRet,
					"insert into " +
					tableName +
					"(" + sFldNames.substring(1, sFldNames.length()) + ") values (" +
					sValues.substring(1, sValues.length()) + ")"
					);
		}
	}
	/** pGenAUpdateSQL */
	private static void pGenAUpdateSQL(BKRowSet bkRst,
			String tableName,
			RefParameter<String[]> asRet,
			Boolean bParent, String filter) throws Throwable {
		DebugUtil.debug(">pGenAUpdateSQL.tableName="+tableName);
		// Null arguments mean no parent mode and an empty filter, so the caller's where clause,
		// built by getUpdateFilter, is what limits the update.
		bParent = (bParent == null ? false : bParent);filter = (filter == null ? "" : filter);
		int columnIndex;
		String sql,vValue,orVValue;Object orValue;String sFlds = "";
		// A column name repeated in the row set is handled only at its first occurrence, so it
		// appears once in the set list.
		ArrayList<String> existsCols = new ArrayList<String>();
		RowSetMetaDataImpl rmd = (RowSetMetaDataImpl) bkRst.getMetaData();
		for(int i=0; i<rmd.getColumnCount(); i++) {
			String columnName = rmd.getColumnName(i+1);
			if (!existsCols.contains(columnName)) {
				existsCols.add(columnName);
				columnIndex = bkRst.getColumIndexByColumnName(columnName);
				vValue = bkRst.bkGetString(i+1);
				orValue = bkRst.bkGetOriginalValue(i+1);
				orVValue = (orValue == null ? "" : orValue.toString());
				// A column is written when its current or original text is blank, when the two
				// differ, or when it is ParentID; Code X before and after is skipped. Parent mode
				// never writes tleft, tright or LEVEL, so the negative positions a subtree move
				// just gave the row are not overwritten with the row set's old values.
				if (bParent) {
					if (((StringUtil.isBlankOrNull(vValue) 
							|| StringUtil.isBlankOrNull(orVValue)
							|| !vValue.equals(orVValue)
							|| (StringUtil.isBlankOrNull(orVValue) 
									&& !StringUtil.isBlankOrNull(vValue))
							|| (!StringUtil.isBlankOrNull(orVValue) 
									&& StringUtil.isBlankOrNull(vValue))
									|| columnName.equalsIgnoreCase("ParentID")
							)) 
							&& !columnName.equalsIgnoreCase("tleft")
							&& !columnName.equalsIgnoreCase("tright")
							&& !columnName.equalsIgnoreCase("LEVEL")
					) {
						sFlds+=","+getDBM().SQLFormatName(columnName)+"=" +
								getDBM().getFldDataPart(bkRst, columnIndex, false);
					}
				} else {
					// Outside parent mode, tleft, tright, LEVEL and ParentID are always written
					// along with the changed columns.
					if ((StringUtil.isBlankOrNull(vValue) 
							|| StringUtil.isBlankOrNull(orVValue)
							|| !vValue.equals(orVValue)
							|| (StringUtil.isBlankOrNull(orVValue) 
									&& !StringUtil.isBlankOrNull(vValue))
							|| (!StringUtil.isBlankOrNull(orVValue) 
									&& StringUtil.isBlankOrNull(vValue))
									|| columnName.equalsIgnoreCase("tleft")
									|| columnName.equalsIgnoreCase("tright")
									|| columnName.equalsIgnoreCase("LEVEL")
									|| columnName.equalsIgnoreCase("ParentID")
							)) {
						sFlds+=","+getDBM().SQLFormatName(columnName)+"=" +
								getDBM().getFldDataPart(bkRst, columnIndex, false);
					}
				}
			}
		}
		// The filter, such as where id=5, is appended exactly as given.
		if (!StringUtil.isBlankOrNull(sFlds)) {
			sql = "update " +
					tableName +
					" set " + sFlds.substring(1, sFlds.length()) +
					filter;
			pAddSQL(asRet, sql, null);
		}
	}
	/** runMaintainSQLs */
	private static void runMaintainSQLs(RefParameter<String[]> asRet) throws Throwable {
		// Runs the queued statements in array order, which the shift logic depends on; the array
		// must not be null.
		for (int i = 0; i < asRet.refValue.length; i++) {
			executeUpdate(asRet.refValue[i]);
		}
	}
	/** genMaintainSysTreeSQL_Insert_ByCode */
	private static void genMaintainSysTreeSQL_Insert_ByCode(
			BillMetaLinkedTable table,
			SysTreeData tData,
			BillMetaTablePropItem oSerTable,
			BKRowSet bkRst,
			RefParameter<String[]> asRst) throws Throwable {
		DebugUtil.debug(">genMaintainSysTreeSQL_Insert_ByCode");
		// Looks for the parent among NodeType 1 rows whose code equals the same-length leading
		// part of the new code. Descending code order puts the deepest prefix first, so for 010203
		// the row 0102 wins over 01.
		String sql = String.format(
				"select * from %s where nodetype=1 and code="+
						SQLLeftFunc("'%s'", SQLLengthFunc("code")+"") + " and " +
						SQLLengthFunc("code")+"<%s " +
						UtilSQL.pCorpID(mContext.getEnv(), oSerTable, null, null) + " and id>0 and tleft>0 " +
						" order by code desc ",oSerTable.TableName,sqlText(tData.getCode()),tData.getCode().length() + 1);
		SysTreeData tParentData = null;BKRowSet rst;
		rst = mContext.getDBM().getResultSet(sql);
		// With a parent, the preceding sibling is the parent's child with the highest code below
		// the new one. The node starts right after that sibling's tright, or right after the
		// parent's tleft when no sibling precedes it.
		if (rst.bkFirst()) {
			tParentData = getSysTreeData(rst);
			rst.close();
			sql = String.format(
					"select tright from %s where parentid=%s and code<'%s'"
							+ UtilSQL.pCorpIDNoAssign(mContext.getEnv(), table) + " and id>0 and tleft>0 " +
							" order by code desc ",
					oSerTable.TableName,tParentData.getID(),sqlText(tData.getCode()));
			BKRowSet rst2 = mContext.getDBM().getResultSet(sql);
			tData.setParentID(tParentData.getID());
			if (rst2.bkFirst()) {
				tData.setTLeft(rst2.bkGetInt("tright")+1);
			} else {
				tData.setTLeft(tParentData.getTLeft()+1);
			}
			tData.setLevel(tParentData.getLevel()+1);
			rst2.close();
		} else {
			rst.close();
			// Without a parent, the node becomes a root at level 1, after the level-1 row with the
			// highest tright whose code sorts before its own.
			sql = String.format(
					"select max(tright) from %s where "
							+ UtilSQL.SQLFormatName("LEVEL", mContext.getDBType())
							+ "=1 and code<'%s'" +  UtilSQL.pCorpIDNoAssign(getEnv(), table),
							oSerTable.TableName,sqlText(tData.getCode())
					);
			BKRowSet rst3 = getResultSet(sql);
			Integer tLeft = 0;
			if (rst3.bkFirst()) {
				tLeft = rst3.bkGetInt(1);
			}
			rst3.close();
			// With no earlier root, a table with a corp id on its primary dictionary table and no
			// assignment places the node after the level-1 rows matched by the pCorpID condition
			// built with "<". Other tables start it at 1.
			if (tLeft == null || tLeft.intValue() == 0) {
				if (table.DicHasCorpID(table.getDictPrimaryTableIndex()) && !table.DicHasAssign()) {
					sql = String.format(
							"select max(tright) from %s where " +
									UtilSQL.SQLFormatName("LEVEL", getDBType())
							+ "=1 " + UtilSQL.pCorpID(getEnv(), oSerTable, null, "<"),
							oSerTable.TableName
							);
					BKRowSet rst4 = getResultSet(sql);
					Integer tLeft2 = 0;
					if (rst4.bkFirst()) {
						tLeft2 = rst4.bkGetInt(1);
					}
					rst4.close();
					if (tLeft2 == null || tLeft2.intValue() == 0) {
						tData.setTLeft(1);
					} else {
						tData.setTLeft(tLeft2.intValue()+1);
					}
				} else {
					tData.setTLeft(1);
				}
			} else {
				tData.setTLeft(tLeft.intValue()+1);
			}
			tData.setLevel(1);tData.setParentID(0);
		}
		// A NodeType 1 node takes in existing rows whose codes start with its code, so its tright
		// must enclose them.
		if (tData.getHasChild()) {
			sql = String.format(
					"select max(tright) from %s where "
							+ "code like '%s%%' and code<>'%s'" + UtilSQL.pCorpIDNoAssign(getEnv(), table),
							oSerTable.TableName, sqlText(tData.getCode()), sqlText(tData.getCode())
					);
			BKRowSet rst4 = getResultSet(sql);
			Integer tRight = 0;
			if (rst4.bkFirst()) {
				tRight = rst4.bkGetInt(1);
			}
			rst4.close();
			// With no such rows the node spans tleft..tleft+1. Otherwise tright is their max
			// tright plus 2: a new tleft 5 over rows spanning 5..8 gives tright 10.
			if (tRight == null || tRight.intValue()==0) {
				tData.setTRight(tData.getTLeft()+1);
			} else {
				tData.setTRight(tRight.intValue()+2);
				// Re-parents the rows directly under the new node (same level, inside its span) to
				// its id. This must run before the next statement, which changes their level.
				pAddSQL(asRst,
						String.format(
								"update %s set parentid=%s where tleft>=%s and tleft<%s and " +
										UtilSQL.SQLFormatName("LEVEL", getDBType()) + "=%s",
										oSerTable.TableName,tData.getID(),tData.getTLeft(),tData.getTRight()-2,tData.getLevel()
								),
								null
						);
				// Moves those rows one step right and one level deeper, so in the example 5..8
				// becomes 6..9 inside the node's 5..10.
				pAddSQL(asRst,
						String.format(
								"update %s set "
										+ "tleft=tleft+1,tright=tright+1,"
										+ UtilSQL.SQLFormatName("LEVEL", getDBType()) + "="
										+ UtilSQL.SQLFormatName("LEVEL", getDBType())
										+ "+1 "
										+ "where tleft>=%s and tleft<%s",
										oSerTable.TableName,tData.getTLeft(),tData.getTRight()-2
								),
								null
						);
			}
		} else {
			tData.setTRight(tData.getTLeft()+1);
		}
		// Queued at position 1, so it runs before the re-parent statements: ancestors, whose tleft
		// is below the new tleft and whose tright reaches it, gain 2 on tright.
		pAddSQL(asRst,
				String.format(
						"update %s set "
								+ "tright=tright+2 "
								+ "where tleft<%s and tright>=%s",
								oSerTable.TableName,tData.getTLeft(),tData.getTLeft()
						),
						1
				);
		// Also queued at position 1, so it runs first: each row right of tright - 2 moves right by
		// 2, opening the gap. For a leaf at 5..6 that is every row with tleft 5 or more. Neither
		// shift touches the tleft range the re-parent statements match on.
		pAddSQL(asRst,
				String.format(
						"update %s set "
								+ "tleft=tleft+2,tright=tright+2 "
								+ "where tleft>%s",
								oSerTable.TableName,tData.getTRight()-2
						),
						1
				);
	}
	/** genMaintainSysTreeSQL_Modify_ByCode */
	private static void genMaintainSysTreeSQL_Modify_ByCode(
			BillMetaLinkedTable config,
			BillMetaTablePropItem oSerTable,
			BKRowSet bkRst,
			RefParameter<String[]> asRst) throws Throwable {
		DebugUtil.debug(">genMaintainSysTreeSQL_Modify_ByCode");
		// The old position comes from the original values, because the current row already carries
		// the new code or NodeType.
		SysTreeData tData = getSysTreeData(bkRst, true);
		RefParameter<String[]> asRetTmp = new RefParameter<String[]>();
		// Zeroing the node's stored tleft and tright keeps its own row out of every range
		// condition of the gap-closing statements.
		pAddSQL(asRetTmp,
				String.format(
						"update %s set tleft=0,tright=0 where id=%s",
						oSerTable.TableName,tData.getID()
						)
				);
		genMaintainSysTreeSQL_Delete(tData, oSerTable, asRetTmp);
		// These run at once, before the new position is computed, because
		// genMaintainSysTreeSQL_Insert_ByCode reads other rows' positions from the database.
		runMaintainSQLs(asRetTmp);
		if (bkRst.bkSize() > 0) {
			tData.setCode(bkRst.bkGetString("Code"));
			tData.setID(bkRst.bkGetInt("ID"));
			tData.setParentID(0);
			tData.setTLeft(0);
			tData.setTRight(0);
			tData.setLevel(0);
			// NodeType 1 lets the re-inserted node take in rows under its code; null counts as a
			// leaf.
			Integer nodeType = bkRst.bkGetInt("NodeType");
			if (nodeType == null) {
				tData.setHasChild(false);
			} else {
				tData.setHasChild(nodeType == 1 ? true : false);
			}
			// The insert statements go to the caller's asRst and run later; the row set gets the
			// computed position, so the row's own save writes it.
			genMaintainSysTreeSQL_Insert_ByCode(config, tData, oSerTable, bkRst, asRst);
			bkRst.bkUpdateInt("tleft", 0);
			bkRst.bkUpdateInt("tright",0);
			bkRst.bkUpdateInt("tleft", tData.getTLeft());
			bkRst.bkUpdateInt("tright", tData.getTRight());
			bkRst.bkUpdateInt("LEVEL", tData.getLevel());
			bkRst.bkUpdateInt("ParentID", tData.getParentID());
		}
	}
	/** genMaintainSysTreeSQL_Delete */
	private static void genMaintainSysTreeSQL_Delete(
			SysTreeData tData,
			BillMetaTablePropItem oSerTable,
			RefParameter<String[]> asRet) {
		DebugUtil.debug(">genMaintainSysTreeSQL_Delete");
		// Rows strictly inside the removed node's span are its descendants. When there are any,
		// its children are handed to its parent, and the whole subtree moves one step left and one
		// level up.
		if
		(tData.getTRight() - tData.getTLeft() > 1) {
			// Must run before the next statement, which changes the tleft and LEVEL values this
			// one matches on.
			pAddSQL(asRet,
					String.format(
							"update %s set parentid=%s where tleft>%s and tleft <%s and " +
									UtilSQL.SQLFormatName("LEVEL", getDBType())
							+ "=%s",
							oSerTable.TableName,
							tData.getParentID(),
							tData.getTLeft(),
							tData.getTRight(),
							tData.getLevel()+1
							)
					);
			pAddSQL(asRet,
					String.format(
							"update %s set "
									+ "tleft=tleft-1,tright=tright-1,"
									+ UtilSQL.SQLFormatName("LEVEL", getDBType())
									+ "="
									+ UtilSQL.SQLFormatName("LEVEL", getDBType())
									+ "-1 "
									+ "where tleft>%s and tleft <%s",
									oSerTable.TableName,tData.getTLeft(),tData.getTRight()
							)
					);
		}
		// Then everything right of the node moves left by 2, and each ancestor's tright drops by
		// 2. Example: node 3..8 at level 2, children 4..5 and 6..7, root 1..10. The children
		// become 3..4 and 5..6 at level 2, and the root becomes 1..8.
		pAddSQL(asRet,
				String.format(
						"update %s set "
								+ "tleft=tleft-2,tright=tright-2 "
								+ "where tleft>%s",
								oSerTable.TableName,tData.getTRight()
						)
				);
		// Children already shifted to start at the node's old tleft no longer meet tleft < tleft,
		// so only true ancestors are shortened.
		pAddSQL(asRet,
				String.format(
						"update %s set "
								+ "tright=tright-2 "
								+ "where tleft<%s and tright>=%s",
								oSerTable.TableName,tData.getTLeft(),tData.getTLeft()
						)
				);
	}
	/** getSysTreeData */
	private static SysTreeData getSysTreeData(BKRowSet bkRst, Boolean... args)
			throws Throwable {
		// Reads current values by default; passing true as the first flag reads the row's original
		// values instead. An empty row set yields a SysTreeData with its default values.
		boolean isOriginal = false;
		if (StringUtil.len(args) > 0) isOriginal = args[0];
		SysTreeData tData = new SysTreeData();
		if (bkRst.bkSize() > 0) {
			if (isOriginal) {
				tData.setID(bkRst.bkGetOriginalInt("ID"));
				tData.setCode((String)bkRst.bkGetOriginalValue("Code"));
				tData.setTLeft(bkRst.bkGetOriginalInt("tleft"));
				tData.setTRight(bkRst.bkGetOriginalInt("tright"));
				tData.setLevel(bkRst.bkGetOriginalInt("LEVEL"));
				tData.setParentID(bkRst.bkGetOriginalInt("ParentID"));
			} else {
				tData.setID(bkRst.bkGetInt("ID"));
				tData.setCode(bkRst.bkGetString("Code"));
				tData.setTLeft(bkRst.bkGetInt("tleft"));
				tData.setTRight(bkRst.bkGetInt("tright"));
				tData.setLevel(bkRst.bkGetInt("LEVEL"));
				tData.setParentID(bkRst.bkGetInt("ParentID"));
			}
		}
		return tData;
	}
	/** getUpdateFilter */
	private static String getUpdateFilter(BKRowSet bkRst, BillMetaTablePropItem oSerTable) throws SQLException {
		BillMetaField sPrimaryField = oSerTable.GetPrimaryField();
		// The key value is placed unquoted, e.g. where id=5.
		return " where " + sPrimaryField.DBColumnName + "=" + bkRst.bkGetString(sPrimaryField.DBColumnName);
	}
	/** genMaintainSysTreeSQL_Modify_ByID */
	private static void genMaintainSysTreeSQL_Modify_ByID(
			BillMetaLinkedTable config,
			BillMetaTablePropItem oSerTable,
			BKRowSet bkRst,
			RefParameter<String[]> asRet) throws Throwable {
		DebugUtil.debug(">genMaintainSysTreeSQL_Modify_ByID");
		RefParameter<String[]> asRetTmp = new RefParameter<String[]>();
		// The original values give the old span. A span of exactly 1 is a leaf, which is removed
		// and then inserted again under its new parent.
		SysTreeData tData = getSysTreeData(bkRst, true);
		if (tData.getTRight() - tData.getTLeft() == 1) {
			pAddSQL(asRetTmp,
					String.format(
							"update %s set tleft=0,tright=0 where id=%s",
							oSerTable.TableName,tData.getID()
							)
					);
			// Runs immediately, so genMaintainSysTreeSQL_Insert_ByID sees the closed gap when it
			// reads positions.
			genMaintainSysTreeSQL_Delete(tData, oSerTable, asRetTmp);
			runMaintainSQLs(asRetTmp);
			tData.setCode(bkRst.bkGetString("code"));
			tData.setID(bkRst.bkGetInt("id"));
			tData.setParentID(bkRst.bkGetInt("parentid"));
			tData.setTLeft(0);tData.setTRight(0);tData.setLevel(0);
			tData.setHasChild(false);
			genMaintainSysTreeSQL_Insert_ByID(config, tData, oSerTable, bkRst, asRet);
			bkRst.bkUpdateInt("tleft", tData.getTLeft());
			bkRst.bkUpdateInt("tright", tData.getTRight());
			bkRst.bkUpdateInt("level", tData.getLevel());
			bkRst.bkUpdateInt("parentid", tData.getParentID());
		} else {
			// A subtree moves in three phases. First the node and its descendants are parked at
			// negative positions, with the node at level 1: span 3..8 at level 2 becomes -6..-1 at
			// level 1.
			pAddSQL(asRetTmp,
					String.format(
							"update %s set "
							+ "tleft=tleft-%s,tright=tright-%s,"
							+ UtilSQL.SQLFormatName("LEVEL", getDBType())
							+ "="
							+ UtilSQL.SQLFormatName("LEVEL", getDBType())
							+ "-%s "
							+ "where tleft>%s and tleft<%s",
							oSerTable.TableName,
							tData.getTRight()+1,
							tData.getTRight()+1,
							tData.getLevel()-1,
							tData.getTLeft()-1,
							tData.getTRight()+1
							)
					);
			// Rows right of the old span then close the gap by its width, R - L + 1, which is 6
			// here.
			pAddSQL(asRetTmp,
					String.format(
							"update %s set "
									+ "tleft=tleft-%s,tright=tright-%s "
									+ "where tleft>%s",
									oSerTable.TableName,tData.getTRight()-tData.getTLeft()+1,tData.getTRight()-tData.getTLeft()+1,tData.getTRight()
							)
					);
			// Ancestors lose the same width on tright; parked rows have a negative tright, so they
			// don't match.
			pAddSQL(asRetTmp,
					String.format(
							"update %s set "
									+ "tright=tright-%s "
									+ "where tleft<%s and tright>=%s",
									oSerTable.TableName,
									tData.getTRight()-tData.getTLeft()+1,
									tData.getTLeft(),tData.getTLeft()
							)
					);
			String sFilter = getUpdateFilter(bkRst, oSerTable);
			// The row's other changes, ParentID among them, are written now in parent mode, so the
			// parked tleft, tright and LEVEL are kept.
			pGenAUpdateSQL(bkRst, oSerTable.TableName,asRetTmp,true,sFilter);
			runMaintainSQLs(asRetTmp);
			SysTreeData tNewData = new SysTreeData();
			tNewData.setCode(bkRst.bkGetString("code"));
			tNewData.setID(bkRst.bkGetInt("id"));
			tNewData.setParentID(bkRst.bkGetInt("parentid"));
			// The new tleft and level are computed against the database after the gap is closed.
			// tright keeps the subtree's width, so tleft 10 with width 6 gives 15.
			pGenMaintainSysTreeSQL_TakeLeftAndLevel_ByID(config, tNewData, oSerTable);
			tNewData.setTRight(tNewData.getTLeft()+tData.getTRight()-tData.getTLeft());
			// Opens a gap of the subtree's width at the new tleft and widens the new ancestors;
			// parked rows lie below 0 and match neither statement.
			pAddSQL(asRet,
					String.format(
							"update %s set "
									+ "tleft=tleft+%s,tright=tright+%s "
									+ "where tleft>=%s",
									oSerTable.TableName,
									tData.getTRight()-tData.getTLeft()+1,
									tData.getTRight()-tData.getTLeft()+1,
									tNewData.getTLeft()
							)
					);
			pAddSQL(asRet,
					String.format(
							"update %s set "
									+ "tright=tright+%s "
									+ "where tleft<%s and tright>=%s",
									oSerTable.TableName,
									tData.getTRight()-tData.getTLeft()+1,
									tNewData.getTLeft(),
									tNewData.getTLeft()
							)
					);
			// Moves each parked row back: adding R + 1 - L + new tleft maps -6 to 10 and -1 to 15,
			// and adding new level - 1 puts the node at its new level with its descendants below
			// it.
			pAddSQL(asRet,
					String.format(
							"update %s set "
									+ "tleft=tleft+%s,tright=tright+%s,"
									+ UtilSQL.SQLFormatName("LEVEL", getDBType())
									+ "="
									+ UtilSQL.SQLFormatName("LEVEL", getDBType())
									+ "+%s "
									+ "where tleft<0",
									oSerTable.TableName,
									tData.getTRight()+1-tData.getTLeft()+tNewData.getTLeft(),
									tData.getTRight()+1-tData.getTLeft()+tNewData.getTLeft(),
									tNewData.getLevel()-1
							)
					);
			// The row set takes the new position, so the caller's save writes it.
			bkRst.bkUpdateInt("tleft", tNewData.getTLeft());
			bkRst.bkUpdateInt("tright", tNewData.getTRight());
			bkRst.bkUpdateInt("level", tNewData.getLevel());
			bkRst.bkUpdateInt("parentid", tNewData.getParentID());
		}
	}
	/** genASQL */
	private static void genASQL(BKRowSet bkRst, BillMetaTablePropItem oSerTable, RefParameter<String[]> asRet) throws Throwable {
		String sql,tableName;
		tableName = oSerTable.TableName;
		// Builds an insert for a new row, or an update keyed by the primary key for a changed row;
		// any other row adds nothing.
		if (bkRst.rowInserted()) {
			pGenAInsertSQL(bkRst, tableName, asRet);
		} else if (bkRst.rowUpdated()) {
			sql = getUpdateFilter(bkRst, oSerTable);
			pGenAUpdateSQL(bkRst, tableName, asRet, false, sql);
		}
	}
	/** genMaintainSysTreeSQL_Insert_ByID */
	private static void genMaintainSysTreeSQL_Insert_ByID(
			BillMetaLinkedTable config, SysTreeData tData, BillMetaTablePropItem oSerTable, BKRowSet bkRst, RefParameter<String[]> asRet) throws Throwable {
		DebugUtil.debug(">genMaintainSysTreeSQL_Insert_ByID");
		// Places a leaf by parent id: once tleft and level are known, the node spans
		// tleft..tleft+1.
		pGenMaintainSysTreeSQL_TakeLeftAndLevel_ByID(config, tData, oSerTable);
		tData.setTRight(tData.getTLeft()+1);
		// Rows from the new tleft on move right by 2, then ancestors reaching that tleft gain 2 on
		// tright. With tleft 5, a sibling at 5..6 becomes 7..8 and a parent at 4..9 becomes 4..11.
		pAddSQL(asRet,
				String.format(
						"update %s set "
								+ "tleft=tleft+2,tright=tright+2 "
								+ "where tleft>%s",
								oSerTable.TableName,
								tData.getTRight()-2
						)
				);
		pAddSQL(asRet,
				String.format(
						"update %s set "
								+ "tright=tright+2 "
								+ "where tleft<%s and tright>=%s",
								oSerTable.TableName,
								tData.getTLeft(),tData.getTLeft()
						)
				);
	}

	/**
	 * 维护
	 *
	 * @param context
	 * @param table
	 * @param bkRst
	 * @param oSerTable
	 * @throws Throwable
	 */
	public static synchronized void genMaintainSQLs(
			MBillContext context,
			BillMetaLinkedTable table,
			BKRowSet bkRst, BillMetaTablePropItem oSerTable) throws Throwable {
		// Sets the static context for the helpers. Like maintainSysTree, the only other writer of
		// mContext, this method is synchronized on the class.
		mContext = context;DBManager dbm = context.getDBM();
		RefParameter<String[]> asRet;SysTreeData tData;
		BKRowSet rst = dbm.getResultSet(
				"select id from "+table.getTableName(table.getDictPrimaryTableIndex())+" where id=-1"
				);
		boolean isInitialized = false;
		// A row with id -1 in the primary dictionary table marks the tree as initialized. Without
		// it, rows are still saved, but no positions are computed, no shifts run, nothing is
		// logged and rights are not refreshed.
		isInitialized = (rst.bkSize() > 0 ? true : false);
		boolean bRefreshUserRights = false;
		Integer lOldTLeft,lOldTRight,lNewTLeft,lNewTRight;
		int orNodeType;String orValue,itemKey;
		itemKey = table.getSourceKey();BKRowSet rstTmp;DBCommands sSQLs;
		// asRet is fresh for each row, so statements queued for one row never run with another's.
		for(int m=0; m < bkRst.bkSize(); m++) {
			asRet = new RefParameter<String[]>(new String[0]);
			// bkAbsolute is 1-based, hence m + 1.
			bkRst.bkAbsolute(m+1);
			if (bkRst.rowInserted()) {
				DebugUtil.debug(">pGenMaintainSQLs.insert."+oSerTable.TableName);
				tData = new SysTreeData();tData.setID(bkRst.bkGetInt("ID"));
				tData.setCode(bkRst.bkGetString("Code"));
				// Tables without a ParentID column place nodes by code prefix, the others by
				// parent id. NodeType 1 lets a new node take in existing rows under its code.
				if (!table.getDicHasParentID()) {
					tData.setHasChild(bkRst.bkGetInt("NodeType") == 1);
					if (isInitialized) {
						genMaintainSysTreeSQL_Insert_ByCode(table, tData, oSerTable, bkRst, asRet);
					}
				} else {
					tData.setParentID(bkRst.bkGetInt("ParentID"));
					if (isInitialized) {
						genMaintainSysTreeSQL_Insert_ByID(table, tData, oSerTable, bkRst, asRet);
					}
				}
				// The computed position is copied into the row set before the save below, which
				// writes it.
				bkRst.bkUpdateInt("tleft",tData.getTLeft());
				bkRst.bkUpdateInt("tright",tData.getTRight());
				bkRst.bkUpdateInt("LEVEL", tData.getLevel());
				bkRst.bkUpdateInt("ParentID", tData.getParentID());
				bRefreshUserRights = true;
				if (isInitialized) {
					pMaintainItemTreeChanges(itemKey, tData.getTLeft(), tData.getTRight(), oSerTable, 2);
					// The shifts run before the row is saved. If the row were saved first, the
					// gap-opening statements, which match rows at or right of its tleft, could
					// move the new row itself.
					runMaintainSQLs(asRet);
				}
				sSQLs = new DBCommands(dbm);
				dbm.genSQLs(bkRst, oSerTable.getTableName(), sSQLs, true,null,false,null, oSerTable.GetPrimaryField().DBColumnName);
				sSQLs.executeUpdate();
			} else if (bkRst.rowUpdated()) {
				DebugUtil.debug(">pGenMaintainSQLs.update."+oSerTable.TableName);
				lOldTLeft = 0;lOldTRight = 0;lNewTLeft = 0;lNewTRight = 0;
				// Taken from the row set's current values before any tree maintenance changes
				// them.
				lOldTLeft = bkRst.bkGetInt("tleft");
				lOldTRight = bkRst.bkGetInt("tright");
				if (isInitialized) {
					if (!table.getDicHasParentID()) {
						// A missing original NodeType counts as 0; parsing through Double also
						// accepts text such as 1.0.
						orValue = StringUtil.getNnofStrValue(bkRst.bkGetOriginalValue("NodeType"));
						orValue = (StringUtil.isBlankOrNull(orValue) ? "0" : orValue);
						orNodeType = Double.valueOf(orValue).intValue();
						// A change of code (ignoring case) or of NodeType re-places the node by
						// code; with parent-id placement, only a ParentID change moves it.
						if (!bkRst.bkGetString("Code").equalsIgnoreCase((String)bkRst.bkGetOriginalValue("Code")) ||
								bkRst.bkGetInt("NodeType") != orNodeType) {
							DebugUtil.debug(">dbm.pGenMaintainSQLs.genMaintainSysTreeSQL_Modify_ByCode");
							genMaintainSysTreeSQL_Modify_ByCode(table, oSerTable, bkRst, asRet);
							bRefreshUserRights = true;
						}
					} else {
						if (bkRst.bkGetInt("ParentID") != VariantConvertor.toInt(bkRst.bkGetOriginalValue("ParentID"))) {
							DebugUtil.debug(">dbm.pGenMaintainSQLs.genMaintainSysTreeSQL_Modify_ByID");
							genMaintainSysTreeSQL_Modify_ByID(table, oSerTable, bkRst, asRet);
							bRefreshUserRights = true;
						}
					}
					// Queued statements run before the row is saved, as for inserts.
					runMaintainSQLs(asRet);
				}
				sSQLs = new DBCommands(dbm);
				dbm.genSQLs(bkRst, oSerTable.getTableName(), sSQLs, true,null,false,null, oSerTable.GetPrimaryField().DBColumnName);
				sSQLs.executeUpdate();
				if (isInitialized) {
					// The stored tree columns are read back into the row set, since the
					// maintenance statements may have changed this row's position.
					rstTmp = getResultSet(
							"select tleft,tright,"
									+ UtilSQL.SQLFormatName("LEVEL", getDBType())
									+ ","
									+ "ParentID"
									+ " from "+oSerTable.TableName+" where "
									+ "ID"
									+ "="+bkRst.bkGetInt("ID")
							);
					if (rstTmp.bkFirst()) {
						bkRst.bkUpdateInt("tleft", rstTmp.bkGetInt("tleft"));
						bkRst.bkUpdateInt("tright", rstTmp.bkGetInt("tright"));
						bkRst.bkUpdateInt("ParentID", rstTmp.bkGetInt("ParentID"));
						bkRst.bkUpdateInt("LEVEL", rstTmp.bkGetInt("LEVEL"));
						lNewTLeft = bkRst.bkGetInt("tleft");
						lNewTRight = bkRst.bkGetInt("tright");
						DebugUtil.debug(">dbm.pGenMaintainSQLs.maintainItemTreeChanges");
						// Logs the union of the old and new spans: old 3..8 and new 10..15 are
						// logged as 3..15 with change value 0.
						pMaintainItemTreeChanges(itemKey, (lOldTLeft < lNewTLeft ? lOldTLeft : lNewTLeft),
								(lOldTRight < lNewTRight ? lNewTRight : lOldTRight), oSerTable, 0);
					}
					rstTmp.close();
				}
			} else if (bkRst.rowDeleted()) {
				// Removed rows get no tree maintenance in this loop; maintainSysTree is what
				// closes a removed node's gap.
				DebugUtil.debug(">pGenMaintainSQLs.delete."+oSerTable.TableName);
			}
		}
		// Rights are refreshed once, after all rows, when an insert or a tree move happened on an
		// initialized tree.
		if (bRefreshUserRights && isInitialized) {
			CDBRights.refreshUserRights(context, itemKey);
		}
	}
	/** maintainDictionary */
	public static void maintainDictionary(MBillContext context,
			BillMetaLinkedTable itemMetaTable) throws Throwable {
		// Delegates entirely to CDBRights and does not assign mContext.
		CDBRights.maintainDictionary(context, itemMetaTable);
	}
	/** genMaintainSysTreeSQL_Delete */
	private static void genMaintainSysTreeSQL_Delete(
			SysTreeData tData,
			BillMetaTablePropItem oSerTable,
			DBCommands sSQLs) throws Throwable {
		DebugUtil.debug(">genMaintainSysTreeSQL_Delete");
		// Same statements as the array-based overload, collected in a DBCommands batch that
		// maintainSysTree executes.
		if ((tData.getTRight() - tData.getTLeft()) > 1) {
			sSQLs.add(
					String.format(
							"update %s set parentid=%s where tleft>%s and tleft <%s and " +
									UtilSQL.SQLFormatName("LEVEL", mContext.getDBType())
							+ "=%s",
							oSerTable.TableName,tData.getParentID(),tData.getTLeft(),tData.getTRight(),tData.getLevel()+1
							)
					);
			sSQLs.add(
					String.format(
							"update %s set "
									+ "tleft=tleft-1,tright=tright-1,"
									+ UtilSQL.SQLFormatName("LEVEL", mContext.getDBType())
									+ "="
									+ UtilSQL.SQLFormatName("LEVEL", mContext.getDBType())
									+ "-1 "
									+ "where tleft>%s and tleft <%s",
									oSerTable.TableName,tData.getTLeft(),tData.getTRight()
							)
					);
		}
		sSQLs.add(
				String.format(
						"update %s set tleft=tleft-2,tright=tright-2 where tleft>%s",
						oSerTable.TableName,tData.getTRight()
						)
				);
		sSQLs.add(
				String.format(
						"update %s set tright=tright-2  where tleft<%s and tright>=%s",
						oSerTable.TableName,tData.getTLeft(),tData.getTLeft()
						)
				);
	}
	/**
	 * 删除数据字典
	 * @param context
	 * @param table
	 * @param rstPrimary
	 * @param nID
	 * @throws Throwable
	 */
	public static synchronized void maintainSysTree(
			MBillContext context,
			BillMetaLinkedTable table,
			BKRowSet rstPrimary, int nID) throws Throwable {
		// A new chain item returns at once, with no change at all.
		if (table.isNewChainItem()) return;
		mContext = context;DebugUtil.debug(">pMaintainSysTree");
		DBCommands sSQLs = new DBCommands(context.getDBM());
		BillMetaTablePropItem propItem = table.getDictPrimaryTable();
		// The node's position comes from the current values of rstPrimary.
		SysTreeData tData = getSysTreeData(rstPrimary);
		genMaintainSysTreeSQL_Delete(tData, propItem, sSQLs);
		String itemKey = table.getSourceKey();
		// The -2 log row is written immediately, before the queued batch executes.
		pMaintainItemTreeChanges(itemKey, tData.getTLeft(), tData.getTRight(), propItem, -2);
		sSQLs.executeUpdate();
		// Removes this item id's rows in scm_dbrights, then refreshes user rights for the item
		// key.
		String sql = String.format("delete from scm_dbrights where itemkey='%s' and itemid=%s",itemKey,nID);
		mContext.getDBM().executeUpdate(sql);
		CDBRights.refreshUserRights(mContext,itemKey);
	}
}
