package com.vellelia.myerp.datamap.dataaccess;

import com.vellelia.myerp.billmeta.BillMetaField;

import java.util.List;

import unnamed.MetaFieldPair;

/**
 * Per table index, gives the parent, link and primary fields used to build tree data, and pairs a
 * field with its mapped field.
 */
public abstract interface ITreeFieldController {
	public abstract BillMetaField getParentField(int paramInt);

	public abstract BillMetaField getCurLinkField(int paramInt);

	public abstract BillMetaField getCurPrimaryField(int paramInt);

	public abstract List getChildPrimaryField(BillMetaField paramBillMetaField);

	public abstract MetaFieldPair getMapField(BillMetaField paramBillMetaField);
}
