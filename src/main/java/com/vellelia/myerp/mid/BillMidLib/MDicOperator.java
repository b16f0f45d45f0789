/*
 * Manages the lifecycle of dictionary records by building SQL text and running it through the
 * context's DBManager against the tables of a linked bill meta table. It activates records whose
 * Status is -1, restores records whose Status is 2, and deletes records either logically (Status
 * set to 2) or physically across every table. Each public entry takes an MBillContext, which
 * supplies the bill document, the meta data, the environment (operator, corp and cluster IDs) and
 * the database access. For tree dictionaries, descendants are found through the tleft/tright
 * nested-set range, and physical deletes pass the primary row to DicMaintainer so it can maintain
 * the tree. Several paths reload the context's bill document after updating so that its rows show
 * the new status.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;

/**
 * Holds only static methods and no fields, so every call depends entirely on the MBillContext it
 * is given.
 */
public class MDicOperator {
    
    
    /**
     * Doubles each single quote so the value can sit inside a SQL string literal, e.g. O'Neil
     * becomes O''Neil; null is returned as null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns only the UPDATE ... SET head, ending in a space, with Status written unquoted (0
     * gives Status=0) and the current operator and database timestamp stamped. Callers must append
     * their own WHERE clause, or the update would hit every row of the table.
     */
    private static String dicChangeStatusSQL(MBillContext context, BillMetaTablePropItem propItem, int statusValue) throws Throwable {
    	String tableName = propItem.getTableName();
        return "UPDATE " + tableName + " SET " + "Status" + "=" + statusValue + "," + "UpdateByID" + "=" + context.getEnv().getOperatorID() +
                "," + "UpdateTime" + "=" + context.getDBM().SQLCurrentTimeStamp(false) + " ";
    }
    
