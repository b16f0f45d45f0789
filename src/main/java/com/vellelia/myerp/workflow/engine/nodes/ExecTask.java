/*
 * Runs one task node of a workflow instance by editing work item, participator and document rows
 * in the instance data cache. init builds helpers from the Task model, and enter dispatches on the
 * context's function ID to create, accept, submit, return, disable, suspend, time out or transfer
 * work items. Creating an item computes participators, disables the previous open item, writes the
 * rows, fires the creation trigger for each participator and may auto-submit. Submitting marks the
 * item FINISHED, fires the finish trigger and normally leaves the node. Shared state lives in the
 * inherited nodeData (task lock, last work item ID, binary result) plus doc and lastUserID, which
 * fillInstanceLog later writes.
 */
package com.vellelia.myerp.workflow.engine.nodes;

import com.vellelia.myerp.billmeta.BillMetaWorkflowSetting;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.EDocType;
import com.vellelia.myerp.workflow.common.WorkItemState;
import com.vellelia.myerp.workflow.common.WorkflowSettingHelper;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.data.row.DInstanceDoc;
import com.vellelia.myerp.workflow.data.row.DInstanceLog;
import com.vellelia.myerp.workflow.data.row.DParticipator;
import com.vellelia.myerp.workflow.data.row.DWorkItem;
import com.vellelia.myerp.workflow.data.row.DWorkitemExt;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.cmd.WFInstanceExceptionHelper;
import com.vellelia.myerp.workflow.engine.participator.ParticipatorDC;
import com.vellelia.myerp.workflow.engine.timeout.TimeOutCore;
import com.vellelia.myerp.workflow.engine.util.AssistanceCenter;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.MWorkflowFormula;
import com.vellelia.myerp.workflow.mid.seed.WorkflowSeed;
import com.vellelia.myerp.workflow.mid.service.TransitToCmd;
import com.vellelia.myerp.workflow.mid.service.WFInstanceException;
import com.vellelia.myerp.workflow.mid.service.WorkItemHelper;
import com.vellelia.myerp.workflow.model.attribute.ExceptionEntry;
import com.vellelia.myerp.workflow.model.enums.ExceptionType;
import com.vellelia.myerp.workflow.model.enums.NodeBillType;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.Swimline;
import com.vellelia.myerp.workflow.model.node.Task;
import com.vellelia.myerp.workflow.model.virtualproperty.ResultInfoItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Relies on the inherited fields instance, nodeData, nodeId, key and caption; enter and
 * handleWorkItem synchronize on this node object.
 */
public class ExecTask extends abstractExecNode {
	/**
	 * Fallback participator source, read only when the task itself defines no participators.
	 */
	private Swimline swimline = null;
	private Task task = null;
	/**
	 * When set through setXorRootNode, handleWorkItem passes every state change to this fork
	 * instead of handling it here.
	 */
	private ExecFork xorRootNode = null;
	/**
	 * User of the last submit, disable or suspend; fillInstanceLog writes it as the log operator,
	 * so it stays -1 until one of those happens.
	 */
	private int lastUserID = -1;
	/**
	 * Bill binding row created by the first bindNodeBill call; later calls only change its bill
	 * ID, so the doc ID stays stable.
	 */
	private DInstanceDoc doc = null;
	/**
	 * Stays null when the task has no assistance entries; the create and reload methods check for
	 * that.
	 */
	private AssistanceCenter assistanceCenter = null;
	/**
	 * Null when the task has no timeout entries; every use in this class checks for null first.
	 */
	private TimeOutCore timeOutCore = null;
	
	/**
	 * Maps a result code to its display text, filled by setResultInfoTable; stays null if the
	 * task's table is empty.
	 */
	private HashMap resultInfoMap = null;

	@Override
	public int getType() {
		// Stored as the node type of each created work item and compared against in
		// createWorkItem.
		return 1;
	}

	@Override
	public void init(WFInstance instance, Node eNode, Swimline swimline) {
		super.init(instance, eNode, swimline);
		this.task = (Task) eNode;
		this.swimline = swimline;

		setResultInfoTable(this.task.getResultInfoTable());
		
		// Helpers are only built when their collections are non-empty, so a null field means the
		// feature is off for this task.
		if (this.task.getAssistanceCollection().size() > 0) {
			this.assistanceCenter = new AssistanceCenter(instance, this.task.getAssistanceCollection());
		}
		
		if (this.task.getTimeOutCollection().size() > 0) {
			this.timeOutCore = new TimeOutCore(this.task);
		}
	}

