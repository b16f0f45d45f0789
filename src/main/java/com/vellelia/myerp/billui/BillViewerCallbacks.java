/*
 * Keeps callbacks for UI operations in a HashMapKeyIgnoreCase keyed by operation key, and
 * registering a key again replaces the earlier item. A single global callback string is held on
 * its own.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

public class BillViewerCallbacks {
   private HashMapKeyIgnoreCase mapCallback = null;

   public BillViewerCallbacks() {
      this.mapCallback = new HashMapKeyIgnoreCase();
   }

   public void registerUIOptCallback(String opKey, String callback, BillViewer viewer) {
      this.mapCallback.put(opKey, new BillViewerCallbackItem(callback, viewer));
   }

   public BillViewerCallbackItem getUIOptCallback(String opKey) {
      return (BillViewerCallbackItem)this.mapCallback.get(opKey);
   }

   /**
    * Only one global callback is kept, so each regisgerGlobalCallback call overwrites it; it is
    * null until first set.
    */
   private String globalCallback = null;

   public void regisgerGlobalCallback(String callback) {
      this.globalCallback = callback;
   }

   public String getGlobalCallback() {
      return this.globalCallback;
   }
}
