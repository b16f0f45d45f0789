package com.vellelia.myerp.expand;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUIGridColumn;

/**
 * One grid column while expanding: its fixed values, its default field and its meta column.
 */
public class Column {
	public FixValue fixValue;
	BillMetaField defaultField;
	private BillMetaUIGridColumn metaColumn;

	public Column(BillMetaUIGridColumn metaColumn) {
		this.fixValue = new FixValue();
		this.metaColumn = metaColumn;
	}

	/**
	 * Copies the fixed values and shares the meta column.
	 */
	public Column(Column column) {
		this.fixValue = new FixValue(column.fixValue);
		this.defaultField = column.defaultField;
		this.metaColumn = column.metaColumn;
	}

	public BillMetaUIGridColumn getMetaColumn() {
		return metaColumn;
	}

	public void setColumnHide(boolean isColumnHide) {
		if (this.metaColumn != null) {
			this.metaColumn.Hidden = isColumnHide;
		}
	}
}
