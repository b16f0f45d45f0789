/*
 * Runs a workflow node that maps the current bill's data into new bills and takes part in bill and
 * instance splitting. enter dispatches on the context's function ID: it starts the node, finishes
 * a work item, runs bill or instance splitting through an InstanceSplitCenter, remaps data, or
 * resets a work item's participants. Every handled ID then evaluates the actions of Task nodes
 * reached by signal-route transitions. init must run first, because it sets dataMapNode and
 * splitCenter. mapDataToBills builds a scratch copy of the bill for each split result, runs the
 * datamap pipelines on it and saves what they produce, then puts the context's original bill back.
 */
package com.vellelia.myerp.workflow.engine.nodes;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaWFSplitVar;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.datamap.common.DataMapPrimaryInfo;
import com.vellelia.myerp.datamap.dataaccess.BillDocumentMapDataProvider;
import com.vellelia.myerp.datamap.datamap.DataMapPipeLine;
import com.vellelia.myerp.datamap.exp.MapDocumentExpEval;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.mid.data.MapAutoCreateBillInfo;
import com.vellelia.myerp.datamap.mid.data.MapDataManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillOperation;
import com.vellelia.myerp.workflow.common.WorkItemState;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.data.row.DLatestTransition;
import com.vellelia.myerp.workflow.data.row.DNode;
import com.vellelia.myerp.workflow.data.row.DNodeExecTree;
import com.vellelia.myerp.workflow.data.row.DNodeExecution;
import com.vellelia.myerp.workflow.data.row.DWorkItem;
import com.vellelia.myerp.workflow.data.table.TLatestTransition;
import com.vellelia.myerp.workflow.data.table.TNodeExecution;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.util.InstanceSplitCenter;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.model.attribute.DataMapItem;
import com.vellelia.myerp.workflow.model.attribute.InstanceSplitterInfo;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.enums.TransitionFunctionType;
import com.vellelia.myerp.workflow.model.node.DataMap;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.Swimline;
import com.vellelia.myerp.workflow.model.node.Task;

import lombok.SneakyThrows;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Each case of enter works on the inherited nodeData, instance and workitemCenter, so those must
 * belong to the same instance that init received.
 */
public class ExecDataMap extends ExecSub
{
    /**
     * Holds the model node cast in init, and stays null until then. sendSignals, mapDataToBills
     * and getDataMapCollection all read it.
     */
    private DataMap dataMapNode = null;
    /**
     * Built in init from this node and the node's split and trigger types. Cases 13, 14, 15 and 20
     * delegate their split bookkeeping to it.
     */
    private InstanceSplitCenter splitCenter = null;
    
    @Override
    public int getType()
    {
        return 13;
    }
    
    @Override
    public void init(WFInstance _instance, Node _node, Swimline _swimline)
    {
        super.init(_instance, _node, _swimline);
        dataMapNode = (DataMap) _node;
        // Passes this exec node in, so the split center can call back into this node.
        splitCenter = new InstanceSplitCenter(this, dataMapNode.getInstanceSplitType(), dataMapNode.getTriggerType());
    }
    
