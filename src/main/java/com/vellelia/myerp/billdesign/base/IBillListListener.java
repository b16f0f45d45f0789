/*
 * Receives a bill list's item-change and double-click events, each carrying the affected table.
 */
package com.vellelia.myerp.billdesign.base;

import com.vellelia.myerp.billmeta.BillMetaTable;

public interface IBillListListener {
	public abstract void fireItemChanged(BillMetaTable table);

	public abstract void fireItemDblClick(BillMetaTable table);
}
