/*
 * Creates its single instance when the class loads. Its init describes the s_UseSoftInfo table
 * with a StartDate int column, a second int column and two 50-character varchar columns, two names
 * being decoded from fixed strings, then runs the create-table SQL that DBCreator builds for the
 * context's database.
 */
package com.vellelia.myerp.mid.license;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

import unnamed.Base34Codec14;

class CheckDogErrorInitDatabase extends InitDatabase
{
  static
  {
    new CheckDogErrorInitDatabase();
  }

  private CheckDogErrorInitDatabase()
  {
  }

  protected void init(IContext context)
    throws Throwable
  {
    MidTable table = new MidTable("s_UseSoftInfo");
    table.addIntField("StartDate");
    table.addIntField(Base34Codec14.decodeAlphabetText("890947522700882572389"));
    table.addVarcharField("sMachineCode", 50);
    table.addVarcharField(Base34Codec14.decodeAlphabetText("53271711344239"), 50);
    String sql = DBCreator.CreateTableSQL(context.getDBM(), table, 1);
    context.getDBM().executeUpdate(sql);
  }

}
