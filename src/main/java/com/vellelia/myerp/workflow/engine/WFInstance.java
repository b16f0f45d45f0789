/*
 * Runtime workflow instance: it holds one instance's stored data cache, the executable node set
 * built from the workflow definition, and the execution trace replayed from node-execution rows.
 * An instance is either built around InstanceData the caller supplies or loaded by ID, after which
 * initNodes and reloadFromDB bind the database rows to the nodes. The lifecycle methods start,
 * reStart, end and kill change the instance state and clear related rows, then call the active
 * InstanceContainer for synchronization. doJoin settles a join by walking the trace back to the
 * common branch start and cleaning up the nodes in between. Several entry points are synchronized
 * on the instance, and caught exceptions are rethrown unchecked through rethrow.
 */
package com.vellelia.myerp.workflow.engine;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.InstanceState;
import com.vellelia.myerp.workflow.common.WorkItemState;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.data.InstanceData;
import com.vellelia.myerp.workflow.data.InstanceDataCache;
import com.vellelia.myerp.workflow.data.row.DAttribute;
import com.vellelia.myerp.workflow.data.row.DInstanceDoc;
import com.vellelia.myerp.workflow.data.row.DNode;
import com.vellelia.myerp.workflow.data.row.DNodeExecution;
import com.vellelia.myerp.workflow.data.row.DWorkItem;
import com.vellelia.myerp.workflow.engine.action.SynchronizedCallBack;
import com.vellelia.myerp.workflow.engine.container.InstanceContainer;
import com.vellelia.myerp.workflow.engine.nodes.ExecBegin;
import com.vellelia.myerp.workflow.engine.nodes.ExecFork;
import com.vellelia.myerp.workflow.engine.nodes.ExecJoin;
import com.vellelia.myerp.workflow.engine.nodes.ExecTask;
import com.vellelia.myerp.workflow.engine.nodes.ExecVoteTask;
import com.vellelia.myerp.workflow.engine.nodes.WFNodeSet;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.engine.search.SearchTree;
import com.vellelia.myerp.workflow.engine.search.SearchTreeItem;
import com.vellelia.myerp.workflow.mid.base.ContextDocumentCache;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.attribute.WorkflowProperties;
import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.node.Decision;
import com.vellelia.myerp.workflow.model.node.DecisionTask;
import com.vellelia.myerp.workflow.model.node.Fork;
import com.vellelia.myerp.workflow.model.node.Join;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.Swimline;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import unnamed.TraceCursor;

public class WFInstance {
	
	//////////////////////////////////////////////////////////////////////////////////
	// 工作流实例有关的字段
	//////////////////////////////////////////////////////////////////////////////////
	private int instanceID = -1;
	/**
	 * Taken from the workflow properties' caption in initNodes and copied into the instance data
	 * when the instance starts.
	 */
	private String instanceName = null;
	private InstanceDataCache dataCache = null; 	// instancedata的封装入口，也涵盖了Node表、NodeExecution表等数据表
	private InstanceData instanceData = null; 		// 原有的实例数据
	private ExecTrace trace = null;					// 运行时执行轨迹
	private WFNodeSet nodeSet = null; 				// 实例的节点集合
	private WorkflowProperties properties = null;	// 流程配置节点的缓存
	/**
	 * Maps a join node ID to the ID of the fork node with the same group key; filled once by
	 * initNodes and read by getForkIDByJoinID.
	 */
	private HashMap joinToForkMap = new HashMap(); 

	
	
	/**
	 * Builds a runtime instance around InstanceData passed in by the caller rather than read by
	 * ID. The trace starts empty and the nodes are built from the workflow definition; the loop
	 * below can only run after initNodes, since nodeSet is null until then.
	 */
	public WFInstance(MBillContext billContext, InstanceData instanceData, String instanceFullName){
		try{
			DBManager dbManager = billContext.getDBM();				// 获取环境的DBManager
			this.instanceData = instanceData;						// 原来的instancedata数据
			this.instanceID = this.instanceData.getInstanceID();	// 实例ID		

			this.dataCache = new InstanceDataCache(this.instanceData);
			// 以下构建执行轨迹
			this.trace = new ExecTrace(this);

			// 以下处理运行时的工作流实例Node及相关数据
			this.initNodes(billContext);

			// Every node gets a fresh node row; task and vote-task nodes also create their extra
			// assistance rows.
			for( abstractExecNode execNode : (Collection<abstractExecNode>) nodeSet.values()){
				dataCache.getNode().addRow(execNode.createNodeData(dbManager));

				if (execNode instanceof ExecTask) {
					ExecTask task = (ExecTask) execNode;
					task.createAssistanceNodeData(dbManager);
				} else if (execNode instanceof ExecVoteTask) {
					ExecVoteTask task = (ExecVoteTask) execNode;
					task.createAssistanceNodeData(dbManager);
				}
			} // end for
		} 
		catch(Throwable e){
			// rethrow throws e itself, so callers see the original exception type, checked or not;
			// the throw keyword here only satisfies the compiler.
			throw rethrow(e);
		}
	} // end method	public WFInstance(MBillContext billContext, InstanceData instanceData, String instanceFullName){
	
