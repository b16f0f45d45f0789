/*
 * Obtains a new timeout number from BPMConfigUtil and returns it at data slot 1 of a reply
 * document carrying the request's CmdID, the same shape as the ApplyNewBPMIDCmd reply.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class ApplyNewTimeOutIDCmd implements BaseWorkflowService{

	private WorkflowDocument document = null;

	public ApplyNewTimeOutIDCmd(WorkflowDocument document){
		this.document = document;
	}

	@Override
	public WorkflowDocument doJob(MWorkflowExecContext ctx) {
		//申请一个超时编号。
		int code = BPMConfigUtil.applyNewTimeOutID(ctx.getMidBillContext());

		//设置返回的文档信息，客户端只需要从中取得对应的编号即可
		WorkflowDocument retDoc = new WorkflowDocument();
		retDoc.setCmdID(this.document.getCmdID());
		retDoc.addData(1,code);
		return retDoc;
	}
}
