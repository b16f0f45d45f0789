/*
 * Pairs a callback string with the BillViewer recorded as its executor; BillViewerCallbacks stores
 * one of these per operation key.
 */
package com.vellelia.myerp.billui;

public class BillViewerCallbackItem {
   public String callback = null;
   public BillViewer executor = null;

   public BillViewerCallbackItem(String callback, BillViewer executor) {
      this.callback = callback;
      this.executor = executor;
   }
}
