package com.vellelia.myerp.expand;

import com.vellelia.myerp.billmeta.BillMetaField;

import java.util.ArrayList;

/**
 * A source field and the fields expanded from it.
 */
class FieldAndExpandedFields {
	BillMetaField field;
	ArrayList<BillMetaField> expandedFields = new ArrayList<BillMetaField>();
}