	// load
	public WFInstance(int instanceID, MBillContext billContext){
		// Loads an existing instance by ID: the data cache reads its rows and InstanceData is
		// derived from them.
		try{
			DBManager dbManager = billContext.getDBM();
			this.instanceID  = instanceID;							// 实例ID
			this.dataCache = new InstanceDataCache(dbManager, instanceID);	// 根据实例ID和verID读取数据
			this.instanceData = dataCache.createInstanceData();
			// A never-started instance at version 0 returns here with nodeSet and properties still
			// null; start or initIfNeeded must run initNodes before nodes or workflow properties
			// are used.
			if ((this.getInstanceState() == InstanceState.NOTOPEN) && 
					(this.instanceData.getInstance().getVerID() == 0) ) {
				// InstanceData未初始化。
				return;
			}
			// 初始化工作流节点
			initNodes(billContext);

			// 按InstanceData的数据，逐个加载进各个节点中
			reloadFromDB(dbManager);
		}
		catch(Throwable e){
			throw rethrow(e);
		}
	}

	//====================================================================================================
	//  实例的同步入口
	//====================================================================================================	

	
	// 同步进入实例事件
	synchronized public Object syncEnter(SynchronizedCallBack callback, MWorkflowExecContext context){
		// Requests from the middle layer enter here; being synchronized, only one callback runs at
		// a time on the same instance object.
		try{
			DebugUtil.debug("工作流日志输出(操作员" + context.getOperatorID() + "）：中间层请求进入工作流实例");

			int state = getInstanceState();
			// A state the callback rejects is fatal only outside re-enter mode; in re-enter mode
			// the callback runs anyway.
			if(!callback.checkState(state)){
				if(!isUseReEnterMode()){
					throw new InstanceStateError(state, "实例状态错误");
				}
			}
			context.setWorkflowInstance(this);
			return callback.callback(this, context);
		}
		catch(Throwable e){
			throw rethrow(e);
		}
	}

	//====================================================================================================
	// 以下是实例加载保存的过程方法
	//====================================================================================================
	
	// 从整体对象InstanceData加载实例的全部数据
	private void reloadFromDB(DBManager dbManager) {
		// 重设实例属性
		for(DAttribute attribute : (Collection<DAttribute>) dataCache.getAttribute().getValues()){
			// Each stored attribute row is handed to the node whose ID it carries, so nodeSet must
			// already exist for getByID to find it.
			abstractExecNode execNode = this.getByID(attribute.getNodeID());
			execNode.setAttribute(attribute);
		}

		// 重设执行节点的数据
		for( abstractExecNode node : (Collection<abstractExecNode>) nodeSet.values()){
			DNode nodeData = dataCache.getNode().getNodeData(node.getID());
			// A node defined in the workflow but without a stored row gets a new one, so every
			// node has data before setNodeData runs.
			if(nodeData == null){
				// 缺少节点数据时补建
				nodeData = node.createNodeData(dbManager);
				dataCache.getNode().addRow(nodeData);
			}
			// Assistance data is reloaded before the node's own row is attached.
			if (node instanceof ExecTask) {
				ExecTask task = (ExecTask) node;
				task.reloadAssistanceNodeData(dbManager);
			} else if (node instanceof ExecVoteTask) {
				ExecVoteTask task = (ExecVoteTask) node;
				task.reloadAssistanceNodeData(dbManager);
			}
			node.setNodeData(dbManager, nodeData);
		} // end for

		// 重新构建执行轨迹
		this.trace = new ExecTrace(this);
		// The trace is rebuilt from scratch and replayed from the execution rows that
		// getValuesInOrder returns for the current version ID, in that order.
		for(DNodeExecution datum : (Collection<DNodeExecution>) this.dataCache.getNodeExecution().getValuesInOrder(getVerID())){
			this.addTraceData(datum.getExecID(), datum.getParentExeID(), datum.getNodeID(), datum.getNodeType());
		}
	}
	
