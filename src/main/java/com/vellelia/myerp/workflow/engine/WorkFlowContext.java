/*
 * Keeps one process-wide cache of workflow deployment data, built from the database the first time
 * getInstance is called. The constructor runs DBChecker, loads WF_Deployment rows into two maps
 * (key to DeploymentInfo, ID to key), loads the bill-to-workflow map by meta key, then initializes
 * dictionaries and the global setting. The deployment, stop and undeploy methods first write
 * WF_Workflow and WF_Deployment rows and only then change the in-memory maps to match. Workflow
 * models are decoded from the stored definition on first request and kept in flowCache until
 * reloadWorkFlow replaces them; getIndependenceWorkFlow decodes a copy that is never cached.
 */
package com.vellelia.myerp.workflow.engine;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.WorkFlowDics;
import com.vellelia.myerp.workflow.common.WorkflowBillEntry;
import com.vellelia.myerp.workflow.db.DBChecker;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.decode.WorkFlowUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Iterator;

import unnamed.DeploymentInfo;

public class WorkFlowContext {

    // 单例对象
    private static volatile WorkFlowContext instance = null;

    // 已经部署过的

    private HashMap deploymentsByKey = null; // HashMap<String, DeployInfo>
    /**
     * Reverse of deploymentsByKey; the deploy and undeploy paths change both maps together so each
     * deployed ID leads back to its key.
     */
    private HashMap keysById = null; // HashMap<Integer,string>

    // 以流程ID为键值的缓存
    private HashMap flowCache = null;

    /**
     * Holds one entry per meta key; if several map rows share a meta key, the row read last
     * replaces the earlier ones.
     */
    private HashMap entriesByMetaKey = null;

    // 全局的流程配置
    private WFGlobalSetting globalSetting = null;

    /**
     * 通过上下文对象获取其实例
     * 
     * @param _context
     * @return
     */
    public static WorkFlowContext getInstance(MBillContext _context) throws Throwable {
        // This first check takes no lock; createInstance checks again while holding the class
        // lock, so the constructor runs at most once even when two threads both see null here.
        if (instance == null) {
            // Once an instance exists, the _context given on later calls is not used.
            createInstance(_context);
        }

        return instance;
    }

    /**
     * 单例对象创建同步处理
     * 
     * @param _context
     */
    private static synchronized void createInstance(MBillContext _context) throws Throwable {
        if (instance == null) {
            instance = new WorkFlowContext(_context);
        }
    }

    // 构造函数
    private WorkFlowContext(MBillContext _context) throws Throwable {

        this.deploymentsByKey = new HashMap();
        this.keysById = new HashMap();

        this.flowCache = new HashMap();
        this.entriesByMetaKey = new HashMap();

        DBManager dbm = _context.getDBM();
        // The check runs before any of the loading queries below.
        DBChecker.check(dbm);

        // 加载部署信息
        this.loadDeployments(dbm);

        // 初始化数据字典
        WorkFlowDics.init(_context.getBillMetaData());

        // The global setting is built last; decodeWorkFlow reads it to fill in a missing start
        // condition.
        this.globalSetting = new WFGlobalSetting(_context.getBillMetaData());

    }

    /** 加载流程部署信息以及单据和流程映射 */
    private void loadDeployments(DBManager _dbm) throws Throwable {
        // The inner join loads only workflows that have a deployment row, each paired with its
        // current state from WF_WorkFlow.
        BKRowSet rs = _dbm.getResultSet(
                "select WF_Deployment.WorkFlowID,WF_Deployment.WorkFlowKey,WorkflowState from WF_Deployment,WF_WorkFlow where WF_Deployment.WorkFlowID=WF_WorkFlow.WorkFlowID");
        int currentSize = rs.bkSize();
        // An empty result skips all cursor moves; the row set is closed in both cases.
        if (currentSize > 0) {
            rs.bkFirst();

            while (!rs.bkIsAfterLast()) {

                int workFlowID = rs.bkGetInt(1);

                String workFlowKey = rs.bkGetString(2);
                int state = rs.bkGetInt(3);

                // If two rows carry the same key, deploymentsByKey keeps the last one while
                // keysById keeps both IDs pointing at that key.
                deploymentsByKey.put(workFlowKey, new DeploymentInfo(workFlowID, state));
                keysById.put(workFlowID, workFlowKey);

                rs.bkNext();

            }
        }
        rs.close();

        // The meta-key map is loaded after the deployments, inside the same constructor call.
        this.loadMetaKeyMap(_dbm);

    }

