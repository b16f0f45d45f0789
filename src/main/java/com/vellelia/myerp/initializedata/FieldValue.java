/*
 * Pairs a meta field with its value and an optional original value, normalising both to the
 * field's type when constructed. Item ID, cluster and dynamic item ID fields become strings,
 * integer, decimal and string types are converted accordingly, and other types pass through
 * unchanged.
 */
package com.vellelia.myerp.initializedata;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.datatype.VarUtil;

public class FieldValue {
	BillMetaField field;
	Object value;
	/**
	 * When true, genWhereClause lets the record match on either value or orgValue.
	 */
	boolean isHasOrgValue;
	Object orgValue;

	FieldValue(BillMetaField field, Object value) {
		this.field = field;
		this.value = processValueByType(field, value);
		this.isHasOrgValue = false;
		this.orgValue = null;
	}

	FieldValue(BillMetaField field, Object value, boolean isHasOrgValue, Object orgValue) {
		this.field = field;
		this.value = processValueByType(field, value);
		this.isHasOrgValue = isHasOrgValue;
		// orgValue is normalised even when isHasOrgValue is false.
		this.orgValue = processValueByType(field, orgValue);
	}

	private Object processValueByType(BillMetaField field, Object value) {
		EBillFieldType fieldType = field.FieldType;
		// Item ID kinds are tested first, so an ID given as the number 5 is stored as "5" and
		// never reaches the isInt branch.
		if (fieldType == EBillFieldType.ebftItemID || fieldType == EBillFieldType.ebftCluster
				|| fieldType == EBillFieldType.ebftDynamicItemID) {
			return VarUtil.toString(value);
		} else if (fieldType.isInt()) {
			return VarUtil.toInt(value);
		} else if (fieldType.isDecimal()) {
			return VarUtil.toBigDecimal(value);
		} else if (fieldType.isString()) {
			return VarUtil.toString(value);
		} else {
			return value;
		}
	}

	@Override
	public String toString() {
		return field.Key + "='" + value + "'";
	}
}