    /**
     * Uses the ID of the currently loaded bill document, so a document whose ID is 0 or less
     * activates every pending record.
     */
    public static void dicStartUse(MBillContext context) throws Throwable {
    	int lID = context.getBillDoc().getBillID();
    	
		dicStartUse(context, lID);
	}
    /**
     * 启动使用字典数据（状态=-1，改为 0)
     * @throws Throwable
     */
    public static void dicStartUse(MBillContext context, int lID) throws Throwable {
        BillMetaLinkedTable table = context.getBillDoc().getMetaTable();
    	BillMetaTablePropItem propItem = table.getDictPrimaryTable();
        String sSQL = null;
        // The corp fragment is appended directly after the other conditions below, with no AND
        // added here.
        String corpIDSQL = UtilSQL.pCorpID(context.getEnv(), table);
        // An ID of 0 or less activates every row in the status table whose Status is -1, within
        // the corp filter.
        if (lID <= 0) {
        	propItem = table.getTablePropItem(table.GetDicStatusFldLocation());
            sSQL = dicChangeStatusSQL(context, propItem, 0);
            sSQL += " WHERE Status=-1" + corpIDSQL;
            context.getDBM().executeUpdate(sSQL);
        } else {
        	String tableName = propItem.getTableName();
        	BillMetaField pkFld = propItem.GetPrimaryField();
            if (table.getDicHasParentID()){
                // Self-join on the nested-set range, matching the node with id lID and every row
                // inside its range. For example, if b has tleft 3 and tright 8, rows (4,5) and
                // (6,7) match along with b itself.
                sSQL = String.format( "select distinct a.%s,a.ParentID from %s A,%s B  where a.tleft>=b.tleft and a.tright<=b.tright and b.id=%s", 
                		pkFld.DBColumnName, tableName,  tableName, lID);
                BKRowSet rst = context.getDBM().getResultSet(sSQL);
                // No matching node means there is nothing to update, so the row set is closed and
                // the method returns.
                if (rst.bkSize() == 0) {
                    rst.close();
                    return;
                }
                
                propItem = table.getTablePropItem(table.GetDicStatusFldLocation());
                sSQL = dicChangeStatusSQL(context, propItem, 0);
                sSQL += " WHERE Status=-1" + corpIDSQL;
                sSQL += " AND " + propItem.getDicIDField().DBColumnName + " IN (";
                // Builds the IN list from the first column, the primary key, of each row;
                // bkAbsolute is 1-based, hence j + 1. Keys 7 and 9 give "IN (7,9," before
                // trimming.
                for(int j=0;j<rst.bkSize();j++) {
                	rst.bkAbsolute(j + 1);
                	sSQL +=  rst.bkGetString(1) + ",";
                }
                // Drops the trailing comma; the list cannot be empty because the row count was
                // checked above.
                sSQL = StringUtil.left(sSQL, sSQL.length()-1) + ")";
                context.getDBM().executeUpdate(sSQL);
                rst.close();
            } else {
            	propItem = table.getTablePropItem(table.GetDicStatusFldLocation());
            	tableName = propItem.getTableName();

                sSQL = dicChangeStatusSQL(context, propItem, 0);
                // With a NodeType column, the target row decides the scope: NodeType 0 updates
                // only that row by ID, otherwise every pending row whose Code starts with the
                // target's Code, e.g. Code 01 matches 01, 0101 and 0102.
                if(propItem.hasFieldByDBColumnName("NodeType")){
                	String corpWhere = UtilSQL.pCorpID(context.getEnv(), propItem);
    				String sWhere = propItem.getDicIDField().DBColumnName + " = " + lID;
    				if (corpWhere.length() > 0) {
    					sWhere += corpWhere;
    				}
    				String sql = MBillDoc.getPropItemColumnSql(context, table, propItem, sWhere);
    				BKRowSet rst = context.getDBM().getResultSet(sql);
    				// Only the first row of the result is consulted.
    				rst.bkFirst();
                    if (rst.bkGetInt("NodeType")==0) {
                        sSQL += " WHERE ID=" + rst.bkGetString("ID");
                    } else {
                        sSQL += " WHERE Status= -1 ";
                        sSQL += " AND CODE LIKE '" + escapeLiteral(rst.bkGetString("Code")) + "%'";
                    }
                    rst.close();              
                }else{
	                sSQL += " WHERE Status= -1 ";
	                // Without NodeType on the status table, NodeType and Code are read from the
	                // dictionary's primary table, and status rows are matched through their FK
	                // field: either the single ID or every primary key whose Code starts with the
	                // node's Code.
	                BillMetaTablePropItem pkTable = table.getDictPrimaryTable();
	                
	                String corpWhere = UtilSQL.pCorpID(context.getEnv(), pkTable);
	    			String sWhere = pkTable.getDicIDField().DBColumnName + " = " + lID;
	    			if (corpWhere.length() > 0) {
	    				sWhere += corpWhere;
	    			}
	    			String sql = MBillDoc.getPropItemColumnSql(context, table, pkTable, sWhere);
	                BKRowSet rst = context.getDBM().getResultSet(sql);
	                rst.bkFirst();
	                if (rst.bkGetInt("NodeType") == 0) {
	                    sSQL += " AND " + propItem.getFKField().DBColumnName + " = " + lID;
	                } else {
	                    sSQL += " AND " + propItem.getFKField().DBColumnName + " IN (SELECT " + pkFld.DBColumnName +
	                            " FROM " + pkTable.getTableName() + " WHERE Code like '" + escapeLiteral(rst.bkGetString("Code")) + "%')";
	                }
	                rst.close();
	            }
                // The corp filter is appended after whichever WHERE clause the branches built.
                sSQL += corpIDSQL;
                context.getDBM().executeUpdate(sSQL);
            }
        }
    }
    