	@Override
	public synchronized void enter(MWorkflowExecContext context) {
		try {
			DebugUtil.debug("工作流操作日志,操作员:" + context.getOperatorID() + " " + this.getDebugName() + "节点进入begin");

			// The function ID picks the branch; an unknown value throws a BKError naming this
			// node's key and caption.
			int action = context.getFuntionID();
			// Set before dispatch so code called from the branches can reach this node through the
			// context.
			context.setCurExecNode(this);

			switch (action) {
			case 1: {
				execute(context);
				break;
			}
			case 2: {
				// The flag is only read for DISABLE, so a disable request that arrives through
				// this branch is ignored.
				handleWorkItem(context, false);
				break;
			}
			case 3: {
				handleWorkItem(context, true);
				break;
			}
			case 9: {
				// Assistance work items are parented to this node's most recent work item.
				context.setParentWorkitemID(this.nodeData.getLastWorkItemID());
				this.assistanceCenter.updateAssistance(context);
				break;
			}
			case 10: {
				// Only a successful timeout action is followed by a normal, non-management state
				// change of the current work item.
				boolean succ = this.timeOutCore.doTimeOutAction(this, context);
				if (succ) {
					handleWorkItem(context, false);
				}
				break;
			}
			case 11: {
				// false reassigns the same work item; true submits it and issues a fresh one (see
				// transfer).
				this.transfer(false, context);
				break;
			}
			case 12: {
				this.transfer(true, context);
				break;
			}
			case 16: {
				int workitemID = context.getCurUpdateWorkItem().getID();
				// Re-evaluates whether the open work item is usable; when the node is not locked
				// or has no item, nothing happens.
				if (this.nodeData.isTaskLock() && this.nodeData.isWorkitemCreated()) {
					boolean isActive = context.getWorkflowMidExp().evaluateBoolean(task.getActiveCondition(),"工作项是否可用");
					instance.getDataCache().getWorkItem().setWorkitemUseful(isActive, workitemID);
				}
				break;
			}
			default:
				throw new BKError(this.key + " " + this.caption + "进入失败!");
			}

			DebugUtil.debug("工作流操作日志,操作员:" + context.getOperatorID() + " " + this.getDebugName() + "节点进入end");
		} catch (Throwable thrown) {
			// Passes the original throwable on unwrapped, even checked ones, because rethrow hides
			// the checked type.
			throw rethrow(thrown);
		}
	}
	
	/**
	 * Hands the current work item from the operator to the target user and accepts only NEW or
	 * ACCEPTED items. With is true it builds a transfer participator map, submits the old item as
	 * the operator with result 1, fires the finish trigger and creates a new item for that map
	 * without leaving the node. With false it moves the participator entry and, for an already
	 * accepted item, also moves ownership and restamps the accept time.
	 */
	private void transfer(boolean is, MWorkflowExecContext context) throws SQLException {
		int from = context.getOperatorID();
		int to = context.getCurUpdateWorkItem().getUserID();
		int workitemID = context.getCurUpdateWorkItem().getID();
		
		DWorkItem dWorkItem = instance.getDataCache().getWorkItem().getWorkItem(workitemID);
		
		int state = dWorkItem.getWorkitemState();
		if (!(state == WorkItemState.NEW || state == WorkItemState.ACCEPTED)) {
			throw new BKError("错误的工作项状态，无法转交！");
		}
		
		if (is) {
			HashMap pMap  = instance.getDataCache().getParticipator().createTransferParticipators(workitemID, from, to);
			
			// 提交
			this.submitWorkItem(context, workitemID, from, 1, context.getCurUpdateWorkItem().getUserInfo());
			// Only the trigger runs here, not completeWorkItem, so the node stays active and does
			// not leave.
			this.doWorkItemCommitEvent(context);
			
			// 创建新工作项
			this.createWorkItemInstance(context, pMap);
		} else {
			instance.getDataCache().getParticipator().transferWorkitem(workitemID, from, to);
			
			// 接受到
			if (dWorkItem.getWorkitemState() == WorkItemState.ACCEPTED) {
				dWorkItem.setUserID(to);
				dWorkItem.setAcceptTime(context.SQLCurrentTimeStamp());
			}
		}
	}


