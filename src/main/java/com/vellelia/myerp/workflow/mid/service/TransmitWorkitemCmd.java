/*
 * Finishes a parent work item and routes the instance to a chosen next node. The constructor reads
 * the parameters in the documented order, and value 3 decides whether value 4 is parsed as a node
 * ID or a node key. The callback records the result on the parent node and on the work item. It
 * then makes that work item the parent of successor work and enters the next node.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.common.WorkItemState;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.data.row.DWorkItem;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.mid.base.AbstactInstanceCmd;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

/**
 * 服务：工作项提交
 * 结束当前工作项，并进入指定的下一个节点.<br>
 * 输入：外部文档
 * <li>Paramter0：父工作项ID</li>
 * <li>Paramter1：提交结果BinaryResult</li>
 * <li>Paramter2：用户信息UserInfo</li>
 * <li>Paramter3：下一节点是否使用节点ID：flag</li>
 * <li>Paramter4：下个目标节点值：nodeInfo</li>
 * <li>Paramter5：当前更新的工作项</li>
 * 
 */
public class TransmitWorkitemCmd extends AbstactInstanceCmd {

	/**
	 * Value 0, read in the constructor. It must name a work item present in the instance's data
	 * cache.
	 */
	private Integer parentWorkitemID = -1;
	private Integer binaryResult = -1;
	private String userInfo = null;
	private boolean useNodeID = false;
	/**
	 * Only one of nodeID and nodeKey is set, as chosen by useNodeID. The other stays null.
	 */
	private Integer nodeID = null;
	private String nodeKey = null;
	private WorkItem workItem = null;
	
	public TransmitWorkitemCmd(WorkflowDocument document) {
		super(document);
		
		parentWorkitemID = VariantConvertor.toInt(document.getValue(0));
		binaryResult = VariantConvertor.toInt(document.getValue(1));
		userInfo = VariantConvertor.toString(document.getValue(2));
		useNodeID = VariantConvertor.toBoolean(document.getValue(3));
		if(useNodeID) {
			nodeID = VariantConvertor.toInt(document.getValue(4));
		}else {
			nodeKey = VariantConvertor.toString(document.getValue(4));
		}
		
		workItem = (WorkItem)document.getValue(5);
	}

	@Override
	public WorkflowDocument callback(WFInstance wfInstance, MWorkflowExecContext context) {

		context.setCurUpdateWorkItem(workItem);

		


		// The parent work item is looked up in the instance's cache, and its node is the one being
		// completed.
		DWorkItem nodeWorkitem = wfInstance.getDataCache().getWorkItem().getWorkItem(parentWorkitemID.intValue());
		
		abstractExecNode parentNode = wfInstance.getByID(nodeWorkitem.getNodeID());
		// The binary result is stored on the node data before the result info is derived from it.
		parentNode.getNodeData().setBinaryResult(binaryResult);
		
		// The task lock on the completed node is released before routing on.
		parentNode.setTaskLockState(context, false);

		String resultInfo = parentNode.getResultInfo(binaryResult, context);
		// A work item still in the NEW state was never accepted. It is stamped as accepted now by
		// the current operator, so that accept and finish times are both set.
		if (nodeWorkitem.getWorkitemState() == WorkItemState.NEW) {
			nodeWorkitem.setAcceptTime(context.SQLCurrentTimeStamp());
			nodeWorkitem.setUserID(context.getOperatorID());
		}
		nodeWorkitem.setWorkitemState(WorkItemState.FINISHED);
		nodeWorkitem.setBinaryresult(binaryResult);
		nodeWorkitem.setUserInfo(userInfo);
		nodeWorkitem.setResultInfo(resultInfo);
		nodeWorkitem.setFinishTime(context.SQLCurrentTimeStamp());
		
		// 当前工作项ID作为后继工作项的父级工作项ID
		context.setParentWorkitemID(parentWorkitemID);
		context.setFuntionID(1);

		// The next node is resolved by ID or by key, matching how value 4 was parsed.
		if (useNodeID) {
			abstractExecNode nextNode = wfInstance.getByID(nodeID);
			nextNode.enter(context);
		} else {
			abstractExecNode nextNode = wfInstance.getByKey(nodeKey);
			nextNode.enter(context);
		}
		return null;
	}
}
