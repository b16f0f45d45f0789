package com.vellelia.myerp.billform.grid2;

import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;

/**
 * Plain column description; defaultValue may be null.
 */
public class BillFormColInfo {

	public String title;
	public String key;
	public EControlType columnType;
	public EBillFieldType fieldType;
	public Object defaultValue = null;

	public BillFormColInfo(String title, String key, EControlType columnType, EBillFieldType fieldType,
			Object defaultValue) {
		this.title = title;
		this.key = key;
		this.columnType = columnType;
		this.fieldType = fieldType;
		this.defaultValue = defaultValue;
	}
}
