/*
 * Starts a workflow instance for one bill. doJob fills a WorkflowDocument with the meta key and
 * bill ID and runs a StartInstanceCmd in a new MWorkflowExecContext built from the stored context.
 */
package com.vellelia.myerp.workflow.mid.mobileservice;

import com.vellelia.myerp.mid.BillMidLib.IMapContext;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.service.StartInstanceCmd;

public class StartInstance {
	private IMapContext context = null;
	private String metaKey = null;
	private int billID = -1;

	public StartInstance(IMapContext context, String metaKey, int billID) {
		this.context = context;
		this.metaKey = metaKey;
		this.billID = billID;
	}

	public void doJob() throws Throwable {
		WorkflowDocument document = new WorkflowDocument();
		document.setMetaKey(metaKey);
		document.setRefBillID(billID, 0);
		StartInstanceCmd cmd = new StartInstanceCmd(document);
		// The stored context must be an MBillContext for this cast to succeed.
		cmd.doJob(new MWorkflowExecContext((MBillContext) context, true));
	}

}
