/*
 * Base class for workflow execution nodes. init copies the caption, attributes and normal-route
 * transitions from the model node, enter hands the call to the subclass's execute, and doLeave
 * records execution data, saves the bill document and fires each outgoing transition. The node's
 * runtime state is held in a DNode row, which createNodeData or setNodeData must supply before
 * doLeave, recordExecutionData, the lock methods or isCreateWorkItem run. Execution, exec-tree,
 * log and candidate-user rows are added to the instance's data cache, not written directly.
 */
package com.vellelia.myerp.workflow.engine.nodes;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.data.row.DAttribute;
import com.vellelia.myerp.workflow.data.row.DInstanceLog;
import com.vellelia.myerp.workflow.data.row.DNode;
import com.vellelia.myerp.workflow.data.row.DNodeCandidateUser;
import com.vellelia.myerp.workflow.data.row.DNodeExecTree;
import com.vellelia.myerp.workflow.data.row.DNodeExecution;
import com.vellelia.myerp.workflow.document.mid.DocumentMid;
import com.vellelia.myerp.workflow.engine.ExecAttribute;
import com.vellelia.myerp.workflow.engine.ExecTransition;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.model.attribute.Attribute;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.enums.TransitionFunctionType;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.Swimline;

import lombok.SneakyThrows;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 流程执行节点基类
 */
public abstract class abstractExecNode {
	protected int nodeId = -1;// 节点id
	protected String key = null;// 节点key
	protected String caption = null;// 节点标题
	/**
	 * Holds ExecTransition objects added by addTransition. doLeave and recordExecutionData walk
	 * them in insertion order.
	 */
	protected java.util.ArrayList transitions = new java.util.ArrayList();// 出口连线
	/**
	 * Stays null until the first addAttribute call. setAttribute(DAttribute) and getAttribute read
	 * it with no null check, so they need at least one attribute to exist.
	 */
	private HashMap attributes = null;// 节点属性;key-属性名，value-属性实体

	protected WFInstance instance = null;// 流程实例对象
	protected DNode nodeData = null;// 节点所对应的数据库中的DNode数据对象

	private Node currentNode = null;// 当前节点流程模板信息
	private boolean assistanceNode = false;// 是否是辅助节点
	
	public abstract int getType(); // 返回节点类型

	// 根据流程模板定义信息初始化流程执行节点对象Exec***
	public void init(WFInstance instance, Node modelNode, Swimline swimline) {
		this.currentNode = modelNode;
		this.setInstance(instance);
		this.setCaption(modelNode.getCaption());

		for (Object object : modelNode.getAttributeCollection()) {
			Attribute attr = (Attribute) object;
			this.addAttribute(attr, instance);
		}

		for (Object object : modelNode.getTransitionCollection()) {
			Transition transition = (Transition) object;
			if (transition.getTransitionFunctionType() == TransitionFunctionType.NormalRoute) {
				// The target node is found by key through the instance. Transitions of any
				// function type other than NormalRoute are ignored and get no ExecTransition.
				abstractExecNode nextNode = instance.getByKey(transition.getTrgNode());
				addTransition(nextNode, transition);
			}
		}
	}
	// 执行当前节点上的流程操作功能;功能编码存在context中
	public synchronized void enter(MWorkflowExecContext context) {
		// The current exec node is set before the function check, so it stays set on the context
		// even when enter throws.
		context.setCurExecNode(this);
		int functionId = context.getFuntionID();
		// 功能编码1表示流程执行
		if (functionId == 1) 
			execute(context);
		else
			throw new BKError(this.key+" "+this.caption+"进入失败!");
	}

	abstract protected void execute(MWorkflowExecContext context);
	
	// 节点离开处理，处理实例数据提交等工作
	protected void doLeave(MWorkflowExecContext context) {
		DebugUtil.debug("工作流操作日志,操作员:"+context.getOperatorID()+" "+ this.getDebugName() + "abstractExecNode do Leave begin");
		// Recording with recordData true comes first so that nodeData has its last exec id before
		// the loop below passes that id to the transitions as their parent.
		this.recordExecutionData(context, true);
		saveBillDoc(context);
		for (Object object : this.transitions) {
			ExecTransition executionTransition = (ExecTransition) object;
			// This is set before every transition so each outgoing path gets this node's exec id
			// as its parent.
			context.setParentExecID(this.nodeData.getLastExecID());
			executionTransition.transition(context);
		}
		DebugUtil.debug("工作流操作日志,操作员:"+context.getOperatorID()+" "+ this.getDebugName() + "abstractExecNode do Leave end");
	}
	
	protected void saveBillDoc(MWorkflowExecContext context){
		//轻量级模式，暂不进行单据保存
	    if(context.getBillMetaData().getWorkflowSetting().isLightweightDocSave()){
	    	return;
	    }
	    
		DocumentMid document = context.getInstanceBillDoc();
		document.saveDoc(context.getMidBillContext());
	}