    /**
     * Runs initialization for the key of the current document's own meta table.
     */
    public static void DicInitialize(MBillContext context) throws Throwable {
    	BillMetaLinkedTable oTable = context.getBillDoc().getMetaTable();

    	DicInitialize(context, oTable.Key);
    }
    /**
     * 获取字典ID=-1的值，若不存在，则根据要求新建之
     * @param itemKey 字典元数据的键
     * @throws Throwable 
     */
    public static void DicInitialize(MBillContext context, String itemKey) throws Throwable {
    	// Probes the table of property item 1 for a row with id -1; if one exists nothing is done,
    	// otherwise the dictionary is handed to DicMaintainer.maintainDictionary.
    	BillMetaLinkedTable oTable = context.getBillMetaData().MetaTables.ItemNotNull(itemKey).getLinkedTable();
    	BillMetaTablePropItem propItem = oTable.getTablePropItem(1);
        String tableName 	= propItem.getTableName();
        BKRowSet rst = context.getDBM().getResultSet("select id from " + tableName + " where id=-1");
        if (rst.bkSize() > 0) {
            rst.close();
            return;
        }
        rst.close();

        DicMaintainer.maintainDictionary(context, oTable);
    }
    /**
     * 恢复删除的记录
     */
    public static void DicRecover(MBillContext context) throws Throwable {
    	// Uses the current document's ID, so an ID of 0 or less restores every deleted record.
    	int lID = context.getBillDoc().getBillID();

    	DicRecover(context, lID);
    }
    /**
     * 恢复删除的记录, 当ID<=0时恢复全部已删除的记录
     * @throws Throwable
     */
    public static void DicRecover(MBillContext context, int lID) throws Throwable {
    	// Follows the same shape as dicStartUse, but moves Status from 2 to 1 instead of from -1
    	// to 0.
    	BillMetaLinkedTable table = context.getBillDoc().getMetaTable();

        DBManager dbm = context.getDBM();
		Env env = context.getEnv();

    	BillMetaTablePropItem propItem = null;
        String sSQL = null;
        String corpIDSQL = UtilSQL.pCorpID(env, table);
        
        // An ID of 0 or less sets every row in the status table with Status 2 back to 1, within
        // the corp filter.
        if (lID <= 0) {
        	propItem = table.getTablePropItem(table.GetDicStatusFldLocation());
            sSQL = dicChangeStatusSQL(context, propItem, 1);
            sSQL += " WHERE Status= 2 " + corpIDSQL; 
            dbm.executeUpdate(sSQL);
        } else {
        	BillMetaTablePropItem pkPropItem = table.getDictPrimaryTable();
        	String tableName = pkPropItem.getTableName();
        	BillMetaField pkFld = pkPropItem.GetPrimaryField();
            // Tree dictionaries restore the node and all rows inside its tleft/tright range, using
            // the same query and IN-list build as dicStartUse.
            if (table.getDicHasParentID()) {
                sSQL = String.format( "select distinct a.%s,a.ParentID from %s A,%s B  where a.tleft>=b.tleft and a.tright<=b.tright and b.id=%s", 
                           pkFld.DBColumnName, tableName,  tableName, lID);

                BKRowSet rst = dbm.getResultSet(sSQL);
                if (rst.bkSize() == 0) {
                    rst.close();
                    return;
                }

                propItem = table.getTablePropItem(table.GetDicStatusFldLocation());
                sSQL = dicChangeStatusSQL(context, propItem, 1);
                sSQL += " WHERE Status= 2 " + corpIDSQL;
                sSQL += " AND " + propItem.getDicIDField().DBColumnName + " IN (";
                for(int j=0;j<rst.bkSize();j++) {
                    rst.bkAbsolute(j + 1);
                    sSQL +=  rst.bkGetString(1) + ",";
                }
                sSQL = StringUtil.left(sSQL, sSQL.length()-1) + ")";
                dbm.executeUpdate(sSQL);
                rst.close();
            } else {
            	propItem = table.getTablePropItem(table.GetDicStatusFldLocation());

                sSQL = dicChangeStatusSQL(context, propItem, 1);
                // The NodeType check here asks the database through isExistField rather than the
                // meta property item, and the corp filter comes from the primary table's item.
                if(dbm.isExistField(propItem.TableName, "NodeType")){
                	String corpWhere = UtilSQL.pCorpID(context.getEnv(), pkPropItem);
    				String sWhere = propItem.getDicIDField().DBColumnName + " = " + lID;
    				if (corpWhere.length() > 0) {
    					sWhere += corpWhere;
    				}
    				String sql = MBillDoc.getPropItemColumnSql(context, table, propItem, sWhere);
                    BKRowSet rst = dbm.getResultSet(sql);
                    rst.bkFirst();
                    if (rst.bkGetInt("NodeType") == 0) {
	                    sSQL += " WHERE ID=" + rst.bkGetString("ID");
	                } else {
	                    sSQL += " WHERE Status= 2 ";
	                    sSQL += " AND CODE LIKE '" + escapeLiteral(rst.bkGetString("Code")) + "%'";
	                }
                    rst.close();
                }else{
	                // Without NodeType, the scope is read from the primary table and matched
	                // through the status table's FK field, either the single ID or all primary
	                // keys whose Code starts with the node's Code.
	                sSQL += " WHERE Status= 2 ";
                    pkPropItem = table.getDictPrimaryTable();
                    tableName = pkPropItem.getTableName();
                    String corpWhere = UtilSQL.pCorpID(context.getEnv(), pkPropItem);
    				String sWhere = pkPropItem.getDicIDField().DBColumnName + " = " + lID;
    				if (corpWhere.length() > 0) {
    					sWhere += corpWhere;
    				}
    				String sql = MBillDoc.getPropItemColumnSql(context, table, pkPropItem, sWhere);
                    BKRowSet rst = dbm.getResultSet(sql);
	                rst.bkFirst();
	                if (rst.bkGetInt("NodeType") == 0) {
	                    sSQL += " AND " + propItem.getFKField().DBColumnName + " = " + lID;
	                } else {
	                    sSQL += " AND " + propItem.getFKField().DBColumnName + " IN (SELECT " + pkFld.DBColumnName +
	                           " FROM " + tableName +" WHERE Code like '" + escapeLiteral(rst.bkGetString("Code")) + "%')";
	                }
	                rst.close();
	            }
	            sSQL += corpIDSQL;
                dbm.executeUpdate(sSQL);
            }
        }

        // Reloads the context document filtered to ID=lID so its rows show the restored status;
        // the filter uses lID as given, including when it is 0 or less.
        context.getBillDoc().setFilter("ID="+lID);
        MBillDoc.loadObject(context, context.getBillDoc());
    }

