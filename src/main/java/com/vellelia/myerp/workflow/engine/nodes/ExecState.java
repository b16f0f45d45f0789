/*
 * Moves a bill document to a configured status as the flow passes. execute looks up the status key
 * set in init in the bill metadata, writes its value onto the instance document when found, and
 * then leaves the node. A workflow bill document is saved through ExecStateUtil with this node's
 * trigger settings; any other document uses the inherited save.
 */
package com.vellelia.myerp.workflow.engine.nodes;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.workflow.document.mid.DocumentMid;
import com.vellelia.myerp.workflow.document.mid.WFBillDocument;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.State;
import com.vellelia.myerp.workflow.model.node.Swimline;

public class ExecState extends abstractExecNode {
	private String state = null;// 节点状态改变
	private boolean optTrigger = true; // 流程中的单据保存触发关键字是否生效
	private String optKey = ""; // 如果流程中的单据保存触发关键字生效，则优先采用该关键字作为触发关键字

	@Override
	public int getType() {
		return 6;
	}

	@Override
	public void init(WFInstance instance, Node node, Swimline swimline) {
		super.init(instance, node, swimline);
		// init expects the model node to be a State; any other type fails the cast with
		// ClassCastException.
		State stateNode = (State) node;
		this.setState(stateNode.getState());
		this.setDoAutoPush(stateNode.isDoAutoPush());
		this.setDoReserve(stateNode.isDoReserve());
		this.setOptTrigger(stateNode.isOptTrigger());
		this.setOptKey(stateNode.getOptKey());
	}

	@Override
	protected final void execute(MWorkflowExecContext context) {
		// 按状态关键字更新单据状态
		nodeData.setParentExecID(context.getParentExecID());
		BillMetaData billMetaData = context.getBillMetaData();

		// A key with no matching status leaves the document state untouched, but the node still
		// leaves.
		BillMetaStatus metaStatus = billMetaData.getStatusCollection().Item(state);
		if (metaStatus != null) {
			int metaStatusValue = metaStatus.Value;
			DocumentMid instanceBillDoc = context.getInstanceBillDoc();
			instanceBillDoc.setState(context.getMidBillContext(), metaStatusValue);
		}

		doLeave(context);
	}

	@Override
	protected final void saveBillDoc(MWorkflowExecContext context) {
		DocumentMid instanceBillDoc = context.getInstanceBillDoc();
		// optTrigger and optKey take effect only on this branch.
		if (instanceBillDoc instanceof WFBillDocument) {
			ExecStateUtil.saveState(context, optTrigger, optKey);
		} else {
			super.saveBillDoc(context);
		}
	}

	public void setState(String state) {
		this.state = state;
	}

	@SuppressWarnings("unused")
	public void setDoAutoPush(boolean doAutoPush) {

	}

	@SuppressWarnings("unused")
	public void setDoReserve(boolean doReserve) {

	}

	public void setOptTrigger(boolean optTrigger) {
		this.optTrigger = optTrigger;
	}

	public void setOptKey(String optKey) {
		this.optKey = optKey;
	}
}
