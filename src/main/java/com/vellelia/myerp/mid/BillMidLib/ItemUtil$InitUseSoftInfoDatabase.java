/*
 * Creates the s_UseSoftInfo table with two int and two varchar(50) columns when init runs; the
 * static block builds the one instance at class load without keeping a reference here.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

import unnamed.NumberCodec;

class ItemUtil$InitUseSoftInfoDatabase
  extends InitDatabase
{
  static
  {
    new ItemUtil$InitUseSoftInfoDatabase();
  }
  
  private ItemUtil$InitUseSoftInfoDatabase() {}
  
  @Override
  protected void init(IContext context)
    throws Throwable
  {
    MidTable table = new MidTable("s_UseSoftInfo");
    table.addIntField("StartDate");
    // This column name, and the one below, is produced by NumberCodec at run time rather than
    // written literally.
    table.addIntField(NumberCodec.decodeEncodedText("890947522700882572389"));
    table.addVarcharField("sMachineCode", 50);
    table.addVarcharField(NumberCodec.decodeEncodedText("53271711344239"), 50);
    // No existence check is made before creating; failures propagate through the declared throws.
    String sql = DBCreator.CreateTableSQL(context.getDBM(), table, (int)1);
    context.getDBM().executeUpdate(sql);
  }
}
