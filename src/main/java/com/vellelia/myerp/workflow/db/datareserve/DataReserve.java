/*
 * Contract for a step that reads rows through an IDBManager and writes derived data.
 */
package com.vellelia.myerp.workflow.db.datareserve;

import com.vellelia.myerp.common.intf.IDBManager;

import java.sql.SQLException;

public interface DataReserve {

	/**
	 * 处理部分新增数据
	 */
	public void doReserve(IDBManager dbm) throws SQLException;
}
