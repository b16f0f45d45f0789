/*
 * Saves a workflow bill document, optionally running the pre- and post-save triggers of a named
 * bill operation.
 */
package com.vellelia.myerp.workflow.engine.nodes;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaOpt;
import com.vellelia.myerp.billmeta.TBillFieldTrigger;
import com.vellelia.myerp.workflow.document.mid.WFBillDocument;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class ExecStateUtil {
	public static void saveState(MWorkflowExecContext context, boolean optTrigger, String optKey) {
		WFBillDocument document = (WFBillDocument) context.getInstanceBillDoc();
		// Both trigger arrays stay null unless triggers are enabled, the key is non-empty and the
		// metadata holds an operation with that key.
		TBillFieldTrigger[] preTriggers = null, postTriggers = null;

		if (optTrigger && optKey != null && !optKey.isEmpty()) {
			BillMetaData billMetaData = context.getBillMetaData();
			BillMetaOpt billMetaOpt = billMetaData.getOptCollection().Item(optKey);
			if (billMetaOpt != null) {
				preTriggers = billMetaOpt.getPreTriggers();
				postTriggers = billMetaOpt.getPostTriggers();
			}
		}

		document.saveDoc(context.getMidBillContext(), preTriggers, postTriggers);
	}
}