    /**
     * Public and synchronized so it can be called again to refresh; it only adds or overwrites
     * entries and never clears the map, so an entry whose map row was deleted stays in memory.
     */
    public synchronized void loadMetaKeyMap(DBManager _dbm) throws Throwable {

        // The left join keeps map rows whose workflow key has no deployment row.
        BKRowSet rs = _dbm.getResultSet(
                "select WF_WorkFlowMap.WorkflowKey,WF_WorkFlowMap.MetaKey,WF_Deployment.WorkFlowID,WF_WorkFlowMap.StartCaption from WF_WorkFlowMap left join WF_Deployment on WF_Deployment.WorkflowKey=WF_WorkFlowMap.WorkflowKey");
        int currentSize = rs.bkSize();
        if (currentSize > 0) {
            rs.bkFirst();

            while (!rs.bkIsAfterLast()) {

                WorkflowBillEntry entry = new WorkflowBillEntry();

                entry.workflowKey = rs.bkGetString(1);
                entry.metaKey = rs.bkGetString(2);

                entry.workflowID = rs.bkGetInt(3);
                entry.startCaption = rs.bkGetString(4);

                this.entriesByMetaKey.put(entry.metaKey, entry);

                rs.bkNext();
            }
        }
        rs.close();

    }

    /* 一些常用的函数 */

    /** 部署一个流程 */
    public synchronized void deployment(DBManager _dbm, int _workFlowID, String _workFlowKey, int _state) throws Throwable {

        // The deployment already held under this key, if any, is the previous version that gets
        // demoted below.
        DeploymentInfo deploymentInfo = (DeploymentInfo) this.deploymentsByKey.get(_workFlowKey);
        Integer previousFlowID = null;
        if (deploymentInfo != null) { // 存在的话
            previousFlowID = deploymentInfo.workflowID;
        }

        // 将上一个流程的状态标志设为待升级

        Connection con = _dbm.getConnection();
        PreparedStatement ps = con.prepareStatement("update WF_Workflow set WorkflowState=? where workFlowID=?");

        // 设置上一个流程的状态为待更新
        if (previousFlowID != null) {

            // The previous state is mapped as 4 to 0, 1 to 2, and any other value to -1; for
            // example, a previous state of 1 is written back as 2.
            int newState = -1;
            if (deploymentInfo.state == 4) {
                newState = 0;
            }

            if (deploymentInfo.state == 1) {
                newState = 2;
            }

            // The same prepared statement is used twice: first for the previous ID, then for the
            // new one.
            ps.setInt(1, newState);
            ps.setInt(2, previousFlowID);
            ps.executeUpdate();

            // 同时删除部署信息
            _dbm.executeUpdate("delete from WF_Deployment where workFlowID=" + previousFlowID);
        }

        // 修改当前流程的状态
        ps.setInt(1, _state);
        ps.setInt(2, _workFlowID);
        ps.executeUpdate();
        ps.close();

        // 至是修改或者新增部署信息
        _dbm.executeUpdate("delete from WF_Deployment where WorkflowID=" + _workFlowID);

        // Deleting the row for this ID first makes the insert act as an upsert. For example,
        // redeploying key K as ID 7 while ID 5 holds it updates ID 5's state, deletes its
        // deployment row, sets ID 7's state, and leaves exactly one deployment row for ID 7.
        ps = con.prepareStatement("insert into WF_Deployment(WorkflowID,WorkflowKey,DeployTime) values(?,?,?)");

        ps.setInt(1, _workFlowID);
        ps.setString(2, _workFlowKey);
        ps.setTimestamp(3, _dbm.SQLCurrentTimeStamp());

        // An exception thrown up to this point leaves the in-memory maps untouched, because they
        // are changed only after all database writes.
        ps.executeUpdate();
        ps.close();

        // 更新内存中的缓存信息
        this.deploymentsByKey.put(_workFlowKey, new DeploymentInfo(_workFlowID, _state));
        // The previous ID is removed from keysById, so getWorkflowKey and getAllDeployWF no longer
        // see it.
        if (previousFlowID != null) {
            this.keysById.remove(previousFlowID);
        }
        this.keysById.put(_workFlowID, _workFlowKey);

    }