    /**
     * synchronized serializes calls to enter on this one node object. The current exec node is set
     * before dispatch so that the called code can see it.
     */
    @Override
    public synchronized void enter(MWorkflowExecContext _wfContext)
    {
        _wfContext.setCurExecNode(this);
        switch (_wfContext.getFuntionID())
        {
            case 1: // 子流程启动
                execute(_wfContext);
                break;
            case 2: // 直接结束任务
            {
                // Finishes the context's current work item with that item's own user, result and
                // user info, then lowers the instance's sense counter.
                WorkItem curUpdateWorkItem = _wfContext.getCurUpdateWorkItem();
                workitemCenter.finishWorkItem(_wfContext, curUpdateWorkItem.getID(), curUpdateWorkItem.getUserID(),
                        curUpdateWorkItem.getBinaryResult(), curUpdateWorkItem.getUserInfo());
                instance.getDataCache().getInstance().getInstance().setSenseCountAutoSubtract();
                nodeData.setBinaryResult(1);
                nodeData.setWorkitemCreated(false);
                // The node leaves before its task lock is released, so the next node is reached
                // while this one is still locked.
                doLeave(_wfContext);
                setTaskLockState(_wfContext, false);
                break;
            }
            case 13: // 单据拆分
            {
            	// The commit check runs before the work item is finished. The split itself runs
            	// whether or not a commit happened.
            	boolean canCommit = splitCenter.canCommit(_wfContext, _wfContext.getSplitData().workitemID);
                int workitemID = _wfContext.getSplitData().workitemID;
            	if (canCommit)
                {
                	// The finishing user is taken from the participator table for this work item,
                	// not from the context.
                	int participatorID = this.pickParticipator(workitemID);
                    workitemCenter.finishWorkItem(_wfContext, workitemID, participatorID, 1, "");
                    instance.getDataCache().getInstance().getInstance().setSenseCountAutoSubtract();
                    nodeData.setBinaryResult(1);
                    nodeData.setWorkitemCreated(false);
                }
            	
                // The node leaves and unlocks only when billSplit reports true. Otherwise it stays
                // locked and waits for a later call with ID 13.
                boolean billSplit = splitCenter.billSplit(_wfContext);
            	if(billSplit)
            	{
            		doLeave(_wfContext);
            		setTaskLockState(_wfContext, false);
            	}
            	
                break;
            }
            case 15: // 流程实例拆分（启动）
                splitCenter.startInstance(_wfContext);
                break;
            case 14: // 流程实例拆分（结束）
            {
                // Nothing happens unless the split center reports that the instance end is set.
                // The commit check uses the node's last work item, not the split data's work item.
                boolean instanceEndSet = splitCenter.instanceEndSet(_wfContext);
                if (instanceEndSet)
                {
                    if (splitCenter.canCommit4Sync(_wfContext, nodeData.getLastWorkItemID()))
                    {
                        int workitemID = nodeData.getLastWorkItemID();
                        int participatorID = this.pickParticipator(workitemID);
                        workitemCenter.finishWorkItem(_wfContext, workitemID, participatorID, 1, "");
                        instance.getDataCache().getInstance().getInstance().setSenseCountAutoSubtract();
                        nodeData.setBinaryResult(1);
                        nodeData.setWorkitemCreated(false);
                    }
                    
                    boolean splitInstanceSync = splitCenter.splitInstanceSync(_wfContext);
                    if (splitInstanceSync)
                    {
                        int lastWorkItemID = nodeData.getLastWorkItemID();
                        DWorkItem _exeWorkItem = instance.getDataCache().getWorkItem().getWorkItem(lastWorkItemID);
                        // A work item that is out of flow does not move the token on, but the task
                        // lock is released in both cases.
                        if (!_exeWorkItem.isOutOfFlow())
                            doLeave(_wfContext);
                        setTaskLockState(_wfContext, false);
                    }
                }
                break;
            }
            case 18: // 映射数据到单据
                // Reruns only the mapping: no work item or execution row is created here.
                mapDataToBills(_wfContext);
                break;
            case 20: // 重置参与人
            {
            	// The work item is reset only while the split center reports the mapping as
            	// unfinished.
            	if (!splitCenter.isMapFinished(_wfContext))
            	{
            		nodeData.setWorkitemCreated(true);
     
            		int workitemID = _wfContext.getSplitData().workitemID;
            		DWorkItem _exeWorkItem = instance.getDataCache().getWorkItem().getWorkItem(workitemID);
            		// When the item is already finished, the votes it gave are taken back. For
            		// every join with a positive vote count, each latest transition into that join
            		// is checked. If nodeExecutions.search matches its source execution together
            		// with this node's ID and the fork ID, the transition is deleted and the count
            		// drops by one. For example, a join with 2 votes and one match ends with 1.
            		if (_exeWorkItem.getWorkitemState() == WorkItemState.FINISHED)
                    {
                    	int curExecID = this.getID();
                    	for (abstractExecNode joinNode : (Collection<abstractExecNode>) instance.values()) 
                        {
                    		if (joinNode instanceof ExecJoin 
                    				&& ((ExecJoin)joinNode).getNodeData().getVotePassCount() > 0)
                    		{
                    			int forkID = instance.getForkIDByJoinID(joinNode.getID());
                    			// This local nodeData belongs to the join node and hides this
                    			// node's field within the loop.
                    			DNode nodeData = instance.getByID(joinNode.getID()).getNodeData();
                    			TLatestTransition transitions = instance.getDataCache().getLatestTransition();
                    			TNodeExecution nodeExecutions = instance.getDataCache().getNodeExecution();
                    			for (DLatestTransition sourceNode : (ArrayList<DLatestTransition>) transitions.getDLatestTransitionByNodeID(joinNode.getID())) 
                    			{
                    				if (nodeExecutions.search(sourceNode.getSrcLatestExecID(), curExecID, forkID) == true)
                    				{
                    					sourceNode.setDelete();
                    					nodeData.setVotePassCount(nodeData.getVotePassCount() - 1);
                    				}
                    			}
                    		}
                        }
                    }
            		
            		// The sense counter is raised only for items not in the DISABLE state.
            		if (_exeWorkItem.getWorkitemState() != WorkItemState.DISABLE)
                    {
                        instance.getDataCache().getInstance().getInstance().setSenseCountAutoPlus();
                    }
            		
            		// The item goes back to NEW with no user, times or execution. Its
            		// participators are then recalculated and written back for the same work item
            		// ID.
            		_exeWorkItem.setWorkitemState(WorkItemState.NEW);
                    _exeWorkItem.setUserID(-1);
                    _exeWorkItem.setAcceptTime(null);
                    _exeWorkItem.setFinishTime(null);
                    _exeWorkItem.setExeID(-1);
                    _exeWorkItem.setUserInfo(null);
                    _exeWorkItem.setResultInfo(getResultInfo(-2, _wfContext));
            		HashMap<Integer, Integer> participatorData = calculationParticipator(_wfContext);
                    instance.getDataCache().getParticipator().reSetPP(workitemID, participatorData);
            	}
            	break;
            }
            default:
                // An unknown function ID throws here, so sendSignals is skipped.
                throw new BKError(key + " " + caption + "子流程进入失败!");
        }

        // Runs after every handled case, even when a split or a commit did not go ahead.
        sendSignals(_wfContext);
    }
    
