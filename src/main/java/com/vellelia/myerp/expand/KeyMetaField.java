package com.vellelia.myerp.expand;

import com.vellelia.myerp.billmeta.BillMetaField;

/**
 * A fixed-value key with the field or cell it came from.
 */
class KeyMetaField {
	String key;
	BillMetaField metaField;
	Cell cell;

	KeyMetaField(String key, BillMetaField metaField) {
		this.key = key;
		this.metaField = metaField;
	}

	KeyMetaField(String key, Cell cell) {
		this.key = key;
		this.cell = cell;
	}

	/**
	 * The field given, or else the field of the cell.
	 */
	BillMetaField getMetaField() {
		if (metaField == null && cell != null) {
			return cell.getField();
		}
		return metaField;
	}
}
