/*
 * Creates the s_UseSoftInfo table, with two integer and two 50-character varchar columns, some of
 * whose names are decoded by NumericCodec2 at run time, by running the CREATE TABLE SQL that
 * DBCreator builds.
 */
package com.vellelia.myerp.mid.BKMItemDBProcess;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

import unnamed.NumericCodec2;

class OperationStartUse$InitUseSoftInfoDatabase extends InitDatabase {
   private OperationStartUse$InitUseSoftInfoDatabase() {
   }

   static {
      // An instance is constructed once, when the class is initialized; the private constructor
      // blocks construction from outside the class.
      new OperationStartUse$InitUseSoftInfoDatabase();
   }

   @Override
   protected void init(IContext context) throws Throwable {
      MidTable table;
      (table = new MidTable("s_UseSoftInfo")).addIntField("StartDate");
      table.addIntField(NumericCodec2.decodeNumericString("890947522700882572389"));
      table.addVarcharField("sMachineCode", 50);
      table.addVarcharField(NumericCodec2.decodeNumericString("53271711344239"), 50);
      context.getDBM().executeUpdate(DBCreator.CreateTableSQL(context.getDBM(), table, 1));
   }
}
