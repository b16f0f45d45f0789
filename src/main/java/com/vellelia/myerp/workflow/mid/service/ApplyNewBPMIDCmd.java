/*
 * Obtains a new process number from BPMConfigUtil and returns it in a reply document that echoes
 * the request's CmdID, so the client can match reply to request and read the number from data slot
 * 1.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

/**
 * 为某个流程分配一个唯一的了流程编号。<br>
 * DocumentAPI->  CmdID标识。
 **/
public class ApplyNewBPMIDCmd implements BaseWorkflowService{

	private WorkflowDocument document = null;

	public ApplyNewBPMIDCmd(WorkflowDocument document){
		this.document = document;
	}

	@Override
	public WorkflowDocument doJob(MWorkflowExecContext ctx) {
		//为该流程申请一个编号。
		int code = BPMConfigUtil.applyNewBPMID(ctx.getMidBillContext());

		//设置返回的文档信息，客户端只需要从中取得某个流程对应的编号即可
		WorkflowDocument retDoc = new WorkflowDocument();
		retDoc.setCmdID(this.document.getCmdID());
		retDoc.addData(1,code);

		return retDoc;
	}
}
