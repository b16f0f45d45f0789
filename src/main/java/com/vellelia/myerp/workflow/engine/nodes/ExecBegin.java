/*
 * Runs a workflow's begin node. Function ID 1 calls execute, which either restarts the instance or
 * moves on normally. Function ID 19 runs startBeginNode as a restart, which may write a finished
 * begin workitem before leaving. On restart, execute instead adds a NEW workitem and its
 * participators to the data cache for the last Task among the begin node's assistance nodes.
 */
package com.vellelia.myerp.workflow.engine.nodes;

import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.WorkItemState;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.data.row.DParticipator;
import com.vellelia.myerp.workflow.data.row.DWorkItem;
import com.vellelia.myerp.workflow.data.row.DWorkitemExt;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.participator.ParticipatorDC;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.context.WFInstanceStartArgs;
import com.vellelia.myerp.workflow.mid.seed.WorkflowSeed;
import com.vellelia.myerp.workflow.mid.service.WorkItemHelper;
import com.vellelia.myerp.workflow.model.node.Begin;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.Swimline;
import com.vellelia.myerp.workflow.model.node.Task;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;

import lombok.SneakyThrows;

public class ExecBegin extends abstractExecNode {

	private Begin beginNode = null;
	
	@Override
	public void init(WFInstance instance, Node node, Swimline swimline) {
		super.init(instance, node, swimline);
		beginNode = (Begin)node;
	}
	
	@Override
	public int getType() {
		return 0;
	}
	
	@Override
	public synchronized void enter(MWorkflowExecContext context){
		context.setCurExecNode(this);
		switch(context.getFuntionID()){
		case 1:
			execute(context);
			break;
		case 19:
			startBeginNode(context,true);
			break;
		default:
			throw new BKError(super.key + " " + super.caption + "子流程进入失败!");
		}
	}
	
	@Override
	@SneakyThrows
	protected final void execute(MWorkflowExecContext context) {
		nodeData.setParentExecID(context.getParentExecID());//set the parent of the node as the same as parent of the instance belonged to the node.
		// 流程数据清空
		instance.getDataCache().getAutoSubmit().clearAllData();
		// Restart flag -1 defers to the running setting, 1 forces a restart, and any other value
		// skips it; for example, flag 0 goes straight to startBeginNode with isRestart false.
		if ((instance.getReStartInstance4BeginNode()==-1 &&
		   BPMConfigUtil.getRunningSetting(context.getMidBillContext()).isReStartInstance4BeginNode())||
		   instance.getReStartInstance4BeginNode()==1){
			context.setReStartArgs(new WFInstanceStartArgs());
			instance.reStart(context);
			//再次设置执行节点父节点为流程父节点，以实现新流程往外部返回值时占用老流程调用的执行节点并返回，而不是新流程的开始节点
			nodeData.setParentExecID(context.getParentExecID());
			Task nNode = null;
			// There is no break, so when several Task nodes exist the last one in the collection
			// is used; with none, no workitem is created.
			for (Node node : (List<Node>) beginNode.getAssistanceCollection()) {
				if (node instanceof Task){
					nNode = (Task)node;
				}
			}
			// Unlike startBeginNode, this branch never calls doLeave, whether or not a Task was
			// found.
			if (nNode!=null){
				int workItemID = WorkflowSeed.applyID(context.getMidBillContext(), 2);
					DWorkItem workitem = new DWorkItem();
					workitem.setCreateTime(context.getDBM().SQLCurrentTimeStamp());
					workitem.setWorkitemID(workItemID);
					workitem.setWorkitemName(nNode.getCaption());
					workitem.setWorkitemDesc(nNode.getCaption());
					workitem.setInstanceID(instance.getInstanceID());
					workitem.setNodeID(nNode.getId());
					workitem.setNodeType(0);
					workitem.setCustomData(nNode.getCustomData());
					workitem.setVerID(0);
					workitem.setWorkitemState(WorkItemState.NEW);
					// 主副/并签
					DWorkitemExt workitemExt = new DWorkitemExt();
					workitemExt.setInstanceID(instance.getInstanceID());
					workitemExt.setWorkitemID(workItemID);
					workitemExt.setItemType(1);
					instance.getDataCache().getWorkItem().addRow(workitem);
					instance.getDataCache().getWorkitemExt().addRow(workitemExt);
					// Maps each participant user ID to its source user ID, and one participator
					// row is added per key, so each user appears once.
					HashMap<Integer,Integer> pSourceMap = ParticipatorDC.Decode4Node(context, nNode.getParticipatorCollection());
					for (int userID : pSourceMap.keySet()){
						DParticipator pRow = new DParticipator();
						pRow.setUserID(userID);
						pRow.setWorkitemID(workitem.getWorkitemID());
						pRow.setInstanceID(instance.getInstanceID());
						pRow.setSrcUserID(pSourceMap.get(userID));
						instance.getDataCache().getParticipator().addRow(pRow);
					}
				}
		}else{
			startBeginNode(context,false);
			
		}
	}
	