	// 实例结构初始化，节点集合已存在时不重复初始化
	public void initIfNeeded(MBillContext billContext){
		// Delegates to initNodes, which does nothing once nodeSet exists.
		this.initNodes(billContext);
	}

	// 初始化工作流实例的节点
	private void initNodes(MBillContext billContext){
		// 以下处理运行时的工作流实例Node
		if(this.nodeSet == null){
			// The whole build runs once per object: a non-null nodeSet marks it done, so
			// joinToForkMap is never filled twice.
			this.nodeSet = new WFNodeSet();	// 创建集合		
			WorkFlow workflow = BPMConfigUtil.getWorkflow(getWorkflowID(), billContext);
			properties = workflow.getWorkflowProperties();
			instanceName = this.properties.getCaption();
			List<Node> nodes = workflow.getNodes();
			// All exec nodes are created before any is initialized, so init and the XOR loop below
			// can look up any node by ID or key.
			for( Node node: nodes){	
				nodeSet.createNode(node);
			}

			//先构建所有的joinToforkMap，后续创建ExecNode时直接使用
			HashMap forkGroupToID = new HashMap();
			HashMap joinGroupToID = new HashMap();
			for( Node node: nodes){	
				if (node instanceof Fork) {
					Fork fork = (Fork)node;
					forkGroupToID.put(fork.getGroupKey(), fork.getId());
				}
				else if (node instanceof Join) {
					Join join = (Join)node;
					joinGroupToID.put(join.getGroupKey(), join.getId());
				}
			}

			// Joins without a group key are dropped; a join whose key has no fork stays out of the
			// map, and getForkIDByJoinID then throws for it.
			joinGroupToID.remove(null); //将null从joinGroupToID中去掉
			Iterator it = joinGroupToID.keySet().iterator();
			while (it.hasNext()) {
				String groupKey = (String)it.next();
				Integer joinID = (Integer)joinGroupToID.get(groupKey);
				Integer forkID = (Integer)forkGroupToID.get(groupKey);
				if (forkID != null) {
					joinToForkMap.put(joinID, forkID);
				}
			}
			for( Node node: nodes){	
				abstractExecNode execNode = nodeSet.getByID(node.getId());
				Swimline swimline = null;
				String swimlineKey = node.getSwimlineID();
				// The swimline stays null when the node names none or the key is empty.
				if( swimlineKey != null && !swimlineKey.isEmpty()){
					swimline = workflow.getSwimlineByKey(swimlineKey);
				}
				execNode.init(this, node, swimline);
				
				//针对XOR分支流程设置witdhdraw任务自身隐含的排他分支信息
				boolean isForkNode = (execNode.getType() == 4);	//本节点是并行节点
				boolean joinIsXor = isForkNode && ((ExecFork)execNode).isXorModel();	//并行节点且为XOR模式
				if (joinIsXor) {
					List<Transition> transitions = (List<Transition>) node.getTransitionCollection();
					Iterator<Transition> tranItem = transitions.iterator();
					while (tranItem.hasNext()) {
						Transition tran = tranItem.next();
						abstractExecNode trgNode = this.nodeSet.getByKey(tran.getTrgNode());
						ExecTask witdrawTask = (ExecTask)trgNode;
						witdrawTask.setXorRootNode((ExecFork)execNode);	//设置XOR模式下的排他Fork节点
					}
				}
			}
		} // end if(this.nodeSet == null){
	} // end method	private void initNodes(MBillContext billContext){