    /** 停用一个流程 */
    public synchronized void stop(DBManager _dbm, int _workFlowID, String _workFlowKey) throws Throwable {

        // 将流程的状态标志设为停用
        Connection con = _dbm.getConnection();
        // Stopping writes state 3 but keeps the deployment row and both maps, so lookups still
        // find the workflow; getWorkflowID rejects it only when enabled-only is requested.
        PreparedStatement ps = con.prepareStatement("update WF_Workflow set WorkflowState=? where workFlowID=?");

        ps.setInt(1, 3);
        ps.setInt(2, _workFlowID);
        ps.executeUpdate();
        ps.close();

        // 更新内存中的缓存信息
        DeploymentInfo deploymentInfo = (DeploymentInfo) this.deploymentsByKey.get(_workFlowKey);
        // For a key that is not in memory, only the database row changes.
        if (deploymentInfo != null) {
            deploymentInfo.state = 3;
        }

    }

    /**
     * 取消一个流程的部署,并清除内存中流程的部署信息
     * 
     * @param _workFlowID
     * @param _workFlowKey
     */
    public synchronized void undeploy(DBManager _dbm, int _workFlowID, String _workFlowKey) throws Throwable {

        // Undeploying is refused while any WF_Instance row still references this ID; the count
        // query is expected to return exactly one row.
        BKRowSet rs = _dbm.getResultSet("select count(*) from WF_Instance where WorkFlowID=" + _workFlowID);
        rs.bkFirst();
        int count = rs.bkGetInt(1);
        rs.close();

        if (count > 0) {
            throw new BKError(_workFlowKey + "还有关联流程在运行,不能取消布署!");
        }

        // 将流程的状态标志设为未部署
        Connection con = _dbm.getConnection();
        PreparedStatement ps = con.prepareStatement("update WF_Workflow set WorkflowState=? where workFlowID=?");

        ps.setInt(1, 2);
        ps.setInt(2, _workFlowID);
        ps.executeUpdate();
        ps.close();

        // 同时删除部署信息
        _dbm.executeUpdate("delete from WF_Deployment where WorkflowID=" + _workFlowID);

        // flowCache is not touched, so a model already decoded for this ID stays cached.
        this.deploymentsByKey.remove(_workFlowKey);
        this.keysById.remove(_workFlowID);

    }

    /** 根据流程的键值获取其ID */
    public Integer getWorkflowID(String _workFlowKey, boolean _enabledOnly) {
        // A missing key always throws a BKError. State 3 throws only when _enabledOnly is true;
        // every other state returns the ID.
        DeploymentInfo deploymentInfo = (DeploymentInfo) this.deploymentsByKey.get(_workFlowKey);
        if (deploymentInfo != null) {
            if (deploymentInfo.state == 3 && _enabledOnly == true) {
                throw new BKError(_workFlowKey + "已经被禁用");
            }

            return deploymentInfo.workflowID;

        } else {
            throw new BKError(_workFlowKey + "指定的流程不存在或者尚未部署");
        }

    }

