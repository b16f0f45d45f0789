package com.vellelia.myerp.expand;

import com.vellelia.myerp.billmeta.BillMetaField;

import java.util.List;

/**
 * Supplies the values a grid field expands into.
 */
public interface IExpandValue {
	public List<ExpandValue> getExpandValue(BillMetaField field) throws Throwable;

	Tree getExpandDicTreeValue(BillMetaField field) throws Throwable;
}
