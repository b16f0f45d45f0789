package com.vellelia.myerp.mid.license;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

import unnamed.BaseCodec3;

/**
 * Instantiates itself once at class load. init sets up s_UseSoftInfo with StartDate, another int
 * column and two 50-character varchar columns, two names produced by BaseCodec3, and executes
 * DBCreator's create-table SQL on the context's database.
 */
class YigoLicenseUtilInitDatabase extends InitDatabase
{
  static
  {
    new YigoLicenseUtilInitDatabase();
  }

  private YigoLicenseUtilInitDatabase()
  {
  }

  protected void init(IContext context)
    throws Throwable
  {
    MidTable table = new MidTable("s_UseSoftInfo");
    table.addIntField("StartDate");
    table.addIntField(BaseCodec3.decodeBigNumber("890947522700882572389"));
    table.addVarcharField("sMachineCode", 50);
    table.addVarcharField(BaseCodec3.decodeBigNumber("53271711344239"), 50);
    String sql = DBCreator.CreateTableSQL(context.getDBM(), table, 1);
    context.getDBM().executeUpdate(sql);
  }

}