    public String getWorkflowKey(int _workFlowID) {
        // Returns null for an ID that is not currently in keysById.
        return (String) this.keysById.get(_workFlowID);
    }

    public WorkflowBillEntry getWorkflowKeyByWorkflowID(DBManager _dbm, int _workFlowID, String _metaKey)
            throws Throwable {
        // Builds a new entry from two sources: the caption from the entry mapped to the meta key,
        // and the start action and condition from the requested workflow ID, which need not be the
        // mapped one. The result is null when the meta key is not mapped, and its workflowKey and
        // metaKey are left unset.
        WorkflowBillEntry m_entry = (WorkflowBillEntry) this.entriesByMetaKey.get(_metaKey);
        WorkflowBillEntry entry = null;

        WorkFlow wfModel = this.getWorkFlow(_workFlowID, _dbm);

        if (wfModel != null && m_entry != null) {
            entry = new WorkflowBillEntry();

            entry.workflowID = _workFlowID;
            entry.startCaption = m_entry.startCaption;

            // 取出启动条件和启动操作放进entry中
            String startAction = wfModel.getStartAction();
            String startCondition = wfModel.getStartCondition();
            entry.startAction = startAction;
            entry.startCondition = startCondition;
        }

        return entry;
    }

    public WorkflowBillEntry getWorkflowKeyByMetaKey(DBManager _dbm, String _metaKey) throws Throwable {

        // Unlike the method above, this writes the start action and condition into the shared
        // cached entry itself, so later readers of the map see these values.
        WorkflowBillEntry entry = (WorkflowBillEntry) this.entriesByMetaKey.get(_metaKey);

        if (entry != null) {
            WorkFlow wfModel = this.getWorkFlow(entry.workflowID, _dbm);

            // 取出启动条件和启动操作放进entry中
            String startAction = wfModel.getStartAction();
            String startCondition = wfModel.getStartCondition();
            entry.startAction = startAction;
            entry.startCondition = startCondition;
        }

        return entry;

    }

    /** 根据流程ID的键值获取流程模型并缓存流程 */
    public WorkFlow getWorkFlow(String _workFlowKey, DBManager _dbm, boolean _enabledOnly) throws Throwable {
        // An unknown or disabled key throws here, before any database access.
        int workFlowID = this.getWorkflowID(_workFlowKey, _enabledOnly).intValue();
        return this.getWorkFlow(workFlowID, _dbm);
    }

    public String getWorkFlowStartAction(int _workFlowID, DBManager _dbm) throws Throwable {
        WorkFlow workFlow = this.getWorkFlow(_workFlowID, _dbm);
        // An empty string is returned when no model is available.
        String startAction = "";

        if (workFlow != null) {
            startAction = workFlow.getStartAction();
        }

        return startAction;
    }

    public String getWorkFlowStartCondition(int _workFlowID, DBManager _dbm) throws Throwable {
        WorkFlow workFlow = this.getWorkFlow(_workFlowID, _dbm);
        String startCondition = "";

        if (workFlow != null) {
            startCondition = workFlow.getStartCondition();
        }

        return startCondition;
    }

    /** 根据流程ID的键值获取流程模型并缓存流程因为流程会缓存,修改后需要处理 */
    public WorkFlow getWorkFlow(int _workFlowID, DBManager _dbm) throws Throwable {
        // Returns the cached model when one exists and decodes and caches it otherwise.
        return getWorkFlow(_workFlowID, _dbm, false, false);
    }

    /**
     * 根据流程ID的键值独自获取流程模型,不放进缓存中
     */
    public WorkFlow getIndependenceWorkFlow(int _workFlowID, DBManager _dbm) throws Throwable {
        // The returned model is separate from the cache, so a caller can change it without
        // affecting other callers.
        return getWorkFlow(_workFlowID, _dbm, false, true);
    }

