/*
 * Defines the SCM_DataProcessHistory table layout once and uses it in two ways. init creates the
 * table when it is absent, or adds only the ActionSign column when the table exists without it.
 * loadHistorySQL turns the same layout into load-data SQL through MBillDoc.getLoadDataSQL and
 * caches the result. Because both paths call createHistoryTable, any column change there affects
 * both the created table and the load SQL.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

class InitDataProcessHistory
  extends InitDatabase
{
  static final InitDatabase Instance = new InitDataProcessHistory();
  /**
   * Static and shared by every caller: the first loadHistorySQL call fills it, and later calls
   * return it whatever context they pass.
   */
  private static String cachedHistorySQL = null;
  
  private InitDataProcessHistory() {}
  
  public static String loadHistorySQL(MBillContext context)
    throws Throwable
  {
    MidTable midTable;
    
    // Only the first caller's context shapes the SQL; later contexts are ignored once the cache is
    // set.
    if (cachedHistorySQL == null)
    {
      midTable = createHistoryTable();
      cachedHistorySQL = MBillDoc.getLoadDataSQL(context, midTable, (BillMetaFieldCollection)null, 1);
    }
    return cachedHistorySQL;
  }
  
  private static MidTable createHistoryTable()
  {
    Integer keyLength = Integer.valueOf(20);
    Integer valueLength = Integer.valueOf(22);
    MidTable midTable = new MidTable("SCM_DataProcessHistory");
    midTable.addIntField("ID");
    midTable.addIntField("OperatorID");
    midTable.addTimestampField("OperatorTime");
    midTable.addIntField("SrcBillDtlID");
    midTable.addIntField("SrcBillID");
    midTable.addVarcharField("SourceBillKey", keyLength.intValue());
    midTable.addIntField("TableIndex");
    midTable.addVarcharField("MgtTableKey", keyLength.intValue());
    midTable.addVarcharField("BillMgtKey", keyLength.intValue());
    midTable.addVarcharField("DataProcessKey", keyLength.intValue());
    midTable.addVarcharField("DataProcessDtlKey", keyLength.intValue());
    midTable.addIntField("DataProcessID");
    midTable.addIntField("SourceSign");
    midTable.addIntField("WholeProcessID");
    midTable.addIntField("wuliao");
    // Each change slot adds four columns suffixed by its index; with a count of 2 that gives
    // MgtFldKey0, BillFldKey0, OldValue0, NewValue0, then the same four ending in 1.
    for (int i = 0; i < MDataProcess.LNG_CHANGE_FLD_COUNT.intValue(); i++)
    {
      midTable.addVarcharField("MgtFldKey" + i, keyLength.intValue());
      midTable.addVarcharField("BillFldKey" + i, keyLength.intValue());
      midTable.addVarcharField("OldValue" + i, valueLength.intValue());
      midTable.addVarcharField("NewValue" + i, valueLength.intValue());
    }
    // init's upgrade branch adds this same column as an int on its own, so both definitions must
    // keep the same type.
    midTable.addIntField("ActionSign");
    return midTable;
  }
  
  @Override
  protected void init(IContext context)
  {
    try
    {
      IDBManager dbm;
      if (!(dbm = context.getDBM()).isExistTable("SCM_DataProcessHistory"))
      {
        MidTable midTable = createHistoryTable();
        String sql = DBCreator.CreateTableSQL(dbm, midTable, 1);
        dbm.executeUpdate(sql);
      }
      else if (!dbm.isExistField("SCM_DataProcessHistory", "ActionSign"))
      {
        BillMetaField column = MidTable.newIntField("ActionSign");
        String sql = DBCreator.genAddColumnSQL(dbm, column, "");
        dbm.alterTable("SCM_DataProcessHistory", sql);
      }
    }
    catch (Throwable e)
    {
      // init declares nothing here, so any failure, checked ones included, reaches the caller
      // wrapped in an unchecked exception.
      throw new RuntimeException(e);
    }
  }
}
