package com.vellelia.myerp.workflow.dev;

import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import java.sql.SQLException;

/**
 * 测试用midAction
 */
public interface MidAction{

	/**
	 * 测试方法
	 * @param _ctx
	 * @throws SQLException
	 */
	public void doAction(MWorkflowExecContext _ctx)
		throws SQLException;
	
}
