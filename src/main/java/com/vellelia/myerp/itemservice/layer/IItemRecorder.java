/*
 * Interface for storing, removing and looking up item data by integer key, plus a filter string
 * built from an item prefix.
 */
package com.vellelia.myerp.itemservice.layer;

import com.vellelia.myerp.common.ui.IItemData;

public interface IItemRecorder {
  void record(final int itemKey, final IItemData data);

  void remove(final int itemKey);

  String getFilter(final String itemPrefix);

  IItemData getItemData(final int itemKey);
}
