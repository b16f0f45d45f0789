/*
 * Builds one instance in its static block. Its init declares the s_UseSoftInfo table with two int
 * and two varchar(50) columns, two names decoded by BigIntCodec, then has DBCreator turn it into
 * SQL for the context's database and runs it.
 */
package com.vellelia.myerp.mid.license;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

import unnamed.BigIntCodec;

class InitUseSoftInfoDatabase extends InitDatabase
{
  static
  {
    new InitUseSoftInfoDatabase();
  }

  private InitUseSoftInfoDatabase()
  {
  }

  protected void init(IContext context)
    throws Throwable
  {
    MidTable table = new MidTable("s_UseSoftInfo");
    table.addIntField("StartDate");
    table.addIntField(BigIntCodec.decodeString("890947522700882572389"));
    table.addVarcharField("sMachineCode", 50);
    table.addVarcharField(BigIntCodec.decodeString("53271711344239"), 50);
    String sql = DBCreator.CreateTableSQL(context.getDBM(), table, 1);
    context.getDBM().executeUpdate(sql);
  }
}