    /**
     * Returns a comma-separated list of the tree columns tleft, tright, LEVEL and ParentID that
     * the primary table's metadata does not already declare; any other table gets "". If the
     * metadata holds only tleft and ParentID, the result is "tright," plus the formatted LEVEL
     * name, with the last comma removed.
     */
    public static String getDicSysColumn(MBillContext context, BillMetaTablePropItem tablePropItem) throws Throwable {
        String sysColumnName = "";
        int tableIndex = VariantConvertor.toInt(tablePropItem.Key);
        if (tableIndex == context.getBillDoc().getMetaTable().getDictPrimaryTableIndex()) {
            if (!tablePropItem.hasFieldByDBColumnName("tleft")) {
                sysColumnName += "tleft,";
            }
            if (!tablePropItem.hasFieldByDBColumnName("tright")) {
                sysColumnName += "tright,";
            }
            if (!tablePropItem.hasFieldByDBColumnName("LEVEL")) {
                // LEVEL passes through SQLFormatName so the name is written in the database's own
                // format.
                sysColumnName += context.getDBM().SQLFormatName("LEVEL") + ",";
            }
            if (!tablePropItem.hasFieldByDBColumnName("ParentID")) {
                sysColumnName += "ParentID,";
            }
        }
        if (sysColumnName.length() > 0) {
            sysColumnName = StringUtil.left(sysColumnName, sysColumnName.length()-1);
        }
        return sysColumnName;
    }

    /**
     * Builds a new BillDocument for the meta table of itemKey, filters table 0 to ID=lID and loads
     * it before delegating, so the caller's current document is not used as the source.
     */
    public static boolean dicDelete(MBillContext context, String itemKey, int lID) throws Throwable {
	  	BillMetaLinkedTable table = context.getBillMetaData().MetaTables.ItemNotNull(itemKey).getLinkedTable();

        BillDocument billDoc = new BillDocument(context.getEnv(), table);
        billDoc.setTableFilter(0, "ID=" + lID);
        MBillDoc.loadObject(context, billDoc);

        return dicDelete(context, billDoc);
  }