	// 填充流程执行树
	protected void fillExecutionData(MWorkflowExecContext context, DNodeExecution nodeExecution) {
		nodeExecution.setNodeID(this.nodeId);
		nodeExecution.setExecDescription(this.caption);
		// The parent exec id comes from nodeData, while the source exec id for the tree row comes
		// from the context.
		nodeExecution.setParentExeID(this.nodeData.getParentExecID());
		nodeExecution.setNodeType(this.getType());
		nodeExecution.setVerID(this.instance.getVerID());

		DNodeExecTree execTree = new DNodeExecTree();
		execTree.setSrcExecID(context.getSrcNodeExecID());
		execTree.setInstanceID(nodeExecution.getInstanceID());
		execTree.setExecID(nodeExecution.getExecID());
		this.instance.getDataCache().getNodeExecTree().addRow(execTree);
	}

	// 记录执行树及日志
	@SneakyThrows
	protected void recordExecutionData(MWorkflowExecContext context, boolean recordData) {
		// A new exec id, execution row, exec-tree row and log row are created only when the
		// execution cache reports that this node id under this parent needs new data. Otherwise
		// the last exec id already in nodeData is reused.
		if (this.instance.getDataCache().getNodeExecution().needCreateNewData(this.nodeId, this.nodeData.getParentExecID())) {
			int execID = this.instance.applyExecID(context.getDBM());
			// lastExecID is stored before fillExecutionData and fillInstanceLog run, because
			// fillInstanceLog reads it from nodeData.
			this.nodeData.setLastExecID(execID);
	
			DNodeExecution nodeExecution = new DNodeExecution();
			nodeExecution.setInstanceID(this.instance.getInstanceID());
			nodeExecution.setExecID(execID);
	
			fillExecutionData(context, nodeExecution);
	
			this.instance.getDataCache().getNodeExecution().addRow(nodeExecution);
	
			DInstanceLog log = new DInstanceLog();
			fillInstanceLog(log);
			this.instance.getDataCache().getInstanceLog().addRow(log);
		}

		// Trace data and transition data are recorded only when recordData is true. Attribute
		// feedback below runs either way.
		if (recordData) {
			this.instance.addTraceData(this.nodeData.getLastExecID(), this.nodeData.getParentExecID(), this.nodeId, getType());
		}

		if (recordData) {
			for (Object object : this.transitions) {
				ExecTransition transition = (ExecTransition) object;
				transition.recordTransitionData(context, this.instance.getDataCache());
			}
		}
		
		if (this.attributes != null) {
			DocumentMid doc = context.getInstanceBillDoc();
			// The document status is reset once, before every attribute feeds its value back.
			doc.resetStatus();
			for (Object object : this.attributes.values()) {
				ExecAttribute attribute = (ExecAttribute) object;
				attribute.feedBack(context);
			}
		}
	}

	// 填充日志表实体对象
	protected void fillInstanceLog(DInstanceLog log) {
		log.setExecID(this.nodeData.getLastExecID());
		log.setInstanceID(this.instance.getInstanceID());
		log.setNodeType(getType());
	}

	public synchronized void setTaskLockState(MWorkflowExecContext context, boolean lockState) {
		// Setting the same state again does nothing.
		if (lockState == this.nodeData.isTaskLock())
			return;
		this.nodeData.setTaskLock(lockState);
	}

	public synchronized void setRouteLockState(MWorkflowExecContext context, boolean lockState) {
		// When route locking is disabled in the running settings, both setRouteLockState and
		// checkRouteLockState return without doing anything.
		if (!BPMConfigUtil.getRunningSetting(context.getMidBillContext()).isUseRouteLock())
			return;
	    
		if (lockState == this.nodeData.isRouteLock())
			return;
		this.nodeData.setRouteLock(lockState);
	}

	public synchronized void checkRouteLockState(MWorkflowExecContext context, boolean curLockState, String errMsg) {
		if (!BPMConfigUtil.getRunningSetting(context.getMidBillContext()).isUseRouteLock())
			return;
		
		// Throws errMsg when the stored route lock differs from the expected curLockState, for
		// example when it is stored true but false is expected.
		if (this.nodeData.isRouteLock() != curLockState)
			throw new BKError(errMsg);
	}

	// 创建流程执行节点对应数据库实体DNode记录实体
	public DNode createNodeData(DBManager dbm) {
		// This replaces any earlier DNode. setID must have run first, or the row gets node id -1.
		this.nodeData = new DNode();
		this.nodeData.setInstanceID(this.instance.getInstanceID());
		this.nodeData.setNodeID(this.nodeId);
		this.nodeData.setNodeType(getType());
		return this.nodeData;
	}

