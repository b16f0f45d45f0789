package com.vellelia.myerp.workflow.dev;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.sql.SQLException;

/**
 * 测试用midAction
 */
public interface DevMidAction{

	/**
	 * 测试方法
	 * @param _bctx
	 * @throws SQLException
	 */
	public void doAction(MBillContext _bctx)
		throws SQLException;
	
}