    /**
     * 删除字典表数据
     * @return
     * 返回是否真正的删除了数据，如果为false则说明数据被更新
     * @throws Throwable
     */
	public static boolean dicDelete(MBillContext context, BillDocument billDoc) throws Throwable {
        BillMetaLinkedTable table = billDoc.getMetaTable(); 
        // The strategy follows the metadata. Corp tables with a status go to the corp-aware
        // routine. Tables without corp but with a status, whose row has Status 1 or more, are
        // deleted logically. Every other case, including a corp table without a status, falls
        // through to physical deletion.
        int primaryTblIndex = table.getDictPrimaryTableIndex();
        BKRowSet rstPrimary = billDoc.getRst(primaryTblIndex);
        
        int lID = billDoc.getBillID();

        if (table.DicHasCorpID(primaryTblIndex)) {
            if (table.DicHasStatus()) {
                return pDelete_HasCorp_HasStatus(context, billDoc, rstPrimary, table, lID);
            }
        } 
        else {	//No Corp
            if (table.DicHasStatus()) {
            	BillMetaTablePropItem propItem = null;
                BKRowSet rst = null;
                // A status location of 0 or less leaves rst null, which skips the logical path.
                if (table.GetDicStatusFldLocation() > 0) {
                	propItem = table.getTablePropItem(table.GetDicStatusFldLocation());
                	BillMetaField metaFld = propItem.getDicIDField();
            	
                	String sWhere = metaFld.DBColumnName + " = " + lID;
                    rst = context.executeSQL(MBillDoc.getPropItemColumnSql(context, table, propItem, sWhere));
                }
                if (rst != null && rst.bkFirst()) {
                    // Before the status change, the deleted node's children are reattached to its
                    // parent through refreshParentID.
                    if (propItem.hasFieldByDBColumnName("ParentID")) {
                        refreshParentID(context, table, lID, rst.bkGetInt("ParentID"));
                    }
                    if (rst.bkGetInt("Status") >= 1) {
                        // pLogicDelete writes Status 2 and reloads the context's bill document,
                        // which is not necessarily the billDoc argument.
                        pLogicDelete(context, propItem, lID); 
                        // Mirrors the database change in the context document's primary row set,
                        // so in-memory Status, UpdateByID and UpdateTime match the updated row.
                        rst = context.getBillDoc().getRst(primaryTblIndex);
                        if (rst.existColumn("Status")) {
                        	rst.bkFirst();
                            rst.bkUpdateObject( "Status", 2);
                            rst.bkUpdateObject( "UpdateByID", context.getEnv().getOperatorID());
                            rst.bkUpdateObject( "UpdateTime", DateUtil.getCurrTime());
                        }
                        return true; 
                    } 
                }
           }
        }
    
        return pPhysicalDelete(context, rstPrimary, lID, table);
    }
    
