/*
 * Callbacks for a bill list, each receiving the metadata table of the affected item.
 */
package com.vellelia.myerp.uicontroldesign.base;

import com.vellelia.myerp.billmeta.BillMetaTable;

public interface IBillListListener
{
	void fireItemChanged(BillMetaTable meta);
	
	void fireItemDblClick(BillMetaTable meta);
}
