/*
 * Creates a workflow instance for a referenced document and later starts it. The full constructors
 * build an InstanceDataCache with the instance row in NOTOPEN state plus any bill sync rows, and
 * commit it at once; the task-node constructor also records a first work item with its
 * participators. The callback is allowed only while the instance is NOTOPEN. It applies any
 * appointed operators and node variable given through the setters, starts the instance unless a
 * work item was already created, and stores the participator path when the bill's workflow setting
 * asks for it. The setters must therefore run before the callback to take effect.
 */
package com.vellelia.myerp.workflow.engine.action;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.EDocType;
import com.vellelia.myerp.workflow.common.InstanceState;
import com.vellelia.myerp.workflow.common.WorkItemState;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.common.transmission.Var;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.data.InstanceData;
import com.vellelia.myerp.workflow.data.InstanceDataCache;
import com.vellelia.myerp.workflow.data.row.DInstanceSync;
import com.vellelia.myerp.workflow.data.row.DParticipator;
import com.vellelia.myerp.workflow.data.row.DWorkItem;
import com.vellelia.myerp.workflow.data.row.DWorkitemExt;
import com.vellelia.myerp.workflow.data.table.TInstanceSync;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.engine.participator.PPUtil;
import com.vellelia.myerp.workflow.engine.participator.ParticipatorDC;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.ppadvance.PPAdvancePathSearcher;
import com.vellelia.myerp.workflow.mid.seed.WorkflowSeed;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.Sub;
import com.vellelia.myerp.workflow.model.node.Task;
import com.vellelia.myerp.workflow.model.node.VoteTask;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class StartInstance extends InstanceCmd {
    /**
     * The document the instance refers to; it stays -1 for the instanceID-only constructor.
     */
    private int refDocID = -1;

    /**
     * The task-node constructor always sets this to EDocType.BILL, and only BILL triggers the sync
     * lookup in buildInstanceDataCache.
     */
    private int refDocType = 0;

    private String metaKey = null;

    /**
     * The key-based constructor rejects a null or -1 value here before anything is committed.
     */
    private Integer workflowID = null;

    /**
     * Key of the node that receives appointOperatorRows; null or empty means the begin node.
     */
    private String appointNodeKey = null;

    private BKRowSet appointOperatorRows = null;

    /**
     * Optional node attribute, applied in the callback before the instance starts.
     */
    private Var variable = null;

    /**
     * This is false only after the task-node constructor, which has already written the first work
     * item, so the callback skips instance.start.
     */
    private boolean startInstance = true;

    /**
     * This is true only for the instanceID-only constructor, which builds no cache; the other
     * constructors leave it false.
     */
    private boolean reloadOnException = false;

    /**
     * The instance cache is committed here in the constructor, before any callback runs. A null or
     * empty wfKey is replaced by the workflow key mapped to metaKey.
     */
    public StartInstance(MWorkflowExecContext eContext, int instanceID, int refDocID, int refDocType, String metaKey,
            String wfKey) throws Throwable {
        super(instanceID);
        this.refDocID = refDocID;
        this.refDocType = refDocType;
        this.metaKey = metaKey;
        if (wfKey == null || wfKey.isEmpty()) {
            wfKey = BPMConfigUtil.getBillWFMapInfoByMetaKey(metaKey, eContext.getMidBillContext()).getWFKey();
        }
        this.workflowID = BPMConfigUtil.getWorkflowIDByKey(wfKey, eContext.getMidBillContext());
        if (this.workflowID == null || this.workflowID.intValue() == -1) {
            // A missing workflow is reported before the cache is built, so nothing is committed
            // for it.
            throw new BKError("\u6307\u5b9a\u7684\u6d41\u7a0b" + wfKey + "\u4e0d\u5b58\u5728");
        }
        InstanceDataCache cache = buildInstanceDataCache(eContext.getMidBillContext());
        cache.commit(eContext);
    }

    /**
     * Only the instance ID is set; refDocID, metaKey and workflowID keep their defaults, and a
     * failing callback asks for a reload.
     */
    public StartInstance(int instanceID) {
        super(instanceID);
        reloadOnException = true;
    }

    /**
     * Uses the same instance setup as the key-based path but for a known workflow ID. It adds one
     * NEW work item for taskNode, an extension row and one participator row per decoded user, and
     * commits them together.
     */
    public StartInstance(MWorkflowExecContext eContext, int instanceID, int refDocID, String metaKey, int workflowID,
            Task taskNode) throws Throwable {
        super(instanceID);
        this.refDocID = refDocID;
        this.refDocType = EDocType.BILL;
        this.metaKey = metaKey;
        this.workflowID = workflowID;
        InstanceDataCache cache = buildInstanceDataCache(eContext.getMidBillContext());
        MBillContext billContext = eContext.getMidBillContext();
        // The work item ID comes from the workflow seed, and that same ID links the extension row
        // and the participator rows.
        int workItemID = WorkflowSeed.applyID(billContext, 2);
        DWorkItem workItem = new DWorkItem();
        workItem.setCreateTime(billContext.getDBM().SQLCurrentTimeStamp());
        workItem.setWorkitemID(workItemID);
        workItem.setWorkitemName(taskNode.getCaption());
        workItem.setWorkitemDesc(taskNode.getCaption());
        workItem.setInstanceID(this.getInstanceID());
        workItem.setNodeID(taskNode.getId());
        workItem.setNodeType(0);
        // 自定义属性
        String customData = taskNode.getCustomData();
        workItem.setCustomData(customData);
        workItem.setVerID(0);
        workItem.setWorkitemState(WorkItemState.NEW);
        cache.getWorkItem().addRow(workItem);
        DWorkitemExt workItemExt = new DWorkitemExt();
        workItemExt.setInstanceID(this.getInstanceID());
        workItemExt.setWorkitemID(workItemID);
        workItemExt.setItemType(1);
        cache.getWorkitemExt().addRow(workItemExt);
        // 解析出参与者
        HashSet userIDs = null;
        // decodeParticipator yields a set, so a user named twice gets one participator row, and an
        // empty set leaves the work item without participators.
        ParticipatorDC def = new ParticipatorDC(taskNode.getParticipatorCollection());
        userIDs = def.decodeParticipator(billContext);
        Iterator iterator = userIDs.iterator();
        while (iterator.hasNext()) {
            Integer operatorID = (Integer) iterator.next();
            DParticipator participator = new DParticipator();
            participator.setUserID(operatorID);
            participator.setWorkitemID(workItem.getWorkitemID());
            participator.setInstanceID(this.getInstanceID());
            cache.getParticipator().addRow(participator);
        }
        cache.commit(eContext);
        // This keeps the callback from calling instance.start, since the first work item already
        // exists in the committed data.
        this.startInstance = false;
    }

    @Override
    public boolean checkState(int instanceState) {
        if (instanceState == InstanceState.NOTOPEN) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext execContext) throws Throwable {
        if (appointOperatorRows != null) {
            // The nodes must be initialised before any node lookup. The rows are decoded through
            // PPUtil before they are handed to the node.
            instance.initIfNeeded(execContext.getMidBillContext());
            if (appointNodeKey == null || appointNodeKey.isEmpty()) {
                instance.getBeginNode()
                        .setAppointOperators(execContext, PPUtil.decodeFromBKRowSet(execContext, appointOperatorRows));
            } else {
                abstractExecNode node = instance.getByKey(appointNodeKey);
                node.setAppointOperators(execContext, PPUtil.decodeFromBKRowSet(execContext, appointOperatorRows));
            }
        }
        if (variable != null) {
            // The variable is applied before start, on the node named in it; a key with no node
            // fails here.
            abstractExecNode node = instance.getByKey(variable.nodeKey);
            node.setAttribute(execContext, variable.varKey, variable.value);
        }
        if (startInstance) {
            instance.start(execContext);
        }

        // 流程穿透路径：起始参与者到结束参与者的路径，不包含网关节点
        if (execContext.getBillMetaData().getWorkflowSetting().isDoPPAdvance()) {
            // Every user of every participant node on the searched path gets one WF_PPAdvance row.
            // All rows go through one prepared statement whose instance ID is bound once.
            int wfID = instance.getWorkflowID();
            String sql = "insert into WF_PPAdvance (InstanceID,NodeID,PPID,PPIndex) values (?,?,?,?)";
            PreparedStatement pstmt = execContext.getDBM().getConnection().prepareStatement(sql);
            pstmt.setInt(1, this.getInstanceID());
            WorkFlow wfModel = BPMConfigUtil.getWorkflow(wfID, execContext.getMidBillContext());
            PPAdvancePathSearcher searcher = new PPAdvancePathSearcher(wfModel);
            ArrayList<Integer> nodes = searcher.getPath(execContext);
            // pathIndex runs across the whole path, not per node. For example, a Task with two
            // users, then a gateway, then a VoteTask with one user gives indices 1, 2 and 3.
            int pathIndex = 1;
            for (Integer nodeID : nodes) {
                Node node = wfModel.getNodeByID(nodeID);
                NodeType nodeType = node.getNodeType();
                List c = null;
                // Only task, decision task, audit, vote task and sub nodes carry participators;
                // other node types are skipped without using an index.
                if (nodeType == NodeType.Task || nodeType == NodeType.DecisionTask || nodeType == NodeType.Audit) {
                    Task task = (Task) node;
                    c = task.getParticipatorCollection();
                } else if (nodeType == NodeType.VoteTask) {
                    VoteTask voteTask = (VoteTask) node;
                    c = voteTask.getParticipatorCollection();
                } else if (nodeType == NodeType.Sub) {
                    Sub sub = (Sub) node;
                    c = sub.getParticipatorCollection();
                } else {
                    continue;
                }
                Set<Integer> userIDs = null;
                // A node whose participators fail to decode is printed and skipped, pathIndex
                // stays unchanged, and the loop goes on. Within a node, users follow the key set's
                // iteration order.
                try {
                    userIDs = ParticipatorDC.Decode4Node(execContext, c).keySet();
                } catch (Exception e) {
                    userIDs = null;
                    e.printStackTrace();
                }
                if (userIDs != null) {
                    Iterator<Integer> iterator = userIDs.iterator();
                    while (iterator.hasNext()) {
                        int userID = iterator.next();
                        pstmt.setInt(2, node.getId());
                        pstmt.setInt(3, userID);
                        pstmt.setInt(4, pathIndex++);
                        pstmt.executeUpdate();
                    }
                }
            }
            pstmt.close();
        }

        if (startInstance && instance.getInstanceState() == InstanceState.CLOSED) {
            return null;
        }
        return null;
    }

    /**
     * Builds the cache for a new instance without writing to the database. The instance has state
     * NOTOPEN, its own ID as sync parent, and the current operator as both creator and default
     * operator.
     */
    private InstanceDataCache buildInstanceDataCache(MBillContext taskContext) throws Throwable {
        // 流程实例的设置
        int instanceID = getInstanceID();
        InstanceData collector = new InstanceData(instanceID);
        collector.setWorkflowID(workflowID);
        collector.setRefDocID(refDocID, refDocType, null);
        collector.setMetaKey(metaKey);
        collector.setInstanceState(InstanceState.NOTOPEN);
        collector.setSyncParent(instanceID);
        int operatorID = taskContext.getEnv().getOperatorID();
        collector.setCreatorID(operatorID);
        collector.setDefaultOperatorID(operatorID);

        InstanceDataCache instanceDataCache = new InstanceDataCache(collector);
        TInstanceSync instanceSyncTable = instanceDataCache.getInstanceSync();
        // For bill documents, each WF_BillSync row for refDocID becomes one sync row of the new
        // instance, copying its relation key, instance ID and node ID. No matching rows means no
        // sync entries.
        if (refDocType == EDocType.BILL) {
            // 设置流程同步
            String sql = "select * from WF_BillSync where BillID=? ";
            BKRowSet resultSet = taskContext.getDBM().getPrepareResultSet(sql, new Object[]{refDocID});
            // The size is checked first so an empty result skips positioning, and the result set
            // is closed in both cases.
            if (resultSet.bkSize() > 0) {
                resultSet.bkFirst();
                while (!resultSet.bkIsAfterLast()) {
                    String relationKey = resultSet.bkGetString("RelationKey");
                    int syncInstanceID = resultSet.bkGetInt("instanceID");
                    int nodeID = resultSet.bkGetInt("nodeID");
                    DInstanceSync iSync = new DInstanceSync();
                    iSync.setInstanceID(instanceID);
                    iSync.setNodeID(nodeID);
                    iSync.setSyncInstanceID(syncInstanceID);
                    iSync.setRelationKey(relationKey);
                    instanceSyncTable.addRow(iSync);
                    resultSet.bkNext();
                }
            }
            resultSet.close();
        }
        return instanceDataCache;
    }

    /**
     * Stores the target for the callback, so it has effect only if called before the command runs.
     */
    public void setAppointOperators(String nodeKey, BKRowSet operatorRows) {
        appointNodeKey = nodeKey;
        appointOperatorRows = operatorRows;
    }

    /**
     * Only one variable is kept; a later call replaces the earlier one.
     */
    public void setVar(Var variable) {
        this.variable = variable;
    }

    @Override
    public boolean needReloadAfterException() {
        return reloadOnException;
    }

}