    //---------------------------------辅助函数--------------------------------------------------------
    private static boolean pDelete_HasCorp_HasStatus(MBillContext context, BillDocument billDoc,  BKRowSet rstPrimary, BillMetaLinkedTable table, int nID) throws Throwable {    	
    	
		// Reads the status row for nID within the current cluster. Rows with children are refused,
		// Status 1 is deleted logically and returns false, and the remaining cases choose between
		// logical and physical removal by corp ID.
		DebugUtil.debug(">pDelete_HasCorp_HasStatus");

        BKRowSet rst = null;
        BKRowSet rst2  = null;
        DBManager dbm = context.getDBM();
		
        int statusTableIndex = table.GetDicStatusFldLocation();
    	BillMetaTablePropItem propItem = table.getTablePropItem(statusTableIndex);
    	BillMetaField metaFld = propItem.getDicIDField();
    	String sWhere = metaFld.DBColumnName + " = " + nID;
        
        String SQL = MBillDoc.getPropItemColumnSql(context, table, propItem, sWhere);

        // The status query runs only when the status table has a corp ID; otherwise rst stays null
        // and the load-missing error below is thrown.
        if (table.DicHasCorpID(statusTableIndex)) {
            SQL += " AND " + table.getClusterColumnName(statusTableIndex) + "=" + context.getEnv().getClusterID(); 
            rst = context.getDBM().getResultSet(SQL);
        }

        if (rst != null && rst.bkFirst()) {
        	rstPrimary.bkFirst();
        	
        	// In a nested set a leaf has tright = tleft + 1, e.g. 4 and 5; a gap above 1, such as
        	// 4 and 9, means descendants exist, so deletion stops with an error.
        	if (table.getDicHasParentID() && (rstPrimary.bkGetInt("tright") - rstPrimary.bkGetInt("tleft") > 1) )
            {
                 throw new BKError(12345, "", context.T("请先删除其子集,再删除它!"));
            }
        	
        	if (rst.bkGetInt("Status") == 1) {//打开状态,不能删除,则删除改变状态定为2,逻辑删除
                 pLogicDelete(context, propItem, nID);
                 return false;
        	} else {
        		// For corp ID 1000, any Status of 1 or more ends in a logical delete and returns
        		// false.
        		if (context.getEnv().getCorpID() == 1000 && rst.bkGetInt("Status") >= 1) {
                     pLogicDelete(context, propItem, nID);
                     rst.close();
                     return false;
                } else if (table.DicHasCorpID(statusTableIndex) || propItem.TableName.equalsIgnoreCase("GP_CORPORATION")) {
    	            // Rereads the status row without the cluster filter; corp ID 1000 logically
    	            // deletes it first, and the physical pass below then follows when the row is
    	            // found.
    	            SQL = MBillDoc.getPropItemColumnSql(context, table, propItem, sWhere);
    	            rst2 = context.executeSQL(SQL);
    	            if (rst2.bkFirst()) {
                    	if (context.getEnv().getCorpID() == 1000) { 
                            pLogicDelete(context, propItem, nID);
                        } else {
                        	rst2.close();
                    	}
                	} else {
                		rst2.close();
                	}
            	}
        		
            	rst.close();

	            // rst2 stays null when the status table has no corp ID and is not GP_CORPORATION,
	            // which raises the same load error.
	            if (rst2 == null) {
	                throw new BKError(12345, "", context.T("unexpected error, load data missing".toLowerCase()));
	            }

        		// Deletes nID from every table, from the highest index down to 1, limited to the
        		// current cluster where a corp field exists. Tables with ForUpdateDB false are not
        		// deleted from, but when the primary index comes up, maintainSysTree still runs on
        		// the primary row.
        		if (rst2.bkFirst()) { //物理删除	                    
                    for (int i = table.GetTableCount(); i > 0; i--) {
                    	propItem = table.getTablePropItem(i);
                    	
                        SQL = "DELETE FROM " + propItem.getTableName() + " " +
                               "WHERE" + " " + propItem.getDicIDField().getDBColumnName() + " = " + nID;
                        if (propItem.hasCorpIDField()) {
    	                	  SQL += " AND " + propItem.getClusterField().DBColumnName + "=" + context.getEnv().getClusterID();
                        }
                        
                        if (propItem.ForUpdateDB) {
                            dbm.executeUpdate(SQL);
                        }
                        Integer glPrimaryTblIndex = table.getDictPrimaryTableIndex();
                        if (glPrimaryTblIndex != null) {
                        	int primaryTabIndex = glPrimaryTblIndex.intValue();
                        	if (i == primaryTabIndex) {
                                DicMaintainer.maintainSysTree(context, table, rstPrimary, nID);
                        	}
                         }
                      }
                      rst2.close();
                } 
            	else {
            		rst2.close();
                  // When the reread finds no row, only the first updatable table with a corp field
                  // is deleted from, scoped to the cluster and only when corp ID is not 1000; the
                  // loop then stops.
                  for (int i = table.GetTableCount(); i > 0; i--) {
                	  propItem = table.getTablePropItem(i);
                	  SQL = "DELETE FROM " + propItem.getTableName() + " " +
                              "WHERE" + " " + propItem.getDicIDField().getDBColumnName() + " = " + nID;
                      
                      if (propItem.ForUpdateDB) {
                    	  if (propItem.hasCorpIDField() && context.getEnv().getCorpID() != 1000) {
          	                	  SQL += " AND " + propItem.getClusterField().DBColumnName + "=" + context.getEnv().getClusterID();
          	                   dbm.executeUpdate(SQL);
          	                   break;
                    	  } 
                      }
                  } 
            	}
        	}
        } else {//数据库中数据为空
            throw new BKError(12345, "", context.T("unexpected error, load data missing".toLowerCase()));
        }
        return true;
    }

