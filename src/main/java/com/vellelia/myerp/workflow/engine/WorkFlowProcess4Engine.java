/*
 * Changes a decoded WorkFlow in place before the engine uses it. doProcess first counts incoming
 * transitions per target node across all nodes. It then uses those counts to fill join nodes whose
 * count is -1, and adds a deny outgoing transition to each decision or audit node that has no such
 * transition and has a deny route configured. Default judge expressions come from the bill's
 * workflow setting.
 */
package com.vellelia.myerp.workflow.engine;

import com.vellelia.myerp.billmeta.BillMetaWorkflowSetting;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.enums.JudgeConditionType;
import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.node.DecisionTask;
import com.vellelia.myerp.workflow.model.node.Join;
import com.vellelia.myerp.workflow.model.node.Node;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 此类为流程模型的预处理,在模型解码后执行,比如计算汇签点的分支数、加入不通过的出线等
 * 
 */
public class WorkFlowProcess4Engine {

    /**
     * Supplies the default judge expressions used when a decision or audit node has none of its
     * own.
     */
    private BillMetaWorkflowSetting billSetting = null;

    //流程定义
    private WorkFlow workFlow = null;

    public WorkFlowProcess4Engine(BillMetaWorkflowSetting _billSetting,WorkFlow _workFlow) {
        this.billSetting = _billSetting;
        this.workFlow=_workFlow;
    }

    /**
     * 执行预处理
     */
    public void doProcess() {
        

        // Maps each target node key to its number of incoming transitions; for example, A→J and
        // B→J give J the value 2.
        HashMap transitions = new HashMap(); //<String, int>;

        // 计算(意向)汇签点的计数值

        // 循环所有的流程节点
        for (Iterator nodeIterator = this.workFlow.getNodes().iterator(); nodeIterator.hasNext();) {
            Node node = (Node) nodeIterator.next();
            for (Iterator transitionIterator = node.getTransitionCollection().iterator(); transitionIterator.hasNext();) {
                Transition transition = (Transition) transitionIterator.next();
                // Two transitions from the same source to the same target count twice.
                String k = transition.getTrgNode();
                if (transitions.containsKey(k)) {
                    transitions.put(k, ((Integer) transitions.get(k)).intValue() + 1);
                } else {
                    transitions.put(k, 1);
                }
            }
        }

        // The workflow-level deny route is used as the fallback when a node has none.
        String auditDenyRouteNode = this.workFlow.getAuditDenyRouteNode();

        // 处理两个信息
        // ——汇签点需要多少分支进来
        // ——判断节点(包括审核节点)没有不通过的出线时,需要加上
        for (Iterator nodeIterator = this.workFlow.getNodes().iterator(); nodeIterator.hasNext();) {
            Node node = (Node) nodeIterator.next();
            // 处理会签节点
            if (node.getNodeType() == NodeType.Join) {
                Join join = (Join) node;
                // 为-1的话
                if (join.getJoinCount().intValue() == -1) {
                    // A join with no incoming transition has no entry in the map, so setJoinCount
                    // then receives null.
                    join.setJoinCount((Integer) transitions.get(node.getKey()));
                }
            }

            // Nodes whose judge type is ON_TRANSITION are skipped. Audit nodes are cast to
            // DecisionTask as well, so they must be instances of it.
            if ((node.getNodeType() == NodeType.DecisionTask || node.getNodeType() == NodeType.Audit)
                    && ((DecisionTask) node).getJudgeConditionType() != JudgeConditionType.ON_TRANSITION) {
                DecisionTask decisionTask = (DecisionTask) node; // 判断结点上设置的不通过跳转节点优先于流程上的设置
                String tmpDenyRouteNode = decisionTask.getAuditDenyRouteNode();
                String tmpState = decisionTask.getState();
                boolean tmpOptTrigger = decisionTask.isOptTrigger();
                String tmpOptKey = decisionTask.getOptKey();
                // If the node has no deny route, all four values (route, state, trigger flag and
                // opt key) are taken from the workflow, even those the node does set.
                if (tmpDenyRouteNode == null || tmpDenyRouteNode.isEmpty()) {
                    tmpDenyRouteNode = auditDenyRouteNode;
                    tmpState = this.workFlow.getState();
                    tmpOptTrigger = this.workFlow.isOptTrigger();
                    tmpOptKey = this.workFlow.getOptKey();
                }

                // With no deny route at node or workflow level, the node is left unchanged.
                if (tmpDenyRouteNode == null || tmpDenyRouteNode.isEmpty())
                    continue;

                // 取判断结点的判断表达式
                String judge = decisionTask.getJudgeCondition();
                // 没有设置时使用单据配置的默认判断表达式
                if (judge == null || judge.isEmpty()) {
                    if (decisionTask.getNodeType() == NodeType.Audit) {
                        judge = billSetting.getDefaultAuditJudge();
                    } else {
                        judge = billSetting.getDefaultDecisionTaskJudge();
                    }
                }

                // 取出判断结果的类型: 0 真假, 1 业务结果, -1 未知
                int defaultAuditJudge = -1;
                // The judge expression is classified by a case-insensitive substring match,
                // checking checkjudgeresult first: "CheckJudgeResult()" gives 0,
                // "getJudgeResult()" gives 1, and anything else stays -1.
                if (!judge.isEmpty()) {
                    if (judge.toLowerCase().indexOf("checkjudgeresult") >= 0) {
                        defaultAuditJudge = 0;
                    } else if (judge.toLowerCase().indexOf("getjudgeresult") >= 0) {
                        defaultAuditJudge = 1;
                    }
                }

                int deyTransConditionType = defaultAuditJudge;

                // 初始化判断结点的不通过出线标志为false

                boolean denyTransConditionFinded = false;

                // 循环出线,找到设置为不通过的出线
                for (Iterator transitionIterator = node.getTransitionCollection().iterator(); transitionIterator.hasNext();) {
                    Transition transition = (Transition) transitionIterator.next();
                    // Under type -1 no condition matches, so the flag stays false and a transition
                    // is added if the target node exists.
                    if (deyTransConditionType == 0) {
                        if ("false".equalsIgnoreCase(transition.getCondition())) {
                            // 字段真假的条件
                            denyTransConditionFinded = true;
                            break;
                        }
                    } else if (deyTransConditionType == 1) {
                        // 业务结果的条件
                        if ("0".equalsIgnoreCase(transition.getCondition())) {
                            denyTransConditionFinded = true;
                            break;
                        }
                    }
                }

                if (!denyTransConditionFinded) {

                    Node denyNode = this.workFlow.getNodeByKey(tmpDenyRouteNode);
                    if (denyNode != null) {
                        // 加上不通过的出线
                        Transition newTrans = new Transition();

                        newTrans.setTrgNode(tmpDenyRouteNode);
                        // Type 0 gets the condition "false"; types 1 and -1 both get "0".
                        newTrans.setCondition((deyTransConditionType == 0) ? "false" : "0");
                        newTrans.setState(tmpState);
                        newTrans.setOptTrigger(tmpOptTrigger);
                        newTrans.setOptKey(tmpOptKey);
                        // The new transition is appended after the incoming counts were computed,
                        // so it does not change any join count.
                        node.getTransitionCollection().add(newTrans);

                    }

                }
            }

        }

    }

}
