/*
 * Creates the s_UseSoftInfo table through the InitDatabase mechanism: init describes two int and
 * two varchar columns on a MidTable and runs the generated CREATE TABLE statement on the context's
 * database manager.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

import unnamed.Base34Codec8;

class MBillFormula$InitUseSoftInfoDatabase extends InitDatabase
{
  /**
   * The constructor is private, so this load-time instance is the only one created.
   */
  static
  {
    new MBillFormula$InitUseSoftInfoDatabase();
  }

  private MBillFormula$InitUseSoftInfoDatabase()
  {
  }

  @Override
  protected void init(IContext context)
    throws Throwable
  {
    MidTable table = new MidTable("s_UseSoftInfo");
    table.addIntField("StartDate");
    table.addIntField(Base34Codec8.decodeText("890947522700882572389"));
    table.addVarcharField("sMachineCode", 50);
    table.addVarcharField(Base34Codec8.decodeText("53271711344239"), 50);

    context.getDBM().executeUpdate(DBCreator.CreateTableSQL(context.getDBM(), table, 1));
  }
}
