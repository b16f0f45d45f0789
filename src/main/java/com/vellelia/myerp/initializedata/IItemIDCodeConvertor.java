/*
 * Converts dictionary item codes to integer IDs and back for a given item key, and records codes
 * that could not be resolved.
 */
package com.vellelia.myerp.initializedata;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public interface IItemIDCodeConvertor {
	int getIDByCode(MBillContext context, String itemKey, String code) throws Throwable;

	String getCodeByID(MBillContext context, String itemKey, int id) throws Throwable;

	/**
	 * rowIndex, tableKey and fieldKey identify where the unresolved code came from.
	 */
	void markCodeNotFound(MBillContext context, String itemKey, String code, int rowIndex, String tableKey,
			String fieldKey, String errorMessage) throws Throwable;

	void setAllCodeNotFound(MBillContext context) throws Throwable;// 全部的code都不存在时调用
}