    /**
     * Starts the node: it fails if the task is already locked, so a second start before the lock
     * is released throws.
     */
    @Override
    protected final void execute(MWorkflowExecContext _wfContext)
    {
        if(nodeData.isTaskLock())
        {
            throw new BKError(caption + "节点已锁定，进入失败！");
        }
        
        // The parent execution ID must be set before createWorkItem, which copies it into the new
        // execution row.
        nodeData.setParentExecID(_wfContext.getParentExecID());
        setTaskLockState(_wfContext, true);
        createWorkItem(_wfContext);

        mapDataToBills(_wfContext);
    }
    
    @SneakyThrows
    private void sendSignals(MWorkflowExecContext _wfContext)
    {
        for (Iterator i = dataMapNode.getTransitionCollection().iterator(); i.hasNext();)
        {
            Transition _transition = (Transition) i.next();
            if (_transition.getTransitionFunctionType() == TransitionFunctionType.SignalRoute)
            {
                Node _node = _transition.getDestNode();
                if (_node instanceof Task)
                {
                    _wfContext.getWorkflowMidExp().evaluate(((Task) _node).getAction(), "信号");
                }
            }
        }
    }
    
    @SneakyThrows
    private void mapDataToBills(MWorkflowExecContext _wfContext)
    {
        // When the node is not a mid data map, nothing is mapped and the post trigger does not
        // run.
        if (dataMapNode.getIsMidDataMap() == true)
        {
            // 映射单据
            for (DataMapItem dataMapItem : (List<DataMapItem>) dataMapNode.getDataMapCollection())
            {
            	BillMetaWFSplitVar billMetaWFSplitVar = new BillMetaWFSplitVar();
            	billMetaWFSplitVar.setWorkitemID(nodeData.getLastWorkItemID());
            	billMetaWFSplitVar.setNodeID(nodeId);
            	billMetaWFSplitVar.setRelationKey(dataMapItem.getKey());
            	InstanceSplitterInfo splitterInfo = dataMapNode.getInstanceSplitterInfo();
            	String wfKey = splitterInfo == null ? "" : splitterInfo.getWFKey();
            	String workflowKey = dataMapItem.getWorkflowKey();
            	// A null or empty workflow key falls back to the splitter's key. If there is no
            	// splitter info, that fallback is the empty string.
            	if (workflowKey == null || workflowKey.length() == 0)
            	{
            		workflowKey = wfKey;
            	}
            	billMetaWFSplitVar.setWorkflowKey(workflowKey);
                // The split rule must return a MapAutoCreateBillInfo array; any other result type
                // fails on the cast. A null or empty array skips this item.
                MapAutoCreateBillInfo[] autoCreateBillInfos = (MapAutoCreateBillInfo[]) _wfContext.getWorkflowMidExp().evaluate(dataMapItem.getSourceSplitRule(), "拆分规则");

                MBillContext _billContext = _wfContext.getMidBillContext(); 
                String rmKey = dataMapItem.getKey();
                
                
                if(autoCreateBillInfos != null && autoCreateBillInfos.length != 0)
                {
                    BillDocument oldBillDoc = _billContext.getBillDoc();
                    String oldMetaKey = oldBillDoc.getMetaKey();
                    int oldBillID = oldBillDoc.getBillID();
                    
                    // Mapping runs only when the context's metadata holds a table for the current
                    // bill's meta key.
                    if(_billContext.getBillMetaData().MetaTables.Item(oldMetaKey) != null)
                    {
                        BillDocument newBillDoc = new BillDocument(oldBillDoc.getEnv(), _billContext.getMetaTable(oldMetaKey));
                        MapMetaLinkedRelation mapMetaRel = _billContext.getMetaRelation(rmKey);
                        DataMapPrimaryInfo primaryInfo = mapMetaRel.getPushPrimaryInfo();
                        int primaryTgtTableIndex = -1;
                        if(primaryInfo != null)
                            primaryTgtTableIndex = primaryInfo.getPrimaryTgtTableIndex();
                        
                        for(MapAutoCreateBillInfo autoCreateBillInfo : autoCreateBillInfos)
                        {
                            // The scratch document is reused across split results and reset each
                            // time, keeping the original bill ID.
                            newBillDoc.reset();
                            newBillDoc.setBillID(oldBillDoc.getBillID());
                            BillMetaLinkedTable metaTable = oldBillDoc.getMetaTable();
                            int tableCount = metaTable.GetTableCount();
                            // Tables are indexed from 1 up to and including the table count.
                            for(int tableIndex = 1; tableIndex <= tableCount; tableIndex++)
                            {
                                boolean isSingleTable = metaTable.IsSingleTable(tableIndex);
                                if(isSingleTable)
                                {
                                    BKRowSet rst = newBillDoc.getRst(tableIndex);
                                    BKRowSet rstFilter = oldBillDoc.getRst(tableIndex);
                                    rstFilter.bkFirst();
                                    // A header row is copied only when the new rowset is empty, so
                                    // each single table gets at most one row, taken from the
                                    // source's first row. Columns are copied by position, so both
                                    // rowsets need the same column order.
                                    if(rst.bkSize() == 0)
                                    {
                                        rst.bkInsertRow();
                                        for(int ii = 1; ii <= rst.getColumnCount(); ii++)
                                            rst.bkUpdateObject(ii, rstFilter.bkGetObject(ii));
                                    }
                                } else
                                {
                                    BKRowSet rst = newBillDoc.getRst(tableIndex);
                                    BKRowSet rstFilter = oldBillDoc.getRst(tableIndex);
                                    // The source filter state is saved so it can be restored after
                                    // filtering, which leaves the old bill's rowset unchanged for
                                    // the next split result.
                                    String orgFilter = rstFilter.getRowSetStatus();
                                    // copy only the detail rows chosen by the split rule
                                    for(Iterator entryIterator = autoCreateBillInfo.dtlInfos.entrySet().iterator(); entryIterator.hasNext();)
                                    {
                                        java.util.Map.Entry entry = (java.util.Map.Entry)entryIterator.next();
                                        // Filters the source on each detail ID from the split
                                        // result. For example, keys 101 and 105 give the filters
                                        // "billdtlid=101" and "billdtlid=105", and at most one row
                                        // is copied for each.
                                        rstFilter.setFilter((new StringBuilder()).append("billdtlid=").append(entry.getKey()).toString());
                                        if(rstFilter.bkSize() != 0)
                                        {
                                            rst.bkInsertRow();
                                            for(int ii = 1; ii <= rst.getColumnCount(); ii++)
                                                rst.bkUpdateObject(ii, rstFilter.bkGetObject(ii));

                                        }
                                    }

                                    rstFilter.setRowSetStatus(orgFilter);
                                }
                            }

                            MapDocumentExpEval eval = new MapDocumentExpEval(_billContext, newBillDoc);
                            BillDocumentMapDataProvider dp = new BillDocumentMapDataProvider(newBillDoc, eval);
                            // The scratch document becomes the context's bill before the map data
                            // is loaded and the pipelines run. The map data itself is looked up by
                            // the original meta key and bill ID.
                            _billContext.setBillDoc(newBillDoc);
                            MapData mapData = MapDataManager.getBillMapData(_billContext, oldMetaKey, oldBillID, 9999);
                            newBillDoc.setMapData(mapData);
                            // This is the datamap-package DataMap, not the workflow node type of
                            // the same name. It is built for the relation key.
                            com.vellelia.myerp.datamap.datamap.DataMap map = new com.vellelia.myerp.datamap.datamap.DataMap(dp, null, rmKey);
                            BillDocument destBillDoc = null;
                            for(Iterator pipeLineIterator = map.iterator(); pipeLineIterator.hasNext();)
                            {
                                DataMapPipeLine pipeLine = (DataMapPipeLine)pipeLineIterator.next();
                                // Each pipeline overwrites destBillDoc, so only the last
                                // pipeline's result is saved.
                                destBillDoc = (BillDocument)pipeLine.doMap(mapData, _billContext.getEnv()).getDataProvider();
                                destBillDoc.setMapData(mapData);
                            }

                            // The save is skipped when no pipeline ran, or when a primary target
                            // table is set but its index is not positive or its rowset is empty.
                            // For example, with index 2 and no rows in table 2, nothing is saved.
                            if(destBillDoc == null || primaryTgtTableIndex != -1 && (primaryTgtTableIndex <= 0 || destBillDoc.getRst(primaryTgtTableIndex).bkSize() <= 0)) {
                                continue;
                            }
                            MapDataManager.applyAutoCreateValues(destBillDoc, autoCreateBillInfo, primaryInfo);
                            destBillDoc.WFSplitVar = billMetaWFSplitVar;
                            // Saves the mapped bill by running the expression SaveObject(false) as
                            // a sub-operation.
                            MBillOperation.MidSubOperationWC(_billContext, destBillDoc, (new StringBuilder()).append("SaveObject(").append("false").append(")").toString(), false);
                        }
                        // Puts the original bill back after all split results, so the code after
                        // this step sees the bill it started with.
                        _billContext.setBillDoc(oldBillDoc);
                    }
                }
            }
            // The post trigger runs once, after all data map items.
            _wfContext.getWorkflowMidExp().evaluate(dataMapNode.getNodePostTrigger(), "任务后期处理");
        }
    }
    
