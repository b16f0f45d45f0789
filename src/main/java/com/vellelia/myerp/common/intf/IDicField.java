package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.billmeta.BillMetaField;

/**
 * A field of a dictionary: its metadata and its column index in the cached item rows. System
 * fields (Level, TLeft, TRight, ParentID, NodeType) are the columns of the tree structure.
 */
public interface IDicField {

	BillMetaField getField();

	int getIndex();

	void setIndex(int index);

	boolean isSystemField();
}
