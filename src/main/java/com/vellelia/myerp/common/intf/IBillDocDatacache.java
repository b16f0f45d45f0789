package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;

import java.io.Serializable;

/**
 * Supplies the value of a bill field that is read from a dictionary item (the item whose ID is
 * held in the field's item field).
 */
public interface IBillDocDatacache extends Serializable {

	public Object getCacheValue(BillDocument billDoc, BillMetaField field) throws Throwable;
}
