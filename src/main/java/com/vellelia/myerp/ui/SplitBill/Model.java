/*
 * Pairs one bill metadata field with a selection flag, starting unselected, so a list of fields
 * can be ticked individually.
 */
package com.vellelia.myerp.ui.SplitBill;

import com.vellelia.myerp.billmeta.BillMetaField;

class Model {
	// 字段
	private BillMetaField mField;
	// 是否选中
	private boolean isSelect = false;

	public Model() {
	}

	public void setField(BillMetaField field) {
		mField = field;
	}

	public void setSelect(boolean isSelected) {
		isSelect = isSelected;
	}

	public boolean getSelect() {
		return isSelect;
	}

	public BillMetaField getField() {
		return mField;
	}

}
