/*
 * Runs the workflow database check at most once per instance after it succeeds. runInitDatabase
 * opens a sub-context and calls init, which passes that sub-context's database manager to
 * DBChecker.check. On success it marks the sub-context complete, and in both outcomes it closes
 * the sub-context.
 */
package com.vellelia.myerp.workflow.mid.init;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.workflow.db.DBChecker;

/**
 * 工作流初始化数据库
 */
public class WorkflowInitDatabase extends InitDatabase {
	private boolean initialized = false;
	
	public WorkflowInitDatabase(){
		
	}
	
	@Override
	public void runInitDatabase(IContext context) throws Throwable {
		//若已初始化，则直接返回
		if (this.initialized)
			return;
		//新建一个子Context
		IContext subContext = context.createSubContext();
		try{
			init(subContext);
			subContext.setComplete();
			// Set only after init and setComplete succeed, so a failed run is attempted again on
			// the next call.
			this.initialized = true;
		}catch(Throwable throwable){
			if (subContext != null)
				//关闭子Context
				subContext.close();
			throw throwable;
		}
		
		if (subContext != null)
			//关闭子Context
			subContext.close();
	}

	@Override
	protected void init(IContext context) throws Throwable{
		DBChecker.check(context.getDBM());
	}

}