    //状态改为已删除
    private static void pLogicDelete(MBillContext context, BillMetaTablePropItem propItem, Integer lID) throws Throwable {
        // Sets Status to 2 with operator and timestamp for the row whose dictionary ID equals lID,
        // without any corp or cluster filter, then reloads the context document so callers see the
        // new status.
        BillMetaField metaFld = propItem.getDicIDField();
        String sSQL = "Update " + propItem.TableName + " set " + "Status" + "=2, "
                                                      + "UpdateByID" + "=" + context.getEnv().getOperatorID() + ","
                                                      + "UpdateTime" + "=" + context.getDBM().SQLCurrentTimeStamp(false) + " " +
                      "WHERE" + " " + metaFld.DBColumnName + " = " + lID;
        
        context.getDBM().executeUpdate(sSQL);

        //载入最新数据
        context.getBillDoc().setFilter("ID=" + lID);
        MBillDoc.loadObject(context, context.getBillDoc());
    }

    /**
     * When the dictionary has a ParentID, moves every child of nID to lParentID and refreshes
     * UpdateTime; UpdateByID is not changed here.
     */
    private static void refreshParentID(MBillContext context, BillMetaLinkedTable table, Integer nID, int lParentID) throws Throwable {
        String sSQL = null;
        //更新ParentID
        BillMetaTablePropItem propItem = table.getDictPrimaryTable();
        
        if (table.getDicHasParentID()) {
            sSQL = "UPDATE " + propItem.TableName + " SET " + "ParentID" + "= " + lParentID + "," +
            		"UpdateTime" + "=" + context.getDBM().SQLCurrentTimeStamp(false) + " WHERE " + "ParentID" + "=" + nID;
            context.getDBM().executeUpdate(sSQL);
        }
    }

    //真正删除
    private static boolean pPhysicalDelete(MBillContext context, BKRowSet rstPrimary, int nID, BillMetaLinkedTable metaTable) throws Throwable {
        //默认的处理方式
        for (int i = metaTable.GetTableCount(); i > 0; i--) {
        	// Works from the highest table index down to 1, deleting rows whose dictionary ID
        	// equals nID from each updatable table, with no corp filter.
        	BillMetaTablePropItem propItem = metaTable.getTablePropItem(i);
        	if (propItem.ForUpdateDB) {
	            String SQL = "DELETE FROM " + propItem.getTableName() + " " +
	                           "WHERE" + " " + propItem.getDicIDField().getDBColumnName() + " = " + nID;
	            context.getDBM().executeUpdate(SQL);
	            
	            // Rewinds the primary row set so maintainSysTree reads the deleted row's tree
	            // values from its first row.
	            rstPrimary.bkFirst();
	            if (i == metaTable.getDictPrimaryTableIndex()) {	//主表的维护
	            	DicMaintainer.maintainSysTree(context, metaTable, rstPrimary, nID);
	            } 
        	} 
        }
        
       
        
        // For the role dictionary, removes rights, rights-cache and role-role rows whose role no
        // longer exists in GP_ROLES. This runs only when Math.random() * 10, a value in [0, 10),
        // exceeds 5, so on about half the calls.
        BillMetaTablePropItem oSerTable = metaTable.getDictPrimaryTable();
        if ("GP_Roles".equalsIgnoreCase(oSerTable.TableName)) {
        	if (Math.random() * 10 > 5) {
 	           String sql = "delete from SCM_METARIGHTS where META_NR_ROLE not in (select ID from GP_ROLES)";
 	           context.getDBM().executeUpdate(sql);
 	           
 	           sql = "delete from SCM_DBRIGHTS where USERID not in (select ID from GP_ROLES)";
 	           context.getDBM().executeUpdate(sql);
 	           
 	           sql = "delete from SCM_DBRIGHTSCACHE where ROLEID not in (select ID from GP_ROLES)";
 	           context.getDBM().executeUpdate(sql);
 	           
 	          sql = "delete from GP_ROLEROLE where ROLEID not in (select ID from GP_ROLES)";
 	          context.getDBM().executeUpdate(sql);
 	           
 	                   
 	       }
        }

        // Physical deletion reports true in every case.
        return true;
    }

}
