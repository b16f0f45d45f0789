/*
 * Builds export field filters, one kind from an export mask value and one from a string key. Each
 * new filter receives this factory as its first constructor argument.
 */
package com.vellelia.myerp.billform;

import com.vellelia.myerp.billui.common.EnumFieldExportMask;
import com.vellelia.myerp.billui.common.IExportFieldFilter;

import unnamed.ExportFieldFilter;
import unnamed.ExportMaskFieldFilter;

public class FieldFilterFactory {
	public static FieldFilterFactory INSTANCE = new FieldFilterFactory();
	
	protected FieldFilterFactory(){
		
	}
	
	
	public IExportFieldFilter createFieldFilter(EnumFieldExportMask fieldMarkType) {
		IExportFieldFilter filter = new ExportMaskFieldFilter(this, fieldMarkType);
		return filter;
	}

	public IExportFieldFilter createFieldFilter(String key) {
		IExportFieldFilter filter = new ExportFieldFilter(this, key);
		return filter;
	}
	
}
