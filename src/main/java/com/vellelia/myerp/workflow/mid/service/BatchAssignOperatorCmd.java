/*
 * Assigns one operator list under one node key across several nodes, running one AssignOperator
 * per node ID through the ContainerManager. Value 0 is the list of Integer node IDs, value 1 the
 * node key and value 2 the operator list; the reply only echoes the request's CmdID.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.action.AssignOperator;
import com.vellelia.myerp.workflow.engine.container.ContainerManager;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 批量分配某一操作给指定的操作员。
 */
public class BatchAssignOperatorCmd implements BaseWorkflowService {

	private WorkflowDocument document = null;
	public BatchAssignOperatorCmd(WorkflowDocument document){
		this.document = document;
	}

	@Override
	public WorkflowDocument doJob(MWorkflowExecContext ctx) {
		try {
			//获取参数
			ArrayList nodeIDList = (ArrayList)this.document.getValue(0);
			String nodeKey = (String)this.document.getValue(1);
			ArrayList operatorList = (ArrayList)this.document.getValue(2);

			Iterator it = nodeIDList.iterator();
			while(it.hasNext()){
				Integer nodeID = (Integer)it.next();

				// 先定位到节点上
				AssignOperator assignGo = new AssignOperator(nodeID, nodeKey, operatorList);

				try {
					//手动进入容器执行
					ContainerManager.getContainerManager().serviceEnter(assignGo, ctx);
				} catch (Throwable e) {
					// The DBManager is marked failed before rethrowing, and the loop stops at the
					// first failing node.
					ctx.getDBM().setFail();
					throw e;
				}
			}

			WorkflowDocument retDoc = new WorkflowDocument();
			retDoc.setCmdID(this.document.getCmdID());
			return retDoc;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	//不声明受检异常，原样抛出
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