	// 开始实例
	public void start(MWorkflowExecContext execContext) throws Throwable {
		// Only an instance in NOTOPEN state can start; any other state throws.
		if(this.getInstanceState() == InstanceState.NOTOPEN){	// 纯新创建的实例，或没启动过的实例
			InstanceContainer container = execContext.getActiveContainer();
			// 如果验证到是新的实例，要进行初始化
			boolean newInstance = instanceData.getInstance().getVerID() == 0;
			if (newInstance) {
				initNodes(execContext.getMidBillContext());
				reloadFromDB(execContext.getDBM());
			}

			dataCache.getWorkItem().disBeginTypeItem(dataCache); 	// 开始节点不需要处理 workitem 数据
			instanceData.setInstanceState(InstanceState.PROCESSING); // 设置实例进入运行态
			instanceData.setStartTime(execContext.SQLCurrentTimeStamp()); // 设置流程开始时间
			instanceData.setInstanceName(this.instanceName);
			
			execContext.setFuntionID(19);	//设置当前操作的功能号
			// 开始节点进入
			nodeSet.getBeginNode().enter(execContext);
			
			// 完成工作流启动后事件逻辑
			String startPostProc = properties.getPostStartMidAction();
			// The post-start action runs only when it is non-null and non-empty.
			if(startPostProc != null && startPostProc.length() > 0 ){
				execContext.getWorkflowMidExp().evaluate(startPostProc, "流程启动后事件");
			}
			
			if (newInstance) {
				container.instanceStartSync(execContext);	//主动调用流程启动后的同步服务
			}
		} else{
			throw new RuntimeException("流程已启动");
		}
	}
	
	// 重新启动实例
	synchronized public void reStart(MWorkflowExecContext execContext) {
		// Returns the instance to NOTOPEN at a new version: sub-instances are killed first, then
		// runtime rows are cleared. Example: version 2 becomes 3, and reloadFromDB then rebuilds
		// node rows and replays the trace for version 3.
		try{
			// 先终结掉所有子实例
			InstanceContainer container = execContext.getActiveContainer();
			container.killAllSubInstances(execContext);
			
			instanceData.setInstanceState(InstanceState.NOTOPEN); // 设置实例进入初始态
			instanceData.setVerID(this.getVerID() + 1); // 实例版本号加1
			dataCache.getParticipator().removeAllParticipator(); // 清理参与人
			dataCache.getWorkItem().removeAllUnFinishWorkItem(); // 清理掉所有流程产生的未完成的工作项
			dataCache.getLatestTransition().removeAll();
			dataCache.getNode().clearData4Restart();
			dataCache.getInstanceDoc().removeNodeBangdingBill();
			dataCache.getWorkItem().disActiveAllWorkitem();	// 工作项全部置为非活动
			dataCache.getAttribute().clear4Restart();	//清理实例级属性
			// Node-level attributes are cleared and task nodes drop their document.
			for( abstractExecNode node : (Collection<abstractExecNode>) nodeSet.values()){
				node.clearAttributeData4Restart();
				if (node instanceof ExecTask) {
					ExecTask task = (ExecTask) node;
					task.setDoc(null);
				} 
			} // end for
			this.getInstanceID();
			// The reload follows the clearing so the nodes and the trace pick up the cleared rows
			// and the new version.
			this.reloadFromDB(execContext.getDBM());
			ContextDocumentCache docCache = execContext.getDocumentCache();
			if (docCache != null) {
				docCache.reloadDocument(execContext);
			}
			// Start runs only when the restart arguments ask for it; since the version is now
			// above 0, start takes its non-new path.
			if (execContext.getReStartArgs().startInstance) {
				start(execContext);
			}
		}
		catch(Throwable e){
			throw rethrow(e);
		}
	}
	
	// 结束实例
	synchronized public void end(MWorkflowExecContext execContext) {
		try{
			// Marks the instance closed and clears participants, unfinished work items and timeout
			// events before the container is told.
			instanceData.setInstanceState(InstanceState.CLOSED); // 设置实例进入结束态
			DBManager dbManager = execContext.getDBM();
			instanceData.setEndTime(dbManager.SQLCurrentTimeStamp()); // 设置流程结束时间	
			dataCache.getParticipator().removeAllParticipator(); // 清理参与人
			dataCache.getWorkItem().removeAllUnFinishWorkItem(); // 清理掉所有流程产生的未完成的工作项
			dataCache.getTimeoutEvent().clearAllData();	// 清理超时事件
			// Outside re-enter mode the latest transitions are removed; in re-enter mode they are
			// kept and node data is cleared for re-audit instead.
			if(!this.isUseReEnterMode()){
				dataCache.getLatestTransition().removeAll();
			} else{
				dataCache.getNode().clearData4ReAudit();
			}
			
			InstanceContainer container = execContext.getActiveContainer();
			container.instanceEnd(execContext);	//主动调用流程结束时的同步服务
		}
		catch(Throwable e){
			throw rethrow(e);
		}
	}

