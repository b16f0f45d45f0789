package com.vellelia.myerp.billform.grid2;

import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;

/**
 * Plain column description, given by its key and then its title (as the grid builders pass the
 * field's Key and Caption); defaultValue may be null.
 */
public class BillFormColInfo {

	public String title;
	public String key;
	public EControlType columnType;
	public EBillFieldType fieldType;
	public Object defaultValue = null;

	public BillFormColInfo(String key, String title, EControlType columnType, EBillFieldType fieldType,
			Object defaultValue) {
		this.title = title;
		this.key = key;
		this.columnType = columnType;
		this.fieldType = fieldType;
		this.defaultValue = defaultValue;
	}
}
