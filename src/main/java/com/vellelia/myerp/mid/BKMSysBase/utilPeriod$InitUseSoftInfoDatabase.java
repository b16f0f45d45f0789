/*
 * Defines and creates the s_UseSoftInfo table: the static block makes the only instance when the
 * class initializes, and init lists StartDate, sMachineCode and two columns named through
 * TextDecoder, then runs the SQL that DBCreator generates.
 */
package com.vellelia.myerp.mid.BKMSysBase;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

import unnamed.TextDecoder;

class utilPeriod$InitUseSoftInfoDatabase extends InitDatabase {
   static {
      new utilPeriod$InitUseSoftInfoDatabase();
   }

   private utilPeriod$InitUseSoftInfoDatabase() {
   }

   @Override
   protected void init(IContext context) throws Throwable {
      MidTable table = new MidTable("s_UseSoftInfo");
      table.addIntField("StartDate");
      // This column name is produced by TextDecoder at run time.
      table.addIntField(TextDecoder.decode("890947522700882572389"));
      table.addVarcharField("sMachineCode", 50);
      table.addVarcharField(TextDecoder.decode("53271711344239"), 50);
      String sql = DBCreator.CreateTableSQL(context.getDBM(), table, 1);
      context.getDBM().executeUpdate(sql);
   }
}