	@Override
	protected void execute(MWorkflowExecContext context) {
		try {
			DebugUtil.debug("工作流操作日志,操作员:" + context.getOperatorID() + " " + this.getDebugName() + "流转进入begin");
			// A locked node that already has an item only updates usability, so entering again
			// never creates a duplicate work item.
			if (this.nodeData.isTaskLock() && this.nodeData.isWorkitemCreated()) {
				boolean isActive = context.getWorkflowMidExp().evaluateBoolean(task.getActiveCondition(),"工作项是否可用");
				instance.getDataCache().getWorkItem().setWorkitemUseful(isActive, this.nodeData.getLastWorkItemID());
				return;
			}

			this.nodeData.setParentExecID(context.getParentExecID());
			this.bindNodeBill(context);

			if (this.task.getAutoTask()) {
				// Automatic tasks evaluate their action formula and leave at once, with no lock
				// and no work item.
				context.getWorkflowMidExp().evaluate(this.task.getAction(), "执行自动任务");
				this.doLeave(context);
			} else {
				// 需要用户手动操作的流转才进行锁定任务节点可用性操作
				this.setTaskLockState(context, true);
				this.createWorkItem(context);
			}
			
			DebugUtil.debug("工作流操作日志,操作员:" + context.getOperatorID() + " " + this.getDebugName() + "流转进入end");
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Only tasks whose bill type is FromFormula bind a bill; the formula result is converted to an
	 * int bill ID. The first call applies a new doc ID, adds a non-primary BILL doc row and
	 * records the ID as nodeData's ref doc ID; later calls only update the bill ID on the existing
	 * row.
	 */
	protected final void bindNodeBill(MWorkflowExecContext context) throws Throwable {
		if (this.task.getNodeBillType() == NodeBillType.FromFormula) {
			Object obj = context.getWorkflowMidExp().evaluate(this.task.getNodeBillSrc(), "计算节点绑定单据");
			int billID = VariantConvertor.toInt(obj);

			if (doc == null) {
				int docID = instance.applyDocID(context.getDBM());

				this.doc = new DInstanceDoc();
				doc.setNodeID(this.nodeId);
				doc.setBillID(billID);
				doc.setInstanceID(instance.getInstanceID());
				doc.setDocID(docID);
				doc.setDocKey(this.task.getNodeBillKey());
				doc.setPrimary(false);
				doc.setDocType(EDocType.BILL);

				instance.getDataCache().getInstanceDoc().addRow(doc);
				this.nodeData.setRefDocID(docID);

			} else {
				instance.getDataCache().getInstanceDoc().updateNodeBillID(this.nodeId, billID);
			}
		}
	}

	/**
	 * Creates one work item for a participator map of user ID to source user ID and returns the
	 * new ID. The ID is recorded as the node's last work item before the row is added, so
	 * cancelLastWorkItem and assistance code later target this item.
	 */
	public int createWorkItemInstance(MWorkflowExecContext context, HashMap participators) throws SQLException {
		try {
			int workitemID = WorkflowSeed.applyID(context.getMidBillContext(), 2);

			DWorkItem workitem = new DWorkItem();
			workitem.setCreateTime(context.SQLCurrentTimeStamp());
			workitem.setWorkitemID(workitemID);
			this.nodeData.setLastWorkItemID(workitem.getWorkitemID());
			workitem.setWorkitemName(this.caption);
			workitem.setInstanceID(instance.getInstanceID());
			workitem.setNodeID(this.nodeId);
			workitem.setNodeType(this.getType());
			workitem.setCustomData(this.task.getCustomData());
			// Result code -2 gives the default text shown before any submit.
			workitem.setResultInfo(getResultInfo(-2, context)); // 默认结果信息
			workitem.setMobileTask(this.task.isMobileTask());
			workitem.setVerID(instance.getVerID());
			
			if (this.doc != null) {
				workitem.setNodeRefDocID(this.getDoc().getDocID());
			}

			boolean isChainTask = false;
			int lastWorkItemOperator = context.getLastWorkItemOperatorID();
			// Chain handling: when the last item's operator is among the participators,
			// WF_WorkFlowProcess is read for that user, workflow and node. A process type of 1 or
			// 3 makes the new item start ACCEPTED and owned by that user; no row leaves the type
			// at -1, so the item stays NEW. Example: last operator 7 is in the map and the row
			// holds 3, so the item is accepted by user 7 and also added to the context's chain
			// list.
			if (participators.containsKey(lastWorkItemOperator)) {
				Connection connection = context.getDBM().getConnection();
				PreparedStatement ps = connection.prepareStatement("select ProcessType from WF_WorkFlowProcess where UserID=? and WorkFlowID=? and nodeID=?");
				ps.setInt(1, lastWorkItemOperator);
				ps.setInt(2, instance.getWorkflowID());
				ps.setInt(3, this.nodeId);
				ResultSet rs = ps.executeQuery();

				int processType = -1;
				if (rs.next()) {
					processType = rs.getInt(1);
				}
				rs.close();
				ps.close();

				isChainTask = processType == 1 || processType == 3;
			}

			if (isChainTask) {
				workitem.setUserID(lastWorkItemOperator);
				workitem.setWorkitemState(WorkItemState.ACCEPTED);
			} else {
				workitem.setWorkitemState(WorkItemState.NEW);
			}

			WorkItem fromWorkItem = context.getCurUpdateWorkItem();
			// The parent link is copied from the context only for assistance nodes or when the
			// item came from a non-vote work item.
			if (this.isAssistanceNode() || (fromWorkItem != null && !fromWorkItem.isVote())) {
				workitem.setParentWorkitemID(context.getParentWorkitemID());
			}

			instance.getDataCache().getWorkItem().addRow(workitem);
			WorkItem workItem = WorkItemHelper.downloadWorkItemFromDataCash(context, instance.getDataCache(), workitem.getWorkitemID());
			context.addNewWorkItem(workItem);

			if (isChainTask) {
				context.addChainWorkItem(workItem);
			}

			// One participator row per map key, with the map value stored as the source user.
			for (Iterator iterator = participators.keySet().iterator(); iterator.hasNext();) {
				Integer userID = (Integer) iterator.next();

				DParticipator part = new DParticipator();
				part.setUserID(userID.intValue());
				part.setWorkitemID(workitem.getWorkitemID());
				part.setInstanceID(instance.getInstanceID());
				part.setSrcUserID(((Integer) participators.get(userID)).intValue());
				instance.getDataCache().getParticipator().addRow(part);
			}

			String description = context.getWorkflowMidExp().evaluate(this.task.getDesc4WorkItem(), "工作项名称描述").toString();
			// An empty description formula result falls back to the node caption.
			if (description.length() == 0) {
				description = this.caption;
			}
			workitem.setWorkitemDesc(description);

			ArrayList userIDList = new ArrayList(participators.keySet());
			context.setContextWorkItemID(workitemID);

			String trigger = task.getPostCreateWorkItemTrigger();
			// The task's own creation trigger wins; the instance-wide one is used only when the
			// task leaves it empty.
			if (trigger == null || trigger.length() == 0) {
				trigger = this.instance.getPostCreateWorkItemTrigger();
			}

			MWorkflowFormula exp = context.getWorkflowMidExp();
			// The trigger runs once per participator, with the context's participator ID set to
			// that user and its work item ID set to the new item.
			for (Iterator it = userIDList.iterator(); it.hasNext();) {
				int curUserID = ((Integer) it.next()).intValue();
				context.setContextParticipatorID(curUserID);
				exp.evaluate(trigger, "创建工作项触发器");
			}

			if (this.timeOutCore != null) {
				// Each created item gets its own timeout task.
				this.timeOutCore.createTimeOutTask(this, workitemID, context);
			}

			DebugUtil.debug("工作流操作日志,操作员:" + context.getOperatorID() + " " + this.getDebugName() + "创建工作项end");
			return workitemID;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Uses the task's participator list and falls back to the swimline's only when that list is
	 * null or empty and a swimline exists; decoding into the user map is done by ParticipatorDC.
	 */
	public HashMap calculationParticipator(MWorkflowExecContext context) {
		List parts = task.getParticipatorCollection();
		if ((parts == null || parts.isEmpty()) && (this.swimline != null)) {
			parts = this.swimline.getParticipatorCollection();
		}

		return ParticipatorDC.Decode4Node(context, parts);
	}

	/**
	 * Computes participators, replaces any previous open item with a new one, then either accepts
	 * it for a sole participator or auto-submits it.
	 */
	public void createWorkItem(MWorkflowExecContext context) {
		try {
			int count = 0;
			boolean autoSubmit = false;
			HashMap participators;
			try {
				participators = this.calculationParticipator(context);
				
				Set set = participators.entrySet();
				Iterator it = set.iterator();
				while ((it.hasNext())) {
					Map.Entry entry = (Map.Entry) it.next();
					Integer userID = (Integer) entry.getKey();
					
					// A decoded user ID of -1 counts as having no participator.
					if (userID.equals(-1)) {
						count = -1;
						break;
					}
				}
				
				if (count == -1) {
					throw new WFInstanceException(ExceptionType.NoParticipator, this.instance, this.nodeId, "计算参与者过程中，返回了操作员ID为-1的结果");
				}
			} catch (WFInstanceException e) {
				// For NoParticipator the exception rule decides: with no rule, or a route other
				// than 0, the error propagates. With route 0 the item goes to the current
				// operator, source -1, and is auto-submitted. Other exception types always
				// propagate.
				if (e.getType() == ExceptionType.NoParticipator) {
					ExceptionEntry en = WFInstanceExceptionHelper.getEntry(e, context);
					if (en == null) {// 未设置异常规则
						throw e;
					}
					if (en.getRoute() == 0) {
						participators = new HashMap();
						participators.put(context.getOperatorID(), -1);
						autoSubmit = true;
					} else {// 出错
						throw e;
					}
				} else {
					throw e;
				}
			}

			// Marks the node as having an item before the previous one is disabled and the new one
			// is created.
			this.nodeData.setWorkitemCreated(true);

			this.cancelLastWorkItem();

			int workitemID = this.createWorkItemInstance(context, participators);

			if (!autoSubmit) {
				// The extra steps below apply only when exactly one user was decoded.
				if (participators.size() == 1) {
					int lastUserID = ((Integer) participators.keySet().iterator().next()).intValue();

					boolean isAutoSubmit = false;
					BillMetaWorkflowSetting setting = context.getBillMetaData().getWorkflowSetting();
					if (setting != null) {
						isAutoSubmit = setting.isAutoSubmit4DefaultOperator();
					}

					// Auto-submit here needs the task's flag and node type 3, then either the
					// bill's default-operator setting with that user as default operator, or a
					// prior participation record for the user.
					if (this.task.isAutoSubmit() && this.getType() == 3) {

						if (isAutoSubmit && (lastUserID == this.instance.getDefaultOperatorID())) {
							autoSubmit = true;
						}

						if (!autoSubmit) {
							boolean isContains = this.instance.getDataCache().getAutoSubmit().isUserHasParticipate(lastUserID);
							if (isContains) {
								autoSubmit = true;
							}
						}
					}

					if (!autoSubmit) {
						
						// Unless the running setting enables accept mode, a sole participator is
						// assigned the item at once with no separate claim.
						if (!BPMConfigUtil.getRunningSetting(context.getMidBillContext()).isUseAccpetMode()) {
							this.acceptWorkItem(context, workitemID, ((Integer) participators.keySet().iterator().next()).intValue());
						}
					}
				}
			}

			// Auto-submit is skipped under a TransitToCmd service, so the item then stays open as
			// created.
			if (autoSubmit && !(context.getService() instanceof TransitToCmd)     ) {
				// 自动提交
				WorkItem curWorkItem = context.getCurUpdateWorkItem();
				WorkItem newWorkItem = WorkItemHelper.downloadWorkItemFromDataCash(context, this.instance.getDataCache(), workitemID);
				context.setCurUpdateWorkItem(newWorkItem);
				
				String suiCondition = this.task.getAutoSubmitUserInfoFormula();
				// The opinion comes from the task's formula, else the global running setting's
				// formula, else stays empty.
				if (suiCondition == null || suiCondition.length() == 0) {// 未设置
					suiCondition = BPMConfigUtil.getRunningSetting(context.getMidBillContext()).getAutoSubmitUserInfoFormula();
				}
				String oppinion = "";
				if (suiCondition != null && suiCondition.length() > 0) {
					oppinion = context.getWorkflowMidExp().evaluate(suiCondition, "自动提交时，审批意见的默认值公式").toString();
				}
				
				// Submitted as the first participator key with result 1; in both auto-submit paths
				// the map holds exactly one user.
				submitWorkItem(context ,workitemID,  (Integer) participators.keySet().iterator().next() ,1, oppinion);

				// Result 1 is stored on the node before completeWorkItem fires the trigger and
				// leaves.
				this.nodeData.setBinaryResult(1);
				this.completeWorkItem(context, false);

				context.setCurUpdateWorkItem(curWorkItem);
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * 处理工作项状态变更，存在排他分支根节点时交由其处理
	 */
	private synchronized void handleWorkItem(MWorkflowExecContext context, boolean isManagement) throws Throwable {
		if (this.xorRootNode != null) {
			this.xorRootNode.completeXorTask(this, context, isManagement);
			return;
		}

		this.handleWorkItemState(context, isManagement);
	}

	protected final void handleWorkItemState(MWorkflowExecContext context, boolean isManagement) throws Throwable {
		WorkItem curWorkItem = context.getCurUpdateWorkItem();
		int newState = curWorkItem.getNewState();
		// The transition from the item's current state to the requested one is validated by
		// WorkItemState.stateCheck before any branch runs.
		WorkItemState.stateCheck(curWorkItem.getState(), newState);

		if (newState == WorkItemState.ACCEPTED) {
			acceptWorkItem(context, curWorkItem.getID(), curWorkItem.getUserID());
		} else if (newState == WorkItemState.FINISHED) {
			String condition = this.task.getCommitCondition();
			if (condition != null && condition.length() > 0) {
				boolean isValid = context.getWorkflowMidExp().evaluateBoolean(condition, "工作项提交条件!");
				// A false commit condition returns quietly, leaving the item unchanged and the
				// node where it is.
				if (!isValid) {
					return;
				}
			}

			submitWorkItem(context, curWorkItem.getID(), curWorkItem.getUserID(), curWorkItem.getBinaryResult(), curWorkItem.getUserInfo());

			// 判断是否挂起
			int workitemID = curWorkItem.getID();
			int binaryResult = curWorkItem.getBinaryResult();
			DWorkItem workitem = this.instance.getDataCache().getWorkItem().getWorkItem(workitemID);

			lastUserID = curWorkItem.getUserID();
			nodeData.setBinaryResult(binaryResult);

			DWorkitemExt workitemExt = instance.getDataCache().getWorkitemExt().getWorkitemExtOrInSert(workitemID);
			// Submitting an item created by a suspend only returns its parent item to ACCEPTED and
			// unlocks the node; the node does not leave.
			if (workitemExt.isSuspendWorkitem()) {
				DWorkItem parentWorkitem = this.instance.getDataCache().getWorkItem().getWorkItem(workitem.getParentWorkitemID());
				parentWorkitem.setWorkitemState(WorkItemState.ACCEPTED);
				this.setTaskLockState(context, false);
			} else {
				this.completeWorkItem(context, workitem.isOutOfFlow());
			}
		} else if (newState == WorkItemState.NEW) {
			int workitemID = curWorkItem.getID();
			int userID = curWorkItem.getUserID();

			DWorkItem workitem = this.instance.getDataCache().getWorkItem().getWorkItem(workitemID);

			// Only the owner can hand an item back to NEW, which clears its owner to -1 and its
			// accept time.
			if (workitem.getUserID() == userID) {
				workitem.setAcceptTime(null);
				workitem.setWorkitemState(WorkItemState.NEW);
				workitem.setUserID(-1);
			} else {
				throw new BKError("工作项已分配给其它用户");
			}
		} else if (newState == WorkItemState.DISABLE) {
			// Without the management flag a disable request does nothing.
			if (isManagement) {
				int workitemID = curWorkItem.getID();
				int userID = curWorkItem.getUserID();

				DWorkItem workitem = this.instance.getDataCache().getWorkItem().getWorkItem(workitemID);
				workitem.setWorkitemState(WorkItemState.DISABLE);

				if (this.timeOutCore != null) {
					this.timeOutCore.clearTimeOutData(this, context);
				}

				lastUserID = userID;
				this.recordExecutionData(context, false);
				this.setTaskLockState(context, false);
			}
		} else if (newState == WorkItemState.SUSPEND) {
			// Suspends the current item to another user. A new item is created for that user and
			// flagged as suspended, a clone of the current item is kept as the delivered copy in
			// SUSPEND state, and the original is submitted. Earlier suspended items of this node
			// are cloned and their originals disabled, and all of these are chained by parent ID
			// before the new item is accepted by the suspend user.
			int userID = curWorkItem.getUserID();
			int workitemID = curWorkItem.getID();

			DWorkitemExt workitemExt = instance.getDataCache().getWorkitemExt().getWorkitemExtOrInSert(workitemID);
			workitemExt.setDeliverUserID(curWorkItem.getSuspendUserID());

			this.lastUserID = userID;

			HashMap participators = new HashMap();
			participators.put(curWorkItem.getSuspendUserID(), -1);

			// *****************************************
			// 创建第一个挂起的工作项
			// *****************************************
			this.createWorkItemInstance(context, participators);
			int lastWorkItemID = this.nodeData.getLastWorkItemID();

			String description = curWorkItem.getWorkItemDesc();
			if (description != null && description.length() > 0) {
				description = context.getWorkflowMidExp().evaluate(description, "工作项名称描述").toString();
				if (description.length() > 0) {
					this.instance.getDataCache().getWorkItem().getWorkItem(lastWorkItemID).setWorkitemDesc(description);
				}
			}

			DWorkitemExt suspendWorkitemExt = this.instance.getDataCache().getWorkitemExt().getWorkitemExtOrInSert(lastWorkItemID);
			suspendWorkitemExt.setSuspendWorkitem(true);

			// The clone is taken before the original is submitted, so it keeps the pre-submit
			// state and owner.
			DWorkItem deliverWorkItem = this.cloneWorkItem(context, workitemID);
			if (deliverWorkItem.getWorkitemState() == WorkItemState.NEW) {
				this.acceptWorkItem(context, deliverWorkItem.getWorkitemID(), userID);
			}
			deliverWorkItem.setWorkitemState(WorkItemState.SUSPEND);
			deliverWorkItem.setResultInfo("暂时挂起");
			this.submitWorkItem(context, workitemID, userID, 1, curWorkItem.getUserInfo());

			DWorkitemExt workitemExt1 = this.instance.getDataCache().getWorkitemExt().getWorkitemExtOrInSert(workitemID);
			workitemExt1.setIsDeliver(1);

			// *****************************************
			// 处理已经挂起的工作项
			// *****************************************
			ArrayList suspendIDList = this.instance.getDataCache().getWorkItem().getAllSuspendWorkItemByNodeID(this.nodeId, deliverWorkItem.getWorkitemID());
			// Ascending IDs chain older suspended items in creation order.
			Collections.sort(suspendIDList);

			ArrayList allWorkitemList = new ArrayList();
			allWorkitemList.add(this.instance.getDataCache().getWorkItem().getWorkItem(lastWorkItemID));
			allWorkitemList.add(deliverWorkItem);

			for (Iterator it = suspendIDList.iterator(); it.hasNext();) {
				int curSuspendedWorkitemID = ((Integer) it.next()).intValue();
				DWorkItem suspendItem = this.cloneWorkItem(context, curSuspendedWorkitemID);
				allWorkitemList.add(suspendItem);

				DWorkItem workItem = this.instance.getDataCache().getWorkItem().getWorkItem(curSuspendedWorkitemID);
				workItem.setWorkitemState(WorkItemState.DISABLE);

			}

			// Each item but the last gets the next as its parent and is flagged as suspended.
			// Example: new item 105, clone 106 and clones 107, 108 of suspended 90 and 95 link 105
			// to 106, 106 to 107 and 107 to 108.
			for (int i = 0; i < allWorkitemList.size() - 1; i++) {
				DWorkItem nextWorkItem = (DWorkItem) allWorkitemList.get(i + 1);
				DWorkItem currentWorkItem = (DWorkItem) allWorkitemList.get(i);
				currentWorkItem.setParentWorkitemID(nextWorkItem.getWorkitemID());

				DWorkitemExt u = this.instance.getDataCache().getWorkitemExt().getWorkitemExtOrInSert(currentWorkItem.getWorkitemID());
				u.setSuspendWorkitem(true);
			}

			acceptWorkItem(context, lastWorkItemID, curWorkItem.getSuspendUserID());
		}
	}

	/**
	 * Throws a BKError unless the participator rows allow this user to accept the item; on success
	 * sets ACCEPTED, the accept time and the owner.
	 */
	private void acceptWorkItem(MWorkflowExecContext context, int workitemID, int userID) {
		boolean canDo = this.instance.getDataCache().getParticipator().canAccept(workitemID, userID);
		if (canDo) {
			DWorkItem workitem = this.instance.getDataCache().getWorkItem().getWorkItem(workitemID);

			workitem.setWorkitemState(WorkItemState.ACCEPTED);
			workitem.setAcceptTime(context.SQLCurrentTimeStamp());
			workitem.setUserID(userID);
		} else {
			throw new BKError("工作项领取失败，权限不足！");
		}
	}

	/**
	 * A NEW item is first accepted by the submitter, so the participator check still applies,
	 * while an accepted item must already belong to the submitter. The result code picks the
	 * result text, pending timeouts are cleared, and the submitter's source user from the
	 * participator rows is stored on the extension row.
	 */
	private void submitWorkItem(MWorkflowExecContext context, int workitemID, int userID, int resultCode, String userInfo) {
		DWorkItem workitem = this.instance.getDataCache().getWorkItem().getWorkItem(workitemID);

		if (workitem.getWorkitemState() == WorkItemState.NEW) {
			acceptWorkItem(context, workitemID, userID);
		} else {
			if (workitem.getUserID() != userID) {
				throw new BKError("提交失败，工作项已分配给其它用户。");
			}
		}

		String resultInfo = getResultInfo(resultCode, context);

		workitem.setWorkitemState(WorkItemState.FINISHED);
		workitem.setBinaryresult(resultCode);
		workitem.setUserInfo(userInfo);
		workitem.setResultInfo(resultInfo);
		workitem.setFinishTime(context.SQLCurrentTimeStamp());

		if (this.timeOutCore != null) {
			this.timeOutCore.clearTimeOutData(this, context);
		}

		int srcUserID = this.instance.getDataCache().getParticipator().getSrcUserID(workitemID, workitem.getUserID());

		DWorkitemExt e = this.instance.getDataCache().getWorkitemExt().getWorkitemExtOrInSert(workitemID);
		e.setSrcUserID(srcUserID);
	}

	public void doWorkItemCommitEvent(MWorkflowExecContext context) {
		try {
			// 提交触发器
			String trigger = this.task.getPostFinishWorkItemTrigger();
			// The task's finish trigger wins; the instance-wide one is used only when the task
			// leaves it empty.
			if (trigger == null || trigger.length() == 0) {
				trigger = this.instance.getPostFinishWorkItemTrigger();
			}

			context.getWorkflowMidExp().evaluate(trigger, "提交工作项触发器");
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Out-of-flow items only record execution data and keep the node active; other items unlock
	 * the node and leave it.
	 */
	private void completeWorkItem(MWorkflowExecContext context, boolean isOutOfFlow) {
		this.doWorkItemCommitEvent(context);

		if (isOutOfFlow) {
			this.recordExecutionData(context, false);
		} else {
			this.setTaskLockState(context, false);
			this.doLeave(context);
		}
	}

	/**
	 * Copies the work item row, its participator rows and its extension row under a newly applied
	 * ID; the source's extension row is created first if absent.
	 */
	private DWorkItem cloneWorkItem(MWorkflowExecContext context, int workitemID) {
		int newWorkitemID = WorkflowSeed.applyID(context.getMidBillContext(), 2);

		DWorkItem workItem = this.instance.getDataCache().getWorkItem().getWorkItem(workitemID);
		DWorkItem newWorkItem = workItem.getClone();
		newWorkItem.setWorkitemID(newWorkitemID);
		this.instance.getDataCache().getWorkItem().addRow(newWorkItem);

		ArrayList cloneParticipators = this.instance.getDataCache().getParticipator().getPPByWorkitemID(workitemID);
		for (Iterator iterator = cloneParticipators.iterator(); iterator.hasNext();) {
			DParticipator participator = (DParticipator) iterator.next();
			DParticipator cloneParticipator = participator.getClone();
			cloneParticipator.setWorkitemID(newWorkitemID);

			this.instance.getDataCache().getParticipator().addRow(cloneParticipator);
		}

		DWorkitemExt workitemExt = this.instance.getDataCache().getWorkitemExt().getWorkitemExtOrInSert(workitemID);
		DWorkitemExt cloneWorkitemExt = workitemExt.getClone();
		cloneWorkitemExt.setWorkitemID(newWorkitemID);

		this.instance.getDataCache().getWorkitemExt().addRow(cloneWorkitemExt);

		return newWorkItem;
	}

	public void setAssistanceOperators(MWorkflowExecContext context, String nodeKey, ArrayList operators) {
		// Requires an assistance center and a node with this key.
		this.assistanceCenter.getNodeByKey(nodeKey).setAppointOperators(context, operators);
	}

	@Override
	protected final void recordExecutionData(MWorkflowExecContext context, boolean recordData) {
		super.recordExecutionData(context, recordData);

		// Manual tasks also stamp the current update work item with the execution ID just
		// recorded.
		if (!this.task.getAutoTask()) {
			DWorkItem workitem = this.instance.getDataCache().getWorkItem().getWorkItem(context.getCurUpdateWorkItem().getID());
			workitem.setExeID(this.nodeData.getLastExecID());
		}
	}

	@Override
	protected void doLeave(MWorkflowExecContext context) {
		DebugUtil.debug("工作流操作日志,操作员:" + context.getOperatorID() + " " + this.getDebugName() + "ExecTask do Leave begin");
		// Clearing the flag lets the next execute create a new work item instead of only
		// re-checking usability.
		if (this.nodeData.isWorkitemCreated()) {
			this.nodeData.setWorkitemCreated(false);
		}

		// 清除未完工的工作项
		if (this.assistanceCenter != null) {
			// Unfinished assistance items are cleared before the base class leaves the node.
			this.assistanceCenter.clearUnFinishWorkitem4Leave(context);
		}
		
		super.doLeave(context);
		DebugUtil.debug("工作流操作日志,操作员:" + context.getOperatorID() + " " + this.getDebugName() + "ExecTask do Leave end");
	}

	@Override
	protected final void fillInstanceLog(DInstanceLog log) {
		super.fillInstanceLog(log);

		log.setOperatorID(this.lastUserID);
		// Uses the bound doc's ID as the referenced bill, or -1 when no bill was bound.
		log.setRefBillID(this.getDoc() == null ? -1 : this.getDoc().getDocID());
	}

	protected final void resetWorkItem(MWorkflowExecContext context) {
		this.cancelLastWorkItem();

		// Unlike createWorkItem, no new item follows, so the node is left without an open item.
		this.nodeData.setWorkitemCreated(false);
	}

	private void cancelLastWorkItem() {
		int workitemID = this.nodeData.getLastWorkItemID();
		// -1 means no item yet; finished items keep their state, and only open ones are disabled.
		if (workitemID != -1) {
			DWorkItem workItem = this.instance.getDataCache().getWorkItem().getWorkItem(workitemID);
			if (workItem != null && workItem.getWorkitemState() != WorkItemState.FINISHED) {
				workItem.setWorkitemState(WorkItemState.DISABLE);
			}
		}
	}

	public DInstanceDoc getDoc() {
		return this.doc;
	}

	public void setDoc(DInstanceDoc doc) {
		this.doc = doc;
	}

	public void setXorRootNode(ExecFork exorNode) {
		this.xorRootNode = exorNode;
	}

	public void setResultInfoTable(String resultInfoTable) {
		// A null or empty table is a no-op that keeps any existing map; parsed entries are merged
		// in, and a repeated key keeps the later text.
		if (resultInfoTable == null || resultInfoTable.length() == 0) {
			return;
		}

		if (this.resultInfoMap == null) {
			this.resultInfoMap = new HashMap();
		}

		List list = WorkflowSettingHelper.parseResultInfoTable(resultInfoTable);

		for (Iterator it = list.iterator(); it.hasNext();) {
			ResultInfoItem item = (ResultInfoItem) it.next();
			this.resultInfoMap.put(item.getKey(), item.getInfo());
		}
	}

	@Override
	public String getResultInfo(int binaryResult, MWorkflowExecContext context) {
		String resultInfo = null;

		// The node table wins and the global text is the fallback; for example, code 1 missing
		// from the table falls back to the global text for 1.
		if (this.resultInfoMap != null) {
			resultInfo = (String) this.resultInfoMap.get(binaryResult);
		}

		if (resultInfo == null) {
			resultInfo = BPMConfigUtil.getGlobalResultInfo(binaryResult, context.getMidBillContext());
		}

		return resultInfo;
	}

	/**
	 * Does nothing when the task has no assistance entries.
	 */
	public void createAssistanceNodeData(DBManager dbm) {
		if (this.assistanceCenter != null) {

			assistanceCenter.createAssistanceNodeData(dbm);
		}
	}

	/**
	 * Does nothing when the task has no assistance entries.
	 */
	public void reloadAssistanceNodeData(DBManager dbm) {
		if (this.assistanceCenter != null) {
			assistanceCenter.reloadAssistanceNodeData(dbm);
		}
	}

	// 不声明受检异常而原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
