/*
 * Pairs a bill metadata field with a row index, using package-level fields and no behaviour.
 */
package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billmeta.BillMetaField;

public class FieldAndRowIndex {

	BillMetaField field;
	int rowIndex;
}