	// kill实例
	synchronized public void kill(MWorkflowExecContext execContext, boolean killbyRoot) {
		try{
			// Sets KILLED and the end time, clears participants, unfinished work items and latest
			// transitions, then passes killbyRoot on to the container.
			instanceData.setInstanceState(InstanceState.KILLED); // 设置实例进入中止态
			DBManager dbManager = execContext.getDBM();
			instanceData.setEndTime(dbManager.SQLCurrentTimeStamp()); // 设置流程结束时间	
			dataCache.getParticipator().removeAllParticipator(); // 清理参与人
			dataCache.getWorkItem().removeAllUnFinishWorkItem(); // 清理掉所有流程产生的未完成的工作项
			dataCache.getLatestTransition().removeAll(); 
			
			InstanceContainer container = execContext.getActiveContainer();
			container.killInstance(killbyRoot, execContext);	//主动调用流程中止的同步服务
		}
		catch(Throwable e){
			throw rethrow(e);
		}
	}

	//====================================================================================================	
	// 其他依赖DBManager业务的服务
	//====================================================================================================
	// 申请新的ExecID
	synchronized public int applyExecID(DBManager dbManager){
		// Increments the stored seed and returns the new value, so a seed of 0 yields 1 and the
		// next call 2; being synchronized, two threads on this object never get the same ID.
		int size = this.instanceData.getInstance().getExecIDSeed() + 1;
		this.instanceData.getInstance().setExecIDSeed(size);
		return size;
	}
	
	// 申请Document文档号
	synchronized public int applyDocID(DBManager dbManager) {
		// Same scheme as applyExecID, with its own seed.
		int docIDSeed = this.instanceData.getInstance().getDocIDSeed() + 1;
		this.instanceData.getInstance().setDocIDSeed(docIDSeed);
		return docIDSeed;
	}		
	// 更新流程实例的一些简单属性字段
	synchronized public void updateProp(DBManager dbManager, int rowFilter, int colFilter, Object value) throws Throwable {
		// Only rowFilter 0 is handled; other values leave the instance unchanged. A null value
		// stores -1, and a non-Integer value fails the cast.
		switch(rowFilter) {
		case 0:	// 默认处理人
			Integer operatorID = (value == null) ? -1 : (Integer)value;
			instanceData.setDefaultOperatorID(operatorID);
			break;
		}		
		
	} // end method	synchronized public void updateProp(DBManager dbManager, int rowFilter, int colFilter, Object value){
	
