/*
 * Detects concurrent edits to saved bills by comparing the Version_Number a bill or row set was
 * loaded with against the value now in the database, and throws a BKError when the two differ. The
 * database value is read through the DBManager's for-update form of the query. Single-table bills
 * and dictionaries are checked on their bill-ID table only. Multi-table bills go through
 * checkLockNums, which checks every updated or deleted row that carries its own version and then
 * adds 1 to Version_Number on the source bills collected along the way.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.uicontroldesign.autoconfigbysql.SelectTable;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 单据加锁版本号中的函数
 */
public class BillLockNumberInBill {
	/**
	 * When no stored row matches the bill ID, the current version becomes -1, so a bill removed by
	 * another session fails the check unless its loaded version is also -1.
	 */
	public static void checkLockNumber(
		MBillContext context,
		BillDocument billDoc)
		throws Throwable {
		//检查更新是否出现脏数据
		BillMetaLinkedTable metaTable = billDoc.getMetaTable();
		EBillTableType tableType = metaTable.TableType;
		//下面是单表情况
		if (tableType == EBillTableType.ebttBill || tableType == EBillTableType.ebttDictionary) {
			// Only already stored bills can be compared; no version is incremented on this
			// single-table path.
			if (billDoc.getIsNewBill()) {
				// 新单据无需检查，因其还未存库，不存在并发修改问题。
				return;
			}
			
			final int tableIndex = metaTable.getBillIDTableIndex();
			int nBillID = billDoc.getBillID();
			BillMetaTablePropItem propItem = metaTable.getTablePropItem(tableIndex);
			String table = propItem.TableName;
			String billIDColumn = propItem.BillIDField.DBColumnName;
			String sql = new StringBuilder(128).append("select Version_Number from ").append(table).append(" where ").append(billIDColumn).append("=?").toString();
			DBManager dbm = context.getDBM();
			// The DBManager converts the select into its for-update form, so the version is read
			// with a row lock held for the surrounding transaction.
			sql = dbm.getForUpdateSQL(sql);
			BKRowSet rst = dbm.getPrepareResultSet(sql, new Object[]{nBillID});
			// Example: the database holds 6 because another save raised it, while the document was
			// loaded with 5; 6 != 5, so the save is rejected with both numbers in the message.
			int curLockNum = rst.bkFirst() ? rst.bkGetInt("Version_Number") : -1;
			int oldLockNum = billDoc.getRst(tableIndex).bkGetInt("Version_Number");
			if (curLockNum != oldLockNum) {
				String msg = new StringBuilder().append(metaTable.getDetailString()).append("的当前版本是").append(curLockNum).append(",而原版本是").append(oldLockNum).append(",请重新打开进行修改保存").toString();
				throw new BKError(msg);
			}
		}
		else if (metaTable.TableType == EBillTableType.ebttMultiBill) {
			// Unlike the single-table branch, this path also raises the versions of the touched
			// source bills.
			BillLockNumberInBill.checkLockNums(context, billDoc);

		}
	}

	/**
	 * Checks a bare row set against its linked table; the row set must hold at least one row,
	 * because the first bookmark decides whether it is a new row.
	 */
	public static void checkLockNumber(
			MBillContext context, BillMetaLinkedTable metaTable, BKRowSet rstData)
			throws Throwable {

		
		BKBookmark bkmk = rstData.getAllBookmark().get(0);
		if(rstData.isAddnew(bkmk)) {
			//新行
			return;
		}
        final int tableIndex = metaTable.getBillIDTableIndex();
		BillMetaTablePropItem propItem = metaTable.getTablePropItem(tableIndex);
		//这里因为要针对提交的数据进行版本检查，因此先选取bookmark
		String billIDColumn = propItem.BillIDField.DBColumnName;
        // The bill ID and version are read with bkGetInt without a bookmark, while the add-new
        // test above used the first bookmark.
        int nBillID = rstData.bkGetInt(billIDColumn);
        
		
		String table = propItem.TableName;

		String sql = new StringBuilder(128).append("select Version_Number from ").append(table).append(" where ").append(billIDColumn).append("=?").toString();
		DBManager dbm = context.getDBM();
		sql = dbm.getForUpdateSQL(sql);
		BKRowSet rst = dbm.getPrepareResultSet(sql, new Object[]{nBillID});
		int curLockNum = rst.bkFirst() ? rst.bkGetInt("Version_Number") : -1;
		int oldLockNum = rstData.bkGetInt("Version_Number");
		if (curLockNum != oldLockNum) {
			String msg = new StringBuilder().append(metaTable.getDetailString()).append("的当前版本是").append(curLockNum).append(",而原版本是").append(oldLockNum).append(",请重新打开进行修改保存").toString();
			throw new BKError(msg);
		}
	}	
	
