/*
 * Brings a balance table up to a given date. SetContext2 must be called first to set the context,
 * DB manager and balance table. UpdateBalance finds the period column and builds a where clause
 * from the period-group fields, then reads the stored period from the balance period table. When
 * that period's first date is before d, it passes the range to MBillMigrate.updateBalanceMid.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaMgtField;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;

import java.io.Serializable;
import java.util.Date;

public class MBillBalance
  implements Serializable
{
  private static final long serialVersionUID = 1L;
  private MBillContext context;
  private BillMetaLinkedTable moBln;
  private DBManager modbm;
  
  public MBillBalance() {}
  
  public void SetContext2(MBillContext context, BillMetaLinkedTable oBlnTbl)
    throws Throwable
  {
    this.context = context;
    modbm = context.getDBM();
    moBln = oBlnTbl;
  }
  
  public void UpdateBalance(Date d, String sPeriodGroupFilter)
    throws Throwable
  {
    if (sPeriodGroupFilter == null) {
      sPeriodGroupFilter = "";
    }
    String sPeriodFld = "";
    String sPGWhere = "";
    for (BillMetaMgtField oMgtFld : moBln.MgtFields.values())
    {
      if (oMgtFld.IsPeriodField)
      {
        BillMetaField oFld = moBln.MetaFields.Item(oMgtFld.Key);
        sPeriodFld = oFld.DBColumnName;
        continue;
      }
      if (oMgtFld.IsPeriodGroupField)
      {
        BillMetaField oFld = moBln.MetaFields.Item(oMgtFld.Key);
        // The group value is converted by MBillCommon.getDataByType according to the field type
        // and the DB type.
        String sFldValue = MBillCommon.getDataByType(periodGroupValue(oMgtFld.Key), oFld.FieldType, context.getEnv().getDBType());
        sPGWhere = sPGWhere + oFld.DBColumnName + "=" + sFldValue + " and";
      }
    }
    // Drops the trailing " and" (4 characters), so "CorpID=5 and" becomes "CorpID=5".
    sPGWhere = StringUtil.left(sPGWhere, sPGWhere.length() - 4);
    BKRowSet rst = modbm.getResultSet("select " + sPeriodFld + " from " + moBln.getBalancePeriodTableName() + " where " + sPGWhere);
    // With no stored period row there is nothing to bring forward.
    if (rst.bkSize() == 0) {
      return;
    }
    rst.bkFirst();
    // Only the first column of the first row is read as the current period.
    Object v = rst.bkGetObject(1);
    Date dCur = MBillDate2Period.getFirstDateOfPeriod(context, v, moBln.Granularity);
    context.getBillDoc();
    if (VariantConvertor.before(dCur, d))
    {
      MBillMigrate omMigrate = new MBillMigrate();
      omMigrate.updateBalanceMid(context, moBln, dCur, d, sPeriodGroupFilter);
    }
  }
  
  /**
   * Only CorpID is supported. Any other key prints a stack trace and throws a BKError to the
   * caller.
   */
  private Object periodGroupValue(String sKey)
    throws Throwable
  {
    if (sKey.equalsIgnoreCase("CorpID")) {
      return context.getEnv().getCorpID();
    }
    try
    {
      throw new BKError(12345, "", "Not support " + sKey + "PeriodGroup");
    }
    catch (BKError e)
    {
      e.printStackTrace();
      throw e;
    }
  }
}