	//====================================================================================================	
	// 以下是分支合并等独有的逻辑
	//====================================================================================================
	public int doJoin(MWorkflowExecContext execContext,ArrayList leafs, int joinID) {
		//joinID是合并节点的ID
		ExecTrace trace = this.trace;
		// leafs holds trace indexes of branch ends that have reached the join. The method returns
		// the trace index of their common branch start, or -1 while some branch is still missing.
		ArrayList<Integer> arrivedLeafs = leafs;
		MWorkflowExecContext context = execContext;
		int joinNodeID = joinID;
		Integer joinLeaf = 0;
		// 整合执行轨迹，找到每个分支末端叶子对应的分支起点，检查是否是同一个。
		// 如果不是，说明流程设计逻辑出了问题。
		for (Integer leaf : arrivedLeafs) {
			int i = leaf;
			// Walks each leaf up the trace with nextIndex until it meets a cursor of type 4, or a
			// decision or decision task in fork model; a cursor's line is read as the node ID and
			// its column as the node type.
			for (; i > 0; i = trace.nextIndex(i)) {
				// 从欲执行节点开始向上查找轨迹，找到分支起点为止
				TraceCursor tracePoint = trace.cursors.get(i);
				int nodeType = tracePoint.column;
				abstractExecNode execNode = trace.instance.getByID(tracePoint.line);
				if (nodeType == 4
						|| (nodeType == 2 && ((Decision)execNode.getNode()).getIsForkModel())
						|| (nodeType == 3 && ((DecisionTask)execNode.getNode()).getIsForkModel())) {
					break;
				}
				// A cursor of type 5 makes the walk skip one extra step.
				if (trace.cursors.get(i).column == 5) {
					//过滤掉经过的并行结束节点
					i = trace.nextIndex(i);
				}
			}
			// -1 means the walk left the trace without meeting a branch start, so the join keeps
			// waiting.
			if (i == -1) {
				//还有分支未到达，直接退出等待
				return -1;
			}
			// Every leaf must reach the same start. Example: leaves 12 and 15 that both walk back
			// to index 4 give joinLeaf 4; if one stopped at 6 instead, BKError is thrown.
			if (joinLeaf.intValue() != 0 && i != joinLeaf.intValue()) {	//分支起点不是同一个
				//有问题，流程设计错误。
				throw new BKError("流程设计错误，分支无法同步");
			}
			joinLeaf = i;
		}
		//所有到达节点全部指向同一个分支起点，完成checkin操作
		trace.instance.getByID(trace.cursors.get(joinLeaf).line).checkRouteLockState(context, true, "分支无法同步");
		// The branch start's route lock is checked and then released, once every leaf has matched.
		trace.instance.getByID(trace.cursors.get(joinLeaf).line).setRouteLockState(context, false);
		//找到被锁的所有节点，进行清理工作。
		
		int endNodeID = trace.cursors.get(joinLeaf).line;
		abstractExecNode endExecNode = trace.instance.getByID(endNodeID);
		
		HashSet leafSet = new HashSet();
		ArrayList<SearchTreeItem> finished_itemList = new ArrayList<SearchTreeItem>();
		SearchTree tree = new SearchTree();
		SearchTreeItem root = tree.getRoot();
		int endNodeKey = endExecNode.getID();
		/************** 初始化搜索树结构 ****************/
		root.addPathNode(endExecNode.getID());
		// collectPaths fills finished_itemList with search-tree items whose paths run from the
		// branch start toward the join.
		trace.collectPaths(endNodeKey, finished_itemList, endExecNode, root, joinNodeID);
		
		/************** 以下从搜索树的finished_itemlist中提取出所有节点，去除重复项即为所有要被清理的 ****************/
		for (SearchTreeItem item : finished_itemList) {
			int length = item.getPathLength();
			int[] path = item.getPath();
			// Path nodes are merged into leafSet, which drops duplicates; the branch start and the
			// join stay out.
			for (int i = 0; i < length; i++) {
				if (path[i] == endNodeKey || path[i] == joinNodeID)
					continue;	//分支起点与join节点不在清理之列
				leafSet.add(path[i]);
			}
		}
		abstractExecNode joinNode = trace.instance.getByID(joinNodeID);
		// clearPeerTask decides what happens to live work items in the branch: they are disabled
		// when it is set, otherwise marked out of flow.
		boolean clearPeerTask = ((ExecJoin)joinNode).isClearPeerTask();
		/************************************************************
		 * 分支内的节点可能包含有父子流程节点，
		 * 隶属于这些节点的子流程也需要清理掉
		 * *********************************************************/
		HashSet<Integer> allSubInstancesIDInLeafSet = new HashSet<>();	//用于盛放所有的分支内节点的子流程实例
		InstanceContainer container = execContext.getActiveContainer();
		Iterator it = leafSet.iterator();
		while (it.hasNext()) {
			int nodeID = (Integer)it.next();
			DNode dataNode = trace.instance.getDataCache().getNode().getNodeData(nodeID);
			abstractExecNode currentExecNode = trace.instance.getByID(nodeID);
			// Embedded nodes add their sub-instance IDs to the set, and all of those instances are
			// killed together after the loop.
			if(currentExecNode.getNode().getNodeType() ==  NodeType.Embbed){
				//若当前节点是父子流程节点，则需要查找所对应的子流程实例
				container.querySubInstance(execContext, nodeID, allSubInstancesIDInLeafSet); 
			}
			
			//已创建工作项的节点，处理其存活的工作项
			if (dataNode.isWorkitemCreated()) {			
				// Only nodes whose work items were created are touched, and their flag is reset
				// afterwards.
				ArrayList<DWorkItem> workItemList = trace.instance.getDataCache().getWorkItem().getAllAliveWorkItemByNodeID(nodeID);
				Iterator<DWorkItem> it2 = workItemList.iterator();
				while (it2.hasNext()) {
					DWorkItem workItem = it2.next();
					if (clearPeerTask) {
						workItem.setWorkitemState(WorkItemState.DISABLE);
					} else {
						workItem.setOutOfFlow(true);
					}
				}
				dataNode.setWorkitemCreated(false);
			}
		} // end while
		
		//完成所有子流程终结
		container.killInstances4Trace(allSubInstancesIDInLeafSet, execContext);
		
		/************************************************************
		 * 以下解锁分支内所有节点
		 * *********************************************************/
		it = leafSet.iterator();
		// Route and task locks are released only after work items and sub-instances have been
		// handled.
		while (it.hasNext()) {
			int nodeID = (Integer)it.next();
			abstractExecNode execNode = trace.instance.getByID(nodeID);
			execNode.setRouteLockState(context, false);
			execNode.setTaskLockState(context, false);
		} // end while(it.hasNext()){
		return joinLeaf.intValue();
	}
	