    /**
     * Marks a work item as created, raises the sense counter and creates the work item from the
     * calculated participators. It then takes a new execution ID, stores it as the last execution,
     * and adds an execution row and an execution-tree row that link the context's source execution
     * to it.
     */
    @Override
    @SneakyThrows
    public void createWorkItem(MWorkflowExecContext _wfContext)
    {
        nodeData.setWorkitemCreated(true);
        
        instance.getDataCache().getInstance().getInstance().setSenseCountAutoPlus();
        workitemCenter.createWorkItemInstance(_wfContext, calculationParticipator(_wfContext), false, -1, caption);
        
        // The execution ID is taken from the instance through the context's DBM, and the same ID
        // is shared by both rows.
        int execID = instance.applyExecID(_wfContext.getDBM());
        nodeData.setLastExecID(execID);
        DNodeExecution nodeExec = new DNodeExecution();
        nodeExec.setInstanceID(instance.getInstanceID());
        nodeExec.setExecID(execID);
        nodeExec.setNodeID(nodeId);
        nodeExec.setExecDescription(caption);
        nodeExec.setParentExeID(nodeData.getParentExecID());
        nodeExec.setNodeType(getType());
        nodeExec.setVerID(instance.getVerID());
        instance.getDataCache().getNodeExecution().addRow(nodeExec);
        DNodeExecTree nodeExecTree = new DNodeExecTree();
        nodeExecTree.setSrcExecID(_wfContext.getSrcNodeExecID());
        nodeExecTree.setInstanceID(nodeExec.getInstanceID());
        nodeExecTree.setExecID(nodeExec.getExecID());
        instance.getDataCache().getNodeExecTree().addRow(nodeExecTree);
    }
    
    private int pickParticipator(int workitemID)
    {
        return instance.getDataCache().getParticipator().randomParticipator(workitemID);
    }
    
    /**
     * Returns the model node's own list, not a copy.
     */
    public List getDataMapCollection()
    {
        return dataMapNode.getDataMapCollection();
    }
}