	private void startBeginNode(MWorkflowExecContext context,boolean isRestart){
		//开始节点：根据配置和当前重启开始条件确定是否建立开始工作项,或根据实例是否是重启判断,不在当前环节处理重起的开始工作项
		if (BPMConfigUtil.getRunningSetting(context.getMidBillContext()).isBeginNodeCreateWorkItem() &&
				isRestart){
			WFInstanceStartArgs args = context.getReStartArgs();
			// 开始工作项、结果
			int binaryresult = 1;
			// Looked up for result 1 before args are read, so args with another binaryResult but
			// an empty resultInfo keep the text for result 1.
			String resultInfo = BPMConfigUtil.getGlobalResultInfo(binaryresult, context.getMidBillContext());
			String userInfo = "";
			if (args!=null){
				binaryresult = args.binaryResult;
				// 结果说明
				if(args.resultInfo != null && args.resultInfo.length() > 0){
					resultInfo = args.resultInfo;
				}
				// 操作说明
				if(args.userInfo != null && args.userInfo.length() > 0){
					userInfo = args.userInfo;
				}
			}
			int workItemID = WorkflowSeed.applyID(context.getMidBillContext(), 2);
			DWorkItem workitem = new DWorkItem();
			workitem.setWorkitemID(workItemID);
			workitem.setWorkitemName(super.caption);
			workitem.setWorkitemDesc(super.caption);
			workitem.setInstanceID(instance.getInstanceID());
			workitem.setNodeID(super.nodeId);
			workitem.setNodeType(getType());
			workitem.setCustomData(beginNode.getCustomData());
			workitem.setVerID(instance.getVerID());
			// 处理信息
			workitem.setResultInfo(resultInfo);
			// 处理结果
			workitem.setBinaryresult(binaryresult);
			// 操作说明
			workitem.setUserInfo(userInfo);
			// 处理人
			workitem.setUserID(context.getOperatorID());
			// 状态
			workitem.setWorkitemState(WorkItemState.FINISHED);
			// 时间
			Timestamp curTime = context.SQLCurrentTimeStamp();
			// Create, accept and finish times share one timestamp because the item is recorded as
			// already FINISHED.
			workitem.setCreateTime(curTime);
			workitem.setAcceptTime(curTime);
			workitem.setFinishTime(curTime);
			instance.getDataCache().getWorkItem().addRow(workitem);
			nodeData.setLastWorkItemID(workItemID);
			// recordExecutionData reads this back to stamp the execution ID on the same workitem.
			context.setCurUpdateWorkItem(
					WorkItemHelper.downloadWorkItemFromDataCash(context, instance.getDataCache(), workitem.getWorkitemID()));
		}
		// Runs whether or not a workitem was created.
		doLeave(context);			
	}
	
	@Override
	protected final void recordExecutionData(MWorkflowExecContext context,boolean isFinish){
		super.recordExecutionData(context, isFinish);
		// Relies on the current update workitem naming a row in the data cache; the check looks
		// only at the setting, not at isRestart.
		if (BPMConfigUtil.getRunningSetting(context.getMidBillContext()).isBeginNodeCreateWorkItem()){
			instance.getDataCache().getWorkItem().getWorkItem(context.getCurUpdateWorkItem().getID()).
				setExeID(nodeData.getLastExecID());
		}
	}
}