	public void addTraceData(int execID, int parentExecID, int nodeID, int nodeType) {
		// Appends one cursor; reloadFromDB replays stored execution rows through this method.
		this.trace.addCursor(execID, parentExecID, nodeID, nodeType);
	}
	
	public abstractExecNode getByID(int nodeID){
		return this.nodeSet.getByID(nodeID);
	}
	
	public abstractExecNode getByKey(String key){
		return this.nodeSet.getByKey(key);		
	}
	
    //====================================================================================================	
	// 以下是各种属性的直接做：Get/Set方法
    //====================================================================================================
	public String getMetaKey(){
		return this.instanceData.getMetaKey();
	}
	public int getRefBillID(){
		return this.instanceData.getRefBillID();
	}
	
	// get 实例ID
	public int getInstanceID(){
		return this.instanceID;
	}
	
	public int getDefaultOperatorID() {
		return this.instanceData.getDefaultOperatorID();
	}
	
	public int getWorkflowID(){
		return this.instanceData.getWorkflowID();
	}
	
	public int getVerID(){
		return this.instanceData.getVerID();
	}

	public int getCreatorID(){
		return this.instanceData.getCreatorID();
	}
	
	public int getParentInstanceID() {
		return this.instanceData.getParentInstanceID();
	}
	
	public int getSyncParentInstanceID() {
		return this.instanceData.getSyncParent();
	}

	// get 实例状态
	public int getInstanceState(){
		return this.instanceData.getInstanceState();
	}
	
	public int getModifyID(){
		return this.instanceData.getModifyID();
	}

	public InstanceDataCache getDataCache(){
		return this.dataCache;
	}
	
	public DInstanceDoc getMainDoc() {
		return instanceData.getInstanceDoc();
	}
	
	// 创建辅助节点
	public abstractExecNode createNode4Assistance(Node node) {
		// The node joins the node set and is flagged as an assistance node.
		abstractExecNode execNode = this.nodeSet.createNode(node);
		execNode.setAssistanceNode(true);
		return execNode;
	}

	public ExecBegin getBeginNode() {
		return this.nodeSet.getBeginNode();
	}

	public String getPostCreateWorkItemTrigger() {
		// Accessors that read properties need initNodes to have run; before that properties is
		// null.
		return this.properties.getPostCreateWorkItemTrigger();
	}	
	
	public String getPostFinishWorkItemTrigger() {
		return this.properties.getPostFinishWorkItemTrigger();
	}	

	public String getWorkflowKey() {
		return properties.getKey();
	}
	
	public String getCustomData(String key) {
		return properties.getCustomData(key);
	}
	
	public int getReStartInstance4BeginNode() {
		return properties.getReStartInstance4BeginNode();
	}
	
	public boolean isUseReEnterMode() {
		return properties.isUseReEnterMode();
	}
	
	public Collection values(){
		return this.nodeSet.values();
	}
	
	public int getForkIDByJoinID(int joinID) {
		// Throws BKError when initNodes paired no fork with this join.
		Integer forkID = (Integer)this.joinToForkMap.get(joinID);
		if (forkID == null) {
			throw new BKError("缺少分支合并分组设置！");
		}
		return forkID;
	}
	
	// 以非受检方式重新抛出异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// At the call site T is inferred as an unchecked exception type, so the cast lets any
		// Throwable escape without a throws clause; the method never returns normally.
		throw (T) thrown;
	}
	
}
