/*
 * Describes a table named s_UseSoftInfo with two integer columns and two 50-character varchar
 * columns, and runs the CREATE TABLE SQL that DBCreator builds from it through the context's
 * database manager.
 */
package com.vellelia.myerp.mid.BKMItemDBProcess;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

import unnamed.BigIntCodec2;

class CUseDict$InitUseSoftInfoDatabase extends InitDatabase
{
  /**
   * Creates the single instance when the class is initialized; the constructor is private, so this
   * is the only place an instance is made.
   */
  static
  {
    new CUseDict$InitUseSoftInfoDatabase();
  }

  private CUseDict$InitUseSoftInfoDatabase()
  {
  }

  @Override
  protected void init(IContext ctx)
    throws Throwable
  {
   MidTable table = new MidTable("s_UseSoftInfo");
   table.addIntField("StartDate"); 
   // The name of this integer column, like the last varchar column's, is produced at run time by a
   // decode call rather than written out.
   table.addIntField(BigIntCodec2.decodeText("890947522700882572389")); 
   table.addVarcharField("sMachineCode", 50);
   table.addVarcharField(BigIntCodec2.decodeText("53271711344239"), 50);
   ctx.getDBM().executeUpdate(DBCreator.CreateTableSQL(ctx.getDBM(), table, 1));
  }
}
