/*
 * Starts a child workflow from the Sub node the given context is on and links it to the running
 * instance. It reads the parent instance ID and the node's mode and ID first, starts the child
 * with StartInstanceCmd in a fresh context over the same bill context, then runs the engine's
 * ConnectSubInstance through ContainerManager in another fresh context. Last, the parent context
 * is bound into the bill context.
 */
package com.vellelia.myerp.workflow.dev;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.container.ContainerManager;
import com.vellelia.myerp.workflow.engine.nodes.ExecSub;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.service.StartInstanceCmd;
import com.vellelia.myerp.workflow.model.enums.Mode;
import com.vellelia.myerp.workflow.model.node.Sub;
import lombok.SneakyThrows;

/**
 * 启动子工作流实例
 */
public class StartSubInstanceAction
	implements MidAction{

	private String metaKey="";
	private int billID=-1;
	private String workflowKey="";
	/**
	 * Child instance ID; -1 until doAction starts the child.
	 */
	private int instanceID=-1;
	
	public StartSubInstanceAction(String _metaKey,int _billID,String _workflowKey){
		this.metaKey=_metaKey;
		this.billID=_billID;
		this.workflowKey=_workflowKey;
	}

	/*(non-Javadoc)
	 * @see com.vellelia.myerp.workflow.dev.MidAction#doAction(com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext)
	 */
	@Override
	@SneakyThrows
	public void doAction(MWorkflowExecContext _mwec){
		// Taken from the parent context before the child starts.
		int parentInstanceID=_mwec.getWorkflowInstance().getInstanceID();
		
		// The current node must be an ExecSub and its definition a Sub, or the casts throw
		// ClassCastException.
		ExecSub abx=(ExecSub)_mwec.getWorkflowInstance().getByKey(_mwec.getCurNodeKey());
		Sub def=(Sub)abx.getNode();

		// 实例模式: 2 同步, 4 异步
		int instanceMode=(def.getMode()==Mode.Synchronous)?
				2:4;
		int subNodeID=def.getId();

	
		//增加参数启动方式
		WorkflowDocument wd=new WorkflowDocument();
		wd.setMetaKey(this.metaKey);
		wd.setWorkflowKey(this.workflowKey);
		wd.setRefBillID(this.billID, 0);
		//启动
		StartInstanceCmd cmd=new StartInstanceCmd(wd);
		// The child runs in its own execution context built on the parent's bill context.
		cmd.doJob(new MWorkflowExecContext(_mwec.getMidBillContext(),true));
		this.instanceID=cmd.getInstanceID();

		//建立子实例与父亲的联系
		com.vellelia.myerp.workflow.engine.action.ConnectSubInstance cmdAC=
			new com.vellelia.myerp.workflow.engine.action.ConnectSubInstance(
					parentInstanceID,this.instanceID,subNodeID,instanceMode);
		// Needs the child ID from the start above, so this step must come after it.
		ContainerManager.getContainerManager().serviceEnter(cmdAC
				, new MWorkflowExecContext(_mwec.getMidBillContext(),true));
	
		//在bctx的extendContext中绑定父ec
		_mwec.getMidBillContext().setExtendContext(_mwec);
	}
	
}
