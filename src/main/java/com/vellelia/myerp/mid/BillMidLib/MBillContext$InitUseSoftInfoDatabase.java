/*
 * Builds an s_UseSoftInfo mid table with two int columns and two 50-character varchar columns, and
 * runs its CREATE TABLE statement through the context's database manager when init is called. The
 * static block builds an instance as soon as the class loads.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

import unnamed.Base34Codec;

class MBillContext$InitUseSoftInfoDatabase extends InitDatabase
{
  // 类加载时创建一个实例
  static
  {
    // The instance is not kept in any field here.
    new MBillContext$InitUseSoftInfoDatabase();
  }

  private MBillContext$InitUseSoftInfoDatabase()
  {
  }

  @Override
  protected void init(IContext context)
    throws Throwable
  {
    MidTable table = new MidTable("s_UseSoftInfo");
    table.addIntField("StartDate");
    table.addIntField(Base34Codec.decodeText("890947522700882572389"));
    table.addVarcharField("sMachineCode", 50);
    table.addVarcharField(Base34Codec.decodeText("53271711344239"), 50);
    context.getDBM().executeUpdate(DBCreator.CreateTableSQL(context.getDBM(), table, 1));
  }
}
