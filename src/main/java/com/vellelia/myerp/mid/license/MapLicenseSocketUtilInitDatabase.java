package com.vellelia.myerp.mid.license;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

import unnamed.Base34Codec9;

/**
 * Makes a single instance in its static block. init defines s_UseSoftInfo as StartDate and one
 * more int column plus two varchar columns of length 50, taking two names from Base34Codec9, and
 * executes the create-table SQL that DBCreator generates.
 */
class MapLicenseSocketUtilInitDatabase extends InitDatabase
{
  static
  {
    new MapLicenseSocketUtilInitDatabase();
  }

  private MapLicenseSocketUtilInitDatabase()
  {
  }

  protected void init(IContext context)
    throws Throwable
  {
    MidTable table = new MidTable("s_UseSoftInfo");
    table.addIntField("StartDate");
    table.addIntField(Base34Codec9.decodeText("890947522700882572389"));
    table.addVarcharField("sMachineCode", 50);
    table.addVarcharField(Base34Codec9.decodeText("53271711344239"), 50);
    String sql = DBCreator.CreateTableSQL(context.getDBM(), table, 1);
    context.getDBM().executeUpdate(sql);
  }

}
