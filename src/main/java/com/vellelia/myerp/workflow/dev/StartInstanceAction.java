/*
 * Starts a workflow instance for a bill. It builds a WorkflowDocument from meta key, workflow key
 * and bill ID, runs StartInstanceCmd in a new execution context over the given bill context, and
 * keeps the new instance ID and that context for callers.
 */
package com.vellelia.myerp.workflow.dev;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.service.StartInstanceCmd;
import lombok.SneakyThrows;

/**
 * 启动工作流实例
 */
public class StartInstanceAction
	implements DevMidAction{

	private String metaKey="";
	private int billID=-1;
	private String workflowKey="";
	/**
	 * -1 until doAction has run.
	 */
	private int instanceID=-1;
	/**
	 * null until doAction; kept so a caller can pass the same context on to further actions.
	 */
	private MWorkflowExecContext workflowContext=null;
	
	public StartInstanceAction(String _metaKey,int _billID,String _workflowKey){
		this.metaKey=_metaKey;
		this.billID=_billID;
		this.workflowKey=_workflowKey;
	}

	/* (non-Javadoc)
	 * @see com.vellelia.myerp.workflow.dev.DevMidAction#doAction(com.vellelia.myerp.mid.BillMidLib.MBillContext)
	 */
	@Override
	@SneakyThrows
	public void doAction(MBillContext _bctx){
		WorkflowDocument wd=new WorkflowDocument();
		wd.setMetaKey(this.metaKey);
		wd.setWorkflowKey(this.workflowKey);
		wd.setRefBillID(this.billID, 0);

		StartInstanceCmd cmd=new StartInstanceCmd(wd);
		workflowContext=new MWorkflowExecContext(_bctx,true);
		cmd.doJob(this.workflowContext);
		
		// Read only after doJob has run.
		this.instanceID=cmd.getInstanceID();
	}
	public int getInstanceID(){
		return this.instanceID;
	}
	public MWorkflowExecContext getWorkflowContext(){
		return this.workflowContext;
	}
	
}
