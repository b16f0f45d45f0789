/*
 * Keeps optimistic-concurrency counters for bills in SCM_LockNum: LockNum for whole-bill saves,
 * DtlLockNum for single-detail saves, and per-row Version_Number columns. Each method hands off to
 * impl when the factory supplies one and otherwise runs its own SQL. The load methods copy the
 * database counters into the BillDocument and insert a zero row when a bill has none. The save
 * methods compare those loaded values with the database, throw BKError 12345 on a mismatch, and
 * then raise both copies by one. Because of this, a load must come before the matching save on the
 * same document.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IBillLockNumber;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;

import java.util.Vector;

public class BillLockNumber {
	// 客制化的锁号处理对象
	private static final IBillLockNumber impl = Factories.createBillLockNumber(null);

	public static void deleteLockNum(MBillContext oContext, int nBillID) throws Throwable {
		if (impl != null) {
			impl.deleteLockNum(oContext, nBillID);
		} else {
			// Drops the counter row; loadLockNum and pSaveLockNum insert a fresh zero row when
			// they find none.
			oContext.executeSQL("delete from scm_locknum where BillID=" + nBillID);
		}
	}

	public static void loadLockNum(MBillContext oContext, BillDocument oData) throws Throwable {
		if (impl != null) {
			impl.loadLockNum(oContext, oData);
			DebugUtil
					.debug("LockNum impl    --------- load lock number,current bill id is "
							+ oData.getBillID() + " and lock number is " + oData.LockNum);
		} else {

			// With an empty table filter no row is read and both counters start at 0. In the same
			// case pSaveLockNum inserts a 0,0 row instead of checking.
			if (oData.getAllTableFilter().length() == 0) {
				oData.LockNum = 0;
				oData.DtlLockNum = 0;
			} else {

				DBManager dbm = oContext.getDBM();
				int billId = oData.getBillID();
				String sTblSql = "select BillID,DtlLockNum,LockNum from SCM_LockNum";
				BKRowSet rstLockNum = BillLockNumberInitDatabase.instance.getResultSetFirst(oContext, sTblSql + " WHERE "
						+ "BillID" + " = " + billId);
				if (rstLockNum.bkSize() == 0) {
					// 单据没有锁号，新建锁号并赋值为0
					String sSQL = "Insert into SCM_LockNum (BillID,LockNum,DtlLockNum) Values (" + billId + ",0,0)";
					dbm.executeUpdate(sSQL);
					oData.LockNum = 0;
					oData.DtlLockNum = 0;
				} else {
					// 取得锁号
					rstLockNum.bkFirst();
					// These are the values pSaveLockNum later compares with the database row.
					oData.LockNum = rstLockNum.bkGetInt("LockNum");
					oData.DtlLockNum = rstLockNum.bkGetInt("DtlLockNum");
				}
			}

			DebugUtil.debug("load lock number,current bill id is " + oData.getBillID() + " and lock number is "
					+ oData.LockNum);
		}
	}

	public static void loadLockNumMap(MBillContext oContext, BillDocument oData) throws Throwable {
		if (impl != null) {
			impl.loadLockNumMap(oContext, oData);
		} else {
			// Gathers the distinct bill IDs from the bill-ID rowset, reads all their LockNum
			// values with one IN query, then fills LockNumMap for pSaveLockNumMap to check later.
			DBManager dbm = oContext.getDBM();
			String sTblSql = "select BillID,LockNum from SCM_LockNum";
			BillMetaField oBillIDFld = oContext.getBillDoc().getMetaTable().getBillIDField();
			if (oBillIDFld == null) {
				return;
			}
			BKRowSet rst = oContext.getBillDoc().getRst(oBillIDFld.getDBLocation());
			// The status is saved so it can be put back after both scans of rst.
			String sRstStatus = rst.getRowSetStatus();
			rst.bkFirst();
			int billID = 0;
			String sBillID = "";
			while (!rst.bkIsAfterLast()) {
				billID = rst.bkGetInt(oBillIDFld.DBColumnName);
				// 有可能相同的单子有多条选择行
				if (StringUtil.instr(sBillID + ",", "," + billID + ",") == -1) {
					sBillID = sBillID + "," + billID;
				}
				rst.bkNext();
			}
			if (sBillID.length() == 0) {
				return;
			}
			// 去掉开始多余的一个逗号
			if (sBillID.length() > 0) {
				sBillID = StringUtil.mid(sBillID, 1);
			}
			// 查询锁号
			sTblSql += " where BillID In (" + sBillID + ")";
			BKRowSet rstLockNum = BillLockNumberInitDatabase.instance.getResultSetFirst(oContext, sTblSql);
			// 取得锁号
			rst.bkFirst();
			while (!rst.bkIsAfterLast()) {
				billID = rst.bkGetInt(oBillIDFld.DBColumnName);
				// The filter narrows the prefetched rowset to this bill, so no query runs per row.
				rstLockNum.setFilter("BillID=" + billID);
				if (rstLockNum.bkSize() == 0) {
					// 单据没有锁号，新建锁号并赋值为0
					String sSQL = "Insert into SCM_LockNum (BillID,LockNum) Values (" + billID + ",0)";
					dbm.executeUpdate(sSQL);
					// A bill with no row is recorded as 0, the value the inserted row holds.
					oData.LockNumMap.put(billID, 0);
				} else {
					// 取得锁号
					rstLockNum.bkFirst();
					oData.LockNumMap.put(billID, rstLockNum.bkGetInt("LockNum"));
				}
				rst.bkNext();
			}
			rst.setRowSetStatus(sRstStatus);
		}
	}

	protected static void pSaveLockNumMap(MBillContext oContext, BillDocument oBillData) throws Throwable {
		if (impl != null) {
			impl.pSaveLockNumMap(oContext, oBillData);
		} else {
			// Only rows flagged as updated take part. For each such bill, the database LockNum
			// must equal the value loadLockNumMap stored, otherwise BKError is thrown. Then the
			// database row and the map entry both go up by one.
			DBManager dbm = oContext.getDBM();
			BillMetaField oBillIDFld = oContext.getBillDoc().getMetaTable().getBillIDField();
			if (oBillIDFld == null) {
				return;
			}
			BKRowSet rst = oContext.getBillDoc().getRst(oBillIDFld.getDBLocation());
			String sRstStatus = rst.getRowSetStatus();
			rst.bkFirst();
			String sBillID = "";
			int billID = 0;
			while (!rst.bkIsAfterLast()) {
				if (rst.rowUpdated()) {
					billID = rst.bkGetInt(oBillIDFld.DBColumnName);
					// 有可能相同的单子有多条选择行
					if (StringUtil.instr(sBillID + ",", "," + billID + ",") == -1) {
						sBillID = sBillID + "," + billID;
					}
				}
				rst.bkNext();
			}
			if (sBillID.length() == 0) {
				return;
			}
			// 去掉开始多余的一个逗号
			if (sBillID.length() > 0) {
				sBillID = StringUtil.mid(sBillID, 1);
			}
			// 查询锁号
			String sTblSql = "select BillID,LockNum from SCM_LockNum";
			sTblSql += " where BillID In (" + sBillID + ")";
			BKRowSet rstLockNum = BillLockNumberInitDatabase.instance.getResultSetFirst(oContext, sTblSql);
			String sSQL = "";
			rst.bkFirst();
			// Cleared so the second pass can dedupe again; each bill is checked and incremented
			// once, even when several of its rows changed.
			sBillID = "";
			while (!rst.bkIsAfterLast()) {
				if (rst.rowUpdated()) {
					billID = rst.bkGetInt(oBillIDFld.DBColumnName);
					// 有可能相同的单子有多条修改行
					if (StringUtil.instr(sBillID + ",", "," + billID + ",") == -1) {
						sBillID = sBillID + "," + billID;
						rstLockNum.setFilter("BillID=" + billID);
						if (rstLockNum.bkSize() == 0) {
							// 单据在数据库中没有锁号记录
							sSQL = "Insert into SCM_LockNum (BillID,LockNum) Values (" + billID + ",0)";
							dbm.executeUpdate(sSQL);
						} else {
							// 锁号校验，根据数据库的实际锁号与Map中存放的锁号校验
							int newLockNum = rstLockNum.bkGetInt("LockNum");
							// This needs an entry made by loadLockNumMap. For example, a map value
							// of 4 against a database value of 5 means another save already ran,
							// so the batch is refused.
							if (newLockNum != oBillData.LockNumMap.get(billID)) {
								throw new BKError(12345, "", oContext.T("批量修改中有单据已经被修改，请重新打开"));
							}
							sSQL = "Update SCM_LockNum set LockNum="
									+ (oBillData.LockNumMap.get(billID) + 1) + " where "
									+ "BillID" + "=" + billID;
							dbm.executeUpdate(sSQL);
							// 同时更新Map
							oBillData.LockNumMap.put(billID, oBillData.LockNumMap.get(billID) + 1);
						}
					}
				}
				rst.bkNext();
			}
			rst.setRowSetStatus(sRstStatus);
		}
	}

	protected static void pSaveVersionNum(MBillContext oContext, BillDocument doc) throws Throwable {
		// Nothing is done when version numbers are off, or for a single-detail save, whose version
		// pSaveLockNum handles itself.
		if (oContext.getBillMetaData().UseNumberVersion == false || doc.IsSaveOneDtl) {
			return;
		}
		
		if (impl != null) {
			impl.pSaveVersionNum(oContext, doc);
		} else {
			String sql = "";
			BKRowSet rst = null;
			int versionNum = 0;
			BillMetaTablePropItem propItem = null;
			DBManager dbm = oContext.getDBM();
			BillMetaLinkedTable metaTable = doc.getMetaTable();
			// Table indexes run from 1 up to GetTableCount inclusive.
			for (int tableIndex = 1; tableIndex <= metaTable.GetTableCount(); tableIndex++) {
				propItem = doc.getMetaTable().PropItems.Item(tableIndex);
				// 只更新存入数据库的表
				if (!propItem.ForUpdateDB) {
					continue;
				}
				rst = doc.getRst(tableIndex);
				if (rst != null && rst.bkSize() > 0 && rst.existColumn("Version_Number")) {
					rst.bkFirst();
					for (int i = 0; i < rst.bkSize(); i++) {
						// Only rows flagged "update" are bumped. The SQL adds one in the database
						// and bkUpdateInt mirrors it in memory, so a row at version 2 becomes 3 in
						// both.
						if ("update".equals(rst.getRowSetFlag())) {
							// 修改则+1。
							versionNum = rst.bkGetInt("Version_Number");
							// BillDtlID is chosen over BillID when both columns exist, so detail
							// rows are keyed per detail.
							if (rst.existColumn("BillDtlID")) {
								sql = "update " + propItem.getTableName() + " set "
										+ "Version_Number" + "=" + "Version_Number"
										+ "+1 where " + "BillDtlID" + "=" + rst.bkGetInt("BillDtlID");
								rst.bkUpdateInt("Version_Number", versionNum + 1);
							} else if (rst.existColumn("BillID")) {
								sql = "update " + propItem.getTableName() + " set " + "Version_Number" + "=" + "Version_Number"
							+ "+1 where " + "BillID" + "=" + rst.bkGetInt("BillID");
								versionNum = rst.bkGetInt("Version_Number");
								rst.bkUpdateInt("Version_Number", versionNum + 1);
							}
							dbm.executeUpdate(sql);
						}
						rst.bkNext();

					}
					// The cursor goes back to the first row for whoever reads this rowset next.
					rst.bkFirst();
				}
			}
		}
	}

	protected static void pSaveLockNum(MBillContext oContext, BillDocument oBillData, Integer lBillID)
			throws Throwable {
		// Without a bill-ID field there is no counter to check, so this returns before impl is
		// even consulted.
		if (oBillData.getMetaTable().getBillIDField() == null) {
			return;
		}
		if (impl != null) {
			impl.pSaveLockNum(oContext, oBillData, lBillID);
		} else {
			if (lBillID <= 0) {
				throw new BKError(12345, "", oContext.T("单据已经不存在，请刷新单据！"));
			}

			// 更新版本号
			pSaveVersionNum(oContext, oBillData);

			// 新建锁号，锁号设置为0
			String sSQL1 = "Insert into SCM_LockNum (BillID,LockNum,DtlLockNum) Values (" + lBillID + ",0,0)";
			// The path depends on the table filter: empty inserts a new 0,0 row, one containing
			// "in" is a batch, and anything else is a single bill that gets checked.
			if (oBillData.getAllTableFilter().length() == 0) {
				BillLockNumberInitDatabase.instance.executeUpdateFirst(oContext, sSQL1);
			}// 批量保存的单子
			else if (oBillData.getAllTableFilter().indexOf("in") >= 0) {
				// Batch bills are not compared with loaded values; each counter is only raised by
				// one.
				Vector<Integer> billIds = oBillData.getBillIDVector();

				for (int i = 0; i < billIds.size(); i++) {
					// 单据锁号+1
					String sSQL3 = "Update SCM_LockNum set LockNum=LockNum+1 where BillID=" + billIds.get(i);
					BillLockNumberInitDatabase.instance.executeUpdateFirst(oContext, sSQL3);
				}
			} else {
				String sSQL2 = "select BillID,DtlLockNum,LockNum from SCM_LockNum where BillID=" + lBillID;
				BKRowSet rstLockNum = BillLockNumberInitDatabase.instance.getResultSetForUpdateFirst(oContext, sSQL2);
				// 单据没有锁号，新建锁号并赋值为0
				if (rstLockNum.bkSize() == 0) {
					oContext.getDBM().executeUpdate(sSQL1);
				} else {
					// 校验：判断rst中锁号与从数据库中获得的锁号是否一致
					rstLockNum.bkFirst();
					int curLockNum = rstLockNum.bkGetInt("LockNum");
					int curDTLLockNum = rstLockNum.bkGetInt("DtlLockNum");
					// Example: the document loaded LockNum 3 and another save has raised the row
					// to 4, so 4 != 3 throws. DtlLockNum is skipped for single-detail saves
					// because those change only DtlLockNum.
					if (curLockNum != oBillData.LockNum
							|| (oBillData.IsSaveOneDtl == false && curDTLLockNum != oBillData.DtlLockNum)) {
						DebugUtil.debug("LockNum error,current lock number is " + curLockNum
								+ " and document lock number is " + oBillData.LockNum);
						throw new BKError(12345, "", oContext.T("Current Bill has been modify,please open the bill again!"));
					} else {
						BKRowSet rstOneDtl;
						BKRowSet rstDtlVersion;
						String sSQL3 = null;
						// In a single-detail save only that detail's Version_Number and the bill's
						// DtlLockNum move; LockNum stays, so the whole-bill check in other
						// sessions is unaffected.
						if (oContext.getBillMetaData().UseNumberVersion && oBillData.IsSaveOneDtl) {
							rstOneDtl = oBillData.getOneDtlForSave();
							rstOneDtl.bkSetShowDeleted(true);
							String tableName = oBillData.getOneDtlForSaveTableName();
							// 单个细单修改时，保存的时候需要和数据库中的版本号保持一致。
							rstDtlVersion = oContext.getDBM().getResultSetForUpdate("select Version_Number from " + tableName + " where "
							+ "BillDtlID" + "=" + rstOneDtl.bkGetInt("BillDtlID"));
							rstDtlVersion.bkFirst();
							rstOneDtl.bkFirst();
							int curVersionNumber = -1;
							int rstVersionNumber = -1;
							// When the detail has no database row, no version is compared; only
							// DtlLockNum goes up, and the method returns early.
							if (rstDtlVersion.bkSize() <= 0) {
								sSQL3 = "Update SCM_LockNum set DtlLockNum=" + (oBillData.DtlLockNum + 1) + " where " + "BillID" + "="
										+ lBillID;
								// 更新单据级的锁号
								oContext.getDBM().executeUpdate(sSQL3);
								oBillData.DtlLockNum++;
								rstDtlVersion.close();
								return;
							}
							else {
								curVersionNumber = rstDtlVersion.bkGetInt("Version_Number");
							}
							if (rstOneDtl.bkSize() > 0) {
								rstVersionNumber = rstOneDtl.bkGetInt("Version_Number");
							}
							// A detail loaded at version 2 must still be 2 in the database; after
							// this it becomes 3 in both the database and rstOneDtl.
							if (rstVersionNumber != curVersionNumber) {
								throw new BKError(12345, "", oContext.T("Current Bill has been modify,please open the bill again!"));
							} else {
								sSQL3 = "Update " + tableName + " set " + "Version_Number" + "=" + "Version_Number" + "+1 " + " where " + "BillDtlID" + "="
										+ rstOneDtl.bkGetInt("BillDtlID");
								rstOneDtl.bkUpdateInt("Version_Number", rstVersionNumber + 1);
								// 更新细单的版本号
								oContext.getDBM().executeUpdate(sSQL3);
								sSQL3 = "Update SCM_LockNum set DtlLockNum=" + (oBillData.DtlLockNum + 1) + " where " + "BillID" + "="
										+ lBillID;
								// 更新单据级的锁号
								oContext.getDBM().executeUpdate(sSQL3);
								// The in-memory counter is kept equal to the database, so another
								// save from this document passes the check without reloading.
								oBillData.DtlLockNum++;
							}
							rstDtlVersion.close();
						} else {
							sSQL3 = "Update SCM_LockNum set LockNum=" + (oBillData.LockNum + 1) + " where " + "BillID" + "="
									+ lBillID;
							// 单据锁号+1
							oContext.getDBM().executeUpdate(sSQL3);
							// Example: LockNum 3 becomes 4 in both the database and the document,
							// so other documents still holding 3 fail their next save.
							oBillData.LockNum++;
						}

					}
				}
			}
		}
	}
}
