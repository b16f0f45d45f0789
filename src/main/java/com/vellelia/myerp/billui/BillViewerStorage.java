/*
 * Holds state for one viewer: a return value and OK flag that are set and read on their own, a
 * workflow commit setting, and an image cache. The cache is created on the first setCachedImage
 * call, so getCachedImage returns null before any image is stored and does not create the map.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

import java.awt.Image;

public class BillViewerStorage {
   /**
    * Starts at -1 and reads as -1 until setCommitWorkItemWithDoc assigns another value.
    */
   private int _commitWorkItemWithDoc = -1;
   private Object returnValue = null;
   private boolean isOKReturn = false;

   public void setReturnValue(Object returnValue) {
      this.returnValue = returnValue;
   }

   public Object getReturnValue() {
      return this.returnValue;
   }

   public void setOKReturn(boolean isOKReturn) {
      this.isOKReturn = isOKReturn;
   }

   public boolean isOKReturn() {
      return this.isOKReturn;
   }

   public void setCommitWorkItemWithDoc(int _commitWorkItemWithDoc) {
      this._commitWorkItemWithDoc = _commitWorkItemWithDoc;
   }

   public int getCommitWorkItemWithDoc() {
      return this._commitWorkItemWithDoc;
   }

   /**
    * Null until the first image is stored.
    */
   private HashMapKeyIgnoreCase _cachedImage = null;

   public void setCachedImage(String key, Image img) {
      if (this._cachedImage == null) {
         this._cachedImage = new HashMapKeyIgnoreCase();
      }

      this._cachedImage.put(key, img);
   }

   public Image getCachedImage(String key) {
      return this._cachedImage != null ? (Image)this._cachedImage.get(key) : null;
   }
}
