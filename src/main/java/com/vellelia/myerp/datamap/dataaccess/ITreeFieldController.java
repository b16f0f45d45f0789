/*
 * Supplies the meta fields a tree is built from: parent, link and primary fields per flag number,
 * child primary fields and the mapped field pair. The bill document provider returns a
 * GridTreeFieldController.
 */
package com.vellelia.myerp.datamap.dataaccess;

import com.vellelia.myerp.billmeta.BillMetaField;

import java.util.List;

import unnamed.MetaFieldPair;

public abstract interface ITreeFieldController {
	public abstract BillMetaField getParentField(int flagNumber);

	public abstract BillMetaField getCurLinkField(int flagNumber);

	public abstract BillMetaField getCurPrimaryField(int flagNumber);

	public abstract List getChildPrimaryField(BillMetaField curField);

	public abstract MetaFieldPair getMapField(BillMetaField curField);
}