	/**
	 * 检查多表单据的加锁版本号，同时处理加锁版本号自动增加1
	 */
	public static void checkLockNums(
			MBillContext context,
			BillDocument oBillData)
			throws Throwable {
			//检查更新是否出现脏数据
			DBManager dbm = context.getDBM();
			BillMetaLinkedTable metaTable = oBillData.getMetaTable();
			// Collects, per source linked table, the bill IDs whose Version_Number should be
			// raised once all tables have been checked.
			PlusVersionNumberBillIDs allIDs = new PlusVersionNumberBillIDs();
			final int tableCount = metaTable.GetTableCount();
			//对所有的表进行循环处理
			for (int tableIndex = 1; tableIndex <= tableCount; ++tableIndex) {
				BillMetaTablePropItem propItem = metaTable.getTablePropItem(tableIndex);
				SelectTable selectTable = propItem.getSelectTable();
				if(selectTable == null) {
					//查询表为空，可能会出现以下两种情况：
					//一是特殊表，比如分组合计表等；
					//二是清单表
					continue;
				}
				// Rows are checked against the source table behind the select table, not the
				// select table itself.
				BillMetaTablePropItem srcPropItem = selectTable.getPropItem(); 
				if(srcPropItem == null) { 
					continue;
				}
				BillMetaField srcPropItemBillIDFld = srcPropItem.getBillIDField(); 
				BillMetaLinkedTable srcMetaTable = srcPropItem.getParentLinkedTable(); 
				BKRowSet rst = oBillData.getRst(tableIndex);
				boolean hasVersionNumber = rst.existColumn("Version_Number"); 				
				String primaryColumnName = srcPropItem.GetPrimaryField().DBColumnName; 
				boolean hasPrimaryColumn = rst.existColumn(primaryColumnName);  

				// True when the source table is its linked table's bill-ID table, so its primary
				// key value is the bill ID itself.
				boolean srcPropItemIsBillIDIndex = (srcPropItem.getTableIndex() == srcMetaTable.getBillIDTableIndex());
				boolean hasSrcPropItemBillID = rst.existColumn(srcPropItemBillIDFld.DBColumnName);
				// Only rows that will update or delete stored data are considered, because
				// inserted rows have no stored version yet.
				Collection<BKBookmark> bks = rst.getBookmarksUpdateOrDeleteDB();
				//没有Version_Number字段的表有两种情况
				//一是清单表，这里在set中忽略了：
				//二是表中无Version_Number，比如分组合计表等
				//对所有的更新和删除的记录进行处理
				for (BKBookmark bkmk : bks) { 
					if(hasSrcPropItemBillID) { 
						//如果需要更新加锁版本号，而原表中的Version_Number列没有
						//取出所有需要更新加锁版本号的表及单据id保存
						//比如多版本表更新的表中只有部分Version_Number列，在这里就需要处理。
						
						if(!hasVersionNumber || !hasPrimaryColumn || !srcPropItemIsBillIDIndex){ 
							//回写表没有版本号列或没有主键键列时更新源表上的单据的版本号
							//如果回写表上的版本号列跟主键列都有，但不是单据ID所在的表，也更新源单据上的版本号
							int billID = VarUtil.toInt(rst.bkGetOriginalObject(bkmk, srcPropItemBillIDFld.DBColumnName)); 
		
							//这里分类保存：内存中保存
							allIDs.addPlusVersionNumber(srcMetaTable, billID); 
						}
					} 
					
					if(hasVersionNumber && hasPrimaryColumn){
						// 首先检查主表上的更新状况，如果没有问题，更新分表的单据版本后，将此保存ID从链接ID中删除，这样就避免了每次更新后重复修改单据ID 
						String sql = new StringBuilder(128).append("select Version_Number from ").append(srcPropItem.TableName).append(" where ").append(primaryColumnName).append("=?").toString();
						sql = dbm.getForUpdateSQL(sql);
						// The original key and version values are used, so the row is matched and
						// compared as it was when loaded.
						int primaryValue = VarUtil.toInt(rst.bkGetOriginalObject(bkmk, primaryColumnName));
						BKRowSet rstDBVersionNumber = dbm.getPrepareResultSet(sql, new Object[]{primaryValue});
						int dbLockNum = rstDBVersionNumber.bkFirst() ? rstDBVersionNumber.bkGetInt("Version_Number") : -1;
						int baseLockNum = VarUtil.toInt(rst.bkGetOriginalObject(bkmk,"Version_Number"));
						if (dbLockNum != baseLockNum) {
							String msg = new StringBuilder().append(srcMetaTable.getDetailString()).append("中").append(primaryColumnName).append("的数据").append(primaryValue).append("的数据库版本是").append(dbLockNum).append(",而原版本是").append(baseLockNum).append(",请重新打开进行修改保存").toString();
								throw new BKError(msg);
						}
						if(srcPropItemIsBillIDIndex){//已校验过版本的单据无需再自动加1
							allIDs.removeCheckedVersionNumber(srcMetaTable, primaryValue); 
						}
					} 					
					
				}
			}
			// 对所有需要处理加锁版本号+1的数据表循环处理
			Iterator<Map.Entry<BillMetaLinkedTable, Set<Integer>>> iter = allIDs.allIDs.entrySet().iterator();
			//对所有需要进行版本号自动加1的源单据进行处理
			while (iter.hasNext()) {
				Map.Entry<BillMetaLinkedTable, Set<Integer>> entry = iter.next();
				BillMetaLinkedTable srcMetaTable = entry.getKey();
				Set<Integer> ids = entry.getValue();
				// An empty set is skipped because it would produce an invalid empty in () list.
				if(ids.size() == 0) {
					continue;
				}
				StringBuilder sql = new StringBuilder(128)
				 .append("update ").append(srcMetaTable.getTableName(srcMetaTable.getBillIDTableIndex())).append(" set Version_Number=Version_Number+1 where ")
				 .append(srcMetaTable.getBillIDField().DBColumnName).append(" in (");

				 // Example: IDs {3, 7} give "update T set Version_Number=Version_Number+1 where
				 // BillID in (3, 7)"; the IDs are integers and are appended directly.
				 boolean isFirst = true;
				 for(Integer id : ids) {
					 if(isFirst == true) {
						 isFirst = false;
					 } else {
						 sql.append(", ");
					 }
					 sql.append(id);
					 
				 }
				sql.append(")");
				// One update statement is run for each source linked table that has queued IDs.
				dbm.executeUpdate(sql.toString());
			}
			
		}

}
