/*
 * Eagerly created, process-wide singleton that maps Integer keys to any value; setting the same
 * key again replaces the old value.
 */
package com.vellelia.myerp.billui;

import java.util.TreeMap;

public class BillUISetting {
   private TreeMap values = new TreeMap();
   /**
    * Key constant 0; no value is stored under it here.
    */
   public static int KEY_BASEINF_HOMECURRENCY = 0;
   private static BillUISetting instance = new BillUISetting();

   private BillUISetting() {
   }

   public static BillUISetting getInstance() {
      return instance;
   }

   public void setValue(Integer key, Object value) {
      this.values.put(key, value);
   }

   public Object getValue(Integer key) {
      return this.values.get(key);
   }
}
