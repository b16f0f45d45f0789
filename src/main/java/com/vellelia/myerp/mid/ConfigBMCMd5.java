/*
 * Keeps the md5 last recorded for each meta table key in table GS_ConfigFileMd5, so callers can
 * tell which meta tables changed. On first use the table is created if missing and all its rows
 * are read into one in-memory row set. Later reads and writes go to that row set. The database is
 * written only by commit, which does nothing unless recordMetaTable has run. Rows are matched on
 * MetaTableKey alone; ConfigName is stored but never used to match a row.
 */
package com.vellelia.myerp.mid;

import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.IndexFilter;
import com.vellelia.myerp.db.DBCommands;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.db.MidTable;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

class ConfigBMCMd5 {

  private static final String TableName = "GS_ConfigFileMd5";

  MBillContext context;
  BKRowSet rst;

  ConfigBMCMd5(MBillContext context) {
    this.context = context;
  }

  /**
   * Lazy loading: the first call creates the table when needed and reads every row, and later
   * calls reuse rst.
   */
  private void ensureInit() throws Throwable {
    if (this.rst != null) {
      return;
    }

    DBManager dbm = context.getDBM();
    // 如果不存在时创建表
    if (!dbm.isExistTable(TableName)) {
      MidTable table = new MidTable(TableName);
      table.addVarcharField("ConfigName", 100);
      table.addVarcharField("MetaTableKey", 100);
      table.addVarcharField("MetaTableMd5", 100);
      dbm.executeUpdate(DBCreator.CreateTableSQL(dbm, table, 1));
    }

    this.rst = dbm.getResultSet("select ConfigName, MetaTableKey, MetaTableMd5 from " + TableName);
  }

  public boolean isMetaTableChanged(final MetaTableFileMd5 metaTableFileMd5) throws Throwable {
    ensureInit();

    BKBookmark[] bkmks =
        rst.fastFilter(new IndexFilter[] {new IndexFilter("MetaTableKey", metaTableFileMd5.metaTable.Key)}, null);
    if (bkmks != null && bkmks.length > 0) {
      String oldMD5 = (String) rst.bkGetObject(bkmks[0], "MetaTableMd5");
      String newMD5 = metaTableFileMd5.md5;
      // Only the first matching row is compared. A key with no row falls through to true, so a
      // table never recorded counts as changed.
      return !oldMD5.equals(newMD5);
    }
    return true;
  }

  private boolean changed = false;

  public void recordMetaTable(final MetaTableFileMd5 metaTableFileMd5) throws Throwable {
    ensureInit();
    
    BKBookmark[] bkmks =
        rst.fastFilter(new IndexFilter[] {new IndexFilter("MetaTableKey", metaTableFileMd5.metaTable.Key)}, null);
    if (bkmks != null && bkmks.length > 0) {
      // An existing key keeps its ConfigName; only the md5 column is replaced.
      rst.bkUpdateObject(bkmks[0], "MetaTableMd5", metaTableFileMd5.md5);
    } else {
      rst.bkInsertRow();
      rst.bkUpdateObject("ConfigName", metaTableFileMd5.config.name);
      rst.bkUpdateObject("MetaTableKey", metaTableFileMd5.metaTable.Key);
      rst.bkUpdateObject("MetaTableMd5", metaTableFileMd5.md5);
    }
    
    changed = true;
  }

  public void commit() throws Throwable{
    if(!changed || rst == null){
      return;
    }
    
    DBManager dbm = context.getDBM();
    DBCommands sSQLs = new DBCommands(dbm);
    String[] aPrimaryKey = {"MetaTableKey"};
    // The statements are generated from the row set with MetaTableKey as the primary key and then
    // executed together.
    dbm.genSQLsEx(rst, TableName, aPrimaryKey, aPrimaryKey.length, sSQLs,
        Boolean.valueOf(false));
    sSQLs.executeUpdate();
  }
}
