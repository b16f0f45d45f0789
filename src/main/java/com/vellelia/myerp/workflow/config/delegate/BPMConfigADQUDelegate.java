package com.vellelia.myerp.workflow.config.delegate;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.model.WorkFlow;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * BPM单据流程配置Delegate接口
 */
public interface BPMConfigADQUDelegate {
    /**
     * 加载单据ID对应表
     */
    public abstract void loadIDMapInfo_R(MBillContext _ctx, HashMap _idmapinfo);

    /**
     * 加载MetaKey与显示名称对应表
     */
    public abstract void loadMetaKeyMapInfo_R(MBillContext _ctx, HashMap _metakeymapimfo);

    /**
     * 加载流程定义
     */
    public abstract WorkFlow loadWorkFlow_R(MBillContext _ctx, int workflowId);

    /**
     * 加载BPM文件内容
     */
    public abstract byte[] loadBPM_D(MBillContext _ctx, int bpmId, String _compatibilities);

    /**
     * 检验数据库BPM编辑状态
     */
    public abstract int getBPMState_D(MBillContext currentContext, int bpmid, String bpmGroup);

    /**
     * 根据指定的参数，复制一个最新版本、状态为草稿的新的BPM定义，并直接保存到数据库，<br>
     * 参数包括：新流程的BPMID和BPMKEY和新流程的数据<br>
     * 
     * @return NewBPMID
     */
    public abstract int copyNewBPM_D(int bpmid, String bpmKey, String bpmGroup, MBillContext _ctx, String _compatibilities);

    /**
     * 删除指定的Bpm流程
     */
    public abstract void deleteBPM_D(int iBPMId, MBillContext _ctx, boolean ishardDel, String _compatibilities);

    /**
     * 将指定的流程发布为指定的工作流定义
     */
    public abstract void deployWorkflow_D(int iBPMId, int iWorkFlowID, String newWorkFlowKey, MBillContext _ctx, String _compatibilities);

    /**
     * 返回指定组内的工作流Key
     */
    public abstract ArrayList getWFKeyInGroup_R(String[] oRefWorkFlowKeys, MBillContext _ctx, String _compatibilities);

    /**
     * 查询所有的工作流定义(bpm文件)
     */
    public abstract BKRowSet queryWorkflowDefList_D(boolean ifBusiness, MBillContext _ctx, String _compatibilities);

    /**
     * 数据库中查询所有的BPM定义
     */
    public abstract BKRowSet queryBPMDefList_D(MBillContext _ctx, String _compatibilities);

    /**
     * 数据库中查询所有指定单据FormKey与自定义FormKey的关联信息
     */
    public abstract BKRowSet queryWorkflowDeployByKey_D(String strFormKey, MBillContext _ctx, String _compatibilities);

    /*
     * 查询BPM分组信息
     */
    public abstract BKRowSet queryBPMGroup_D(MBillContext _ctx, String _compatibilities);

    /*
     * 查询所有分组的属性信息
     */
    public abstract BKRowSet queryBPMGroupInfo_D(MBillContext _ctx, String _compatibilities);

    /**
     * 查询workflowID,workflowname,groupid。
     * 
     * @return workflowItems
     */
    public abstract BKRowSet queryWorkflowItems_R(MBillContext _ctx, String _compatibilities);;

    /**
     * 查询所有的单据-工作流映射关系表
     */
    public abstract BKRowSet queryWorkflowMap_D(MBillContext _ctx, String _compatibilities);

    /**
     * 查询所有的工作流列表（BPMState或者WorkFlowDeploy)
     */
    public abstract BKRowSet queryWorkflowInfoList_R(MBillContext _ctx, String _compatibilities) throws SQLException;

    /**
     * 查询所有分组相关的工作流信息
     */
    public abstract BKRowSet queryWorkflowEntryInfo_R(MBillContext _ctx, String _compatibilities) throws SQLException;

    /**
     * 保存BPM节点
     */
    public int saveBPM_D(int iBPMID, String strBPMKEY, String strBPMName, boolean isbChange, byte[] bpmStuBytes, byte[] bpmPicMdbytes, MBillContext _ctx,
            List oUpdateWorkFlows, List oInsertWorkFlows, String _compatibilities);

    /**
     * 更新工作流状态 parameters:workflownid,workflowstate,_ctx
     */
    public abstract void updateWorkflowState_D(int workflowid, int workflowstate, MBillContext _ctx, String _compatibilities);
    
    /**
     * workflowupgrade
     */
    public void workflowUpgrade_D();

    /**
     * 更新组信息 更新名称 重新定义父节点位置
     * 
     * @param pID
     *            新父节点
     * @param name
     *            新名称
     */
    public abstract void updateGroupInfo_D(int groupID, int pID, String name, MBillContext _ctx, String _compatibilities);

    /**
     * 创建新组
     */
    public abstract int saveNewGroupInfo_D(String oTreePath, int iselectId, String remark, MBillContext _ctx, String _compatibilities);

    /**
     * 删除树节点
     */
    public abstract void deletewGroupInfo_D(int groupID, MBillContext _ctx, String _compatibilities);

    /**
     * 变更流程至指定组
     */
    public abstract void changeBPMGroup_D(String strBPMKey, int selectid, MBillContext _ctx, String _compatibilities);

    /**
     * 修改单据工作流的映射关系
     */
    public abstract void updateBillWFMapInfo_D(String strBillKey, String strWorkFlowKey, String strDBKey, MBillContext _ctx, String _compatibilities);

    /**
     * 删除指定的单据工作流映射关系
     */
    public abstract void deleteBillWFMapInfo_D(String strBillKey, MBillContext _ctx, String _compatibilities);

    /**
     * 申请一个未使用的BPMID
     */
    public abstract int applyNewBPMID_D();

    /**
     * 申请一个未使用的BPMTimeOutID
     */
    public abstract int applyNewTimeOutID_D();

}
