/*
 * Leaf of the meta grid row tree that wraps one BillMetaUIGridRow; its object type 0 differs from
 * the group node's 1, so flattening collects it instead of descending into it.
 */
package com.vellelia.myerp.billui.treedata;

import com.vellelia.myerp.billmeta.BillMetaUIGridRow;

public class MetaGridRowObject extends BaseMetaGridRowObject {
	
	private BillMetaUIGridRow metaGridRow = null;
	
	public MetaGridRowObject(BillMetaUIGridRow metaGridRow){
		this.metaGridRow = metaGridRow;
	}

	@Override
	public int getObjectType() {
		return 0;
	}
	
	public void setMetaGridRow(BillMetaUIGridRow metaGridRow) {
		this.metaGridRow = metaGridRow;
	}
	
	public BillMetaUIGridRow getMetaGridRow(){
		return this.metaGridRow;
	}

}