	// 设置节点实例记录集合对象
	public void setNodeData(DBManager dbm, DNode record) {
		this.nodeData = record;
		// Only ExecTask nodes rebind their document. A refDocID of -1 means the node has no bound
		// document, so none is set.
		if (this instanceof ExecTask) {
			ExecTask task = (ExecTask) this;
			int refDocID = this.nodeData.getRefDocID();
			if(refDocID!=-1){
				task.setDoc(this.instance.getDataCache().getInstanceDoc().getNodeBangdingBill(this.nodeData.getRefDocID()));
			}
		}
	}
	
	// 根据流程模板定义角色连线和Exec连线关系
	public void addTransition(abstractExecNode nextNode, Transition transition) {
		ExecTransition st = new ExecTransition(this, nextNode, transition);
		this.transitions.add(st);
	}

	// 根据流程模板定义角色属性和Exec属性关系
	public void addAttribute(Attribute defAttribute, WFInstance instance) {
		if (this.attributes == null)
			this.attributes = new HashMap();
		// An attribute with a name already present replaces the earlier ExecAttribute.
		this.attributes.put(defAttribute.getName(), new ExecAttribute(defAttribute, instance, getID()));
	}

	// 根据执行上下文实例对象和属性名称获取属性对象进行值设置
	public void setAttribute(MWorkflowExecContext context, String varName, Object varValue) throws ParseException {
		// 不存在相应属性时忽略
		if (this.attributes != null && this.attributes.containsKey(varName)) {
			ExecAttribute attr = (ExecAttribute) this.attributes.get(varName);
			attr.setValue(context, varValue);
		}
	}
	
	// 根据数据库属性行重新绑定对应的属性对象
	public void setAttribute(DAttribute attr) {
		if (this.attributes.containsKey(attr.getVarName())) {
			ExecAttribute attr1 = (ExecAttribute) this.attributes.get(attr.getVarName());			
			// Database rows whose variable name matches no attribute are ignored.
			attr1.bangdingDBO(attr);
		}
	}

	// 根据执行上下文实例对象和属性名称获取属性对象进行值获取
	public Object getAttribute(String varName, MWorkflowExecContext context) throws ParseException {
		ExecAttribute attr = (ExecAttribute) this.attributes.get(varName);
		return attr.getValue(context);
	}

	// 清除Attribute对象绑定的数据库对象
	public void clearAttributeData4Restart() {
		if (this.attributes != null) {
			for (Object object : this.attributes.values()) {
				ExecAttribute attribute = (ExecAttribute) object;
				// Binding null detaches every attribute from its database row, so a restart begins
				// with no stored values.
				attribute.bangdingDBO(null);
			}
		}
	}

	public int getID() {
		return nodeId;
	}

	public void setID(int id) {
		this.nodeId = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public WFInstance getInstance() {
		return instance;
	}

	public void setInstance(WFInstance instance) {
		this.instance = instance;
	}

	public java.util.ArrayList getTransitions() {
		return transitions;
	}

	public boolean isCreateWorkItem() {
		// Reads nodeData, so node data must be set first.
		return this.nodeData.isWorkitemCreated();
	}

	public DNode getNodeData() {
		return nodeData;
	}

	public String getDebugName() {
		// For key "n1" and caption "Approve" this returns "n1,Approve".
		return this.key + "," + this.caption;
	}

	// 设置节点指派操作人
	public final void setAppointOperators(MWorkflowExecContext context, java.util.ArrayList appointOperators) {
		// The node's existing candidate users are removed first, so the given list replaces them.
		// An empty list leaves the node with no candidates, and every entry must be an Integer.
		this.instance.getDataCache().getNodeCandidateUser().removeNodeCandidateUser(this.nodeId);
		for (Object object : appointOperators) {
			int operatorID = ((Integer) object).intValue();
			DNodeCandidateUser nodeCandidateUser = new DNodeCandidateUser();
			nodeCandidateUser.setInstanceID(this.instance.getInstanceID());
			nodeCandidateUser.setNodeID(this.nodeId);
			nodeCandidateUser.setUserID(operatorID);
			this.instance.getDataCache().getNodeCandidateUser().addRow(nodeCandidateUser);
		}
	}

	// 根据结果返回标识和提示信息返回结果标识值
	public String getResultInfo(int resultID, MWorkflowExecContext context) {
		// The result text is resolved from global configuration through the bill context, not from
		// this node.
		return BPMConfigUtil.getGlobalResultInfo(resultID, context.getMidBillContext());
	}

	// 读取流程模板节点自定义信息
	public String getCustomData(String key) {
		// Reads the model node saved by init, so init must run before this is called.
		return currentNode.getCustomData(key);
	}

	// 返回当前节点
	public Node getNode() {
		return currentNode;
	}

	/**
	 * 是否辅助节点
	 */
	public boolean isAssistanceNode() {
		return assistanceNode;
	}

	/**
	 * 设置是否辅助节点
	 */
	public void setAssistanceNode(boolean assistanceNode) {
		this.assistanceNode = assistanceNode;
	}

}