    /** 重新加载流程模型并更新缓存 */
    public void reloadWorkFlow(int _workFlowID, DBManager _dbm) throws Throwable {
        // Forces a fresh decode and replaces any cached model for this ID.
        getWorkFlow(_workFlowID, _dbm, true, false);
    }

    /** 根据流程ID的键值获取流程模型并缓存流程 */
    private synchronized WorkFlow getWorkFlow(int _workFlowID, DBManager _dbm, boolean _reload, boolean ifNotAddCache)
            throws Throwable {

        // The independent path returns before the cache is read or written.
        if (ifNotAddCache)
            return this.decodeWorkFlow(_dbm, _workFlowID);

        WorkFlow wf = (WorkFlow) this.flowCache.get(_workFlowID);

        // A cached model is returned unless a reload was requested; a forced reload falls through
        // to decode again.
        if (!_reload && wf != null) {
            return wf;
        }

        wf = this.decodeWorkFlow(_dbm, _workFlowID);
        // The whole method is synchronized, so only one decode runs at a time, across all IDs.
        this.flowCache.put(_workFlowID, wf);

        return wf;
    }

    private WorkFlow decodeWorkFlow(DBManager _dbm, int _workFlowID) throws Throwable {
        WorkFlow wf;
        // 直接加载流程
        BKRowSet rs = _dbm.getResultSet("select Definition from WF_WorkFlow where WorkFlowID=" + _workFlowID);

        // Only the first row is read; an empty result leads to the exception below.
        int cnt = rs.bkSize() > 0 ? 1 : 0;

        if (cnt > 0) {
            byte[] definition;
            rs.bkFirst();

            definition = rs.bkGetBytes(1);

            wf = WorkFlowUtil.decode(definition, null, false);

            // 没有设置流程条件,使用全局配置中的流程启动条件
            String startCondition = wf.getStartCondition();
            // A missing or empty start condition is filled from the global setting at decode time
            // and stored in the model, so cached models keep that value until they are reloaded.
            if (startCondition == null || startCondition.length() == 0) {
                wf.setStartCondition(this.globalSetting.getStartCondition());
            }

        } else {
            // A missing row raises a RuntimeException, not a BKError.
            throw new RuntimeException("指定的流程不存在");
        }

        return wf;

    }

    public HashMap getAllDeployWF(MWorkflowExecContext _context) throws Throwable {

        DBManager _dbm = _context.getDBM();

        HashMap resultMap = new HashMap();

        // Decodes and caches every deployed workflow that is not cached yet. The result is keyed
        // by workflow key, so if two IDs share a key, the one iterated later wins.
        for (Iterator iterator = this.keysById.keySet().iterator(); iterator.hasNext();) {
            int workFlowID = ((Integer) iterator.next()).intValue();
            WorkFlow entry = this.getWorkFlow(workFlowID, _dbm);
            resultMap.put(this.keysById.get(workFlowID), entry);
        }

        return resultMap;

    }

    // -----------------------------------------------------------------------------------------------------------

    public String getGlobalResultInfo(int _workFlowID) {
        // These accessors pass through to the WFGlobalSetting built in the constructor from the
        // bill metadata.
        return this.globalSetting.getGlobalResultInfo(_workFlowID);
    }

    public boolean isUseAccpetMode() {
        return this.globalSetting.isUseAccpetMode();
    }

    // 获取路由锁配置
    public boolean isUseRouteLock() {
        return this.globalSetting.isUseRouteLock();
    }

    public int getMinTime() {
        return this.globalSetting.getMinTime();
    }

    public int getLowSize() {
        return this.globalSetting.getLowSize();
    }

    public int getHighSize() {
        return this.globalSetting.getHighSize();
    }

    public boolean isBeginNodeCreateWorkItem() {
        return this.globalSetting.isBeginNodeCreateWorkItem();
    }
    
    public boolean isEndNodeCreateWorkItem() {
        return this.globalSetting.isEndNodeCreateWorkItem();
    }
    
}
