/*
 * Copies dictionary bills from a set of source rowsets into stored bills. Construction resolves
 * the bill ID and Code columns, builds an optional WHERE text from the selected IDs and registers
 * each stored Code with its ID through BillKey2ID. Before importDict a caller must fill rowSets
 * and may add NamedRange entries to matchedKeys to pick detail rows; importDict then opens each
 * target bill by Code, copies non-key columns and saves it.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKMItemDBProcess;

import java.sql.SQLException;
import java.util.Vector;

public final class DictImporter {
   private Integer[] selectedIDs = null;
   BillMetaLinkedTable table = null;
   String whereClause = null;
   BillKey2ID keyToID = null;
   private String billIDColumn = null;
   private String codeColumn = null;
   /**
    * refValue holds a BKRowSet[] in which table index t sits at slot t - 1.
    */
   RefParameter rowSets = null;
   /**
    * NamedRange entries whose name is a Code, start a 1-based table index and end a 0-based detail
    * row; importDict copies only detail rows listed here.
    */
   Vector matchedKeys = new Vector();
   Env env;

   public DictImporter(BillMetaLinkedTable table, Env env) {
      this(table, (Integer[])null, env);
   }

   public DictImporter(BillMetaLinkedTable table, Integer[] selectedIDs, Env env) {
      this.table = table;
      this.selectedIDs = selectedIDs;
      this.env = env;
      this.init();
   }

   private void init() {
      BillMetaField bf;
      if ((bf = this.table.getBillIDField()) != null) {
         this.billIDColumn = bf.DBColumnName;
      }

      int tIndex = this.table.getDictPrimaryTableIndex();
      // codeColumn becomes the DB column of the first dict primary table field whose key is Code,
      // ignoring case, or stays null.
      String Code = "Code";
      String codeColumns = null;

      for (BillMetaField field : this.table.MetaFields.values()) {
         if (field.getDBLocation() == tIndex && field.getKey().equalsIgnoreCase(Code)) {
            codeColumns = field.getDBColumnName();
            break;
         }
      }

      this.codeColumn = codeColumns;
      // Built only with selected IDs and a bill ID column; null IDs are skipped. IDs {3, null, 7}
      // on column BILLID give "Where BILLID in (3,7," before BillDataAgent.removeTrailingComma and
      // the closing parenthesis.
      if (this.selectedIDs != null && this.selectedIDs.length > 0 && !StringUtil.isBlankOrNull(this.billIDColumn)) {
         this.whereClause = "Where " + this.billIDColumn + " in (";

         for(int i = 0; i < this.selectedIDs.length; ++i) {
            if (this.selectedIDs[i] != null) {
               this.whereClause = this.whereClause + this.selectedIDs[i].toString() + ",";
            }
         }

         this.whereClause = BillDataAgent.removeTrailingComma(this.whereClause);
         this.whereClause = this.whereClause + ")";
      }

      this.loadDictIds();
      this.matchedKeys.clear();
   }

   public final Object[] getNonKeyFieldKeys(int tableIndex) {
      String colName = null;
      Vector keys = new Vector();


      for (BillMetaField field : this.table.MetaFields.values()) {
         if (field.getDBLocation() == tableIndex) {
            colName = field.getDBColumnName();
            if (!StringUtil.isBlankOrNull(colName)) {
               if (!this.isKeyColumn(tableIndex, colName)) {
                  keys.add(field.getKey());
               }
            }
         }
      }

      return keys.toArray();
   }

   public final BillDataAgent getRowSetAt(int index) {
      // index is 1-based; an empty slot gives null, otherwise a new BillDataAgent sharing keyToID
      // and env.
      BKRowSet row = ((BKRowSet[])this.rowSets.refValue)[index - 1];
      Object rowSet = null;
      if (row != null) {
         BillDataAgent da = new BillDataAgent(this.table, row, index, this.keyToID, this.env);
         rowSet = da;
      }

      return (BillDataAgent)rowSet;
   }

   private void loadDictIds() {
      try {
         String tableName = this.getTableName(this.table.getDictPrimaryTableIndex());
         // Column 2 (Code) is registered against column 1 (ID); setBillIDByKey is called on the
         // class, not on the keyToID instance made here. Any failure is rethrown unchanged.
         String sqlStr = "SELECT ID, Code FROM " + tableName;
         this.keyToID = new BillKey2ID();
         BKRowSet rowSet = BKMSysBase.SysDBQuery_DBQuery(sqlStr, false, this.env);

         for(int i = 0; i < rowSet.bkSize(); ++i) {
            rowSet.bkAbsolute(i + 1);
            BillKey2ID.setBillIDByKey(rowSet.bkGetString(2), rowSet.bkGetInt(1));
         }
      } catch (Throwable e) {
         throw rethrow(e);
      }

   }

   public final RefParameter openBill(int displayID) {
      RefParameter par = new RefParameter();
      BKMItemDBProcess.operationOpenByID(this.table.Key, displayID, par, this.env);
      return par;
   }

   public final boolean importDict() throws SQLException {
       // Throws BKError when the source primary rowset is empty; rowSets must already be set.
       BKRowSet dictPrimary = ((BKRowSet[])this.rowSets.refValue)[this.table.getDictPrimaryTableIndex() - 1];
       if (dictPrimary.bkSize() <= 0) {
          throw new BKError("导入字典主表没有数据！");
       } else {
          for(int r = 0; r < dictPrimary.bkSize(); ++r) {
             dictPrimary.bkAbsolute(r + 1);
             String key = dictPrimary.bkGetString(this.codeColumn);
             // Each source row's Code picks the target bill, whose primary row is its first
             // existing row or a newly inserted one.
             int realDisplayId = BillKey2ID.getRealBillIDByKey(key);
             RefParameter destbo = this.openBill(realDisplayId);
             int dictPrimaryIndex = this.table.getDictPrimaryTableIndex();
             BKRowSet destDictPrimary = ((BKRowSet[])destbo.refValue)[this.table.getDictPrimaryTableIndex() - 1];
             if (destDictPrimary.bkSize() > 0) {
                destDictPrimary.bkFirst();
             } else {
                destDictPrimary.bkInsertRow();
             }

             this.copyRow(dictPrimaryIndex, dictPrimary, destDictPrimary);
             RefParameter originalRowSets = this.rowSets;

            // A source detail row dr of table t is appended to the target only when matchedKeys
            // lists this Code, t and dr; the target's existing detail rows are not touched.
            for (int t = 1; t <= this.table.GetTableCount(); ++t) {
               if (t != this.table.getDictPrimaryTableIndex()) {
                  BKRowSet originalDtlRowSet = ((BKRowSet[])originalRowSets.refValue)[t - 1];
                  BKRowSet destDtlRowSet = ((BKRowSet[])destbo.refValue)[t - 1];

                  for(int dr = 0; dr < originalDtlRowSet.bkSize(); ++dr) {
                     boolean isMatched = false;

                     for(int i = 0; i < this.matchedKeys.size(); ++i) {
                        NamedRange nr = (NamedRange)this.matchedKeys.get(i);
                        if (nr.name.equalsIgnoreCase(key) && nr.start == t && nr.end == dr) {
                           isMatched = true;
                           break;
                        }
                     }

                     if (isMatched) {
                        originalDtlRowSet.bkAbsolute(dr + 1);
                        destDtlRowSet.bkInsertRow();
                        this.copyRow(t, originalDtlRowSet, destDtlRowSet);
                     }
                  }
               }
            }

            // Saves each bill before moving to the next source row.
            BKMItemDBProcess.operationSaveByID(this.table.Key, destbo, this.env);
          }

          return true;
       }
    }

    /**
     * Copies by column position, so both rowsets must share column order. Key columns are skipped
     * and a column is written only when the string values differ: 'A' over 'A' is skipped, null
     * over 'B' writes the source object.
     */
    private void copyRow(int tableIndex, BKRowSet orig, BKRowSet dest) throws SQLException {
       for(int i = 0; i < orig.getColumnCount(); ++i) {
          if (!this.isKeyColumn(tableIndex, orig.getColumnName(i + 1))) {
             String origObj = orig.bkGetString(i + 1);
             String destObj = dest.bkGetString(i + 1);
             if (origObj != null || destObj != null) {
                if (origObj == null || !origObj.equals(destObj)) {
                   dest.bkUpdateObject(i + 1, orig.bkGetObject(i + 1));
                }
             }
          }
       }
    }

   /**
    * Key columns are the dict ID field's column and the primary field's column, or ID when there
    * is no primary field; names compare ignoring case.
    */
   private boolean isKeyColumn(int tableIndex, String colName) {
      BillMetaTablePropItem tableProp = this.table.getTablePropItem(tableIndex);
      BillMetaField billIDField = tableProp.GetPrimaryField();
      BillMetaField dicIdField = tableProp.getDicIDField();
      String fldKey = dicIdField.DBColumnName;
      String fldId = "ID";
      if (billIDField != null) {
         fldId = billIDField.DBColumnName;
      }

      return colName.equalsIgnoreCase(fldKey) || colName.equalsIgnoreCase(fldId);
   }

   public final String getTableName(int tableIndex) {
      return this.table.TableName(tableIndex);
   }

   public final boolean isDictTable(int tableIndex) {
      if (this.table.getDictPrimaryTableIndex() == tableIndex) {
         return true;
      } else {
         return false;
      }
   }

   public final int getTableIndex(String tableName) {
      return this.table.getTableIndexByName(tableName);
   }

   // Rethrows any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
