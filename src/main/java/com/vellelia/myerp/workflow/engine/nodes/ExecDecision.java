/*
 * Routes a workflow through a decision node. init reads the judge condition, whether it is judged
 * on the node itself, and the fork flag. execute evaluates a node-level condition once and passes
 * the result to each outgoing transition's checkDecision, then counts the transitions whose
 * condition holds. It throws when none pass, or when several pass without fork mode. Otherwise the
 * node leaves, and it locks its route first only in fork mode.
 */
package com.vellelia.myerp.workflow.engine.nodes;

import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.engine.ExecTransition;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.service.WFInstanceException;
import com.vellelia.myerp.workflow.model.enums.ExceptionType;
import com.vellelia.myerp.workflow.model.enums.JudgeConditionType;
import com.vellelia.myerp.workflow.model.node.Decision;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.Swimline;

import lombok.SneakyThrows;

import java.util.Iterator;

public class ExecDecision extends abstractExecNode
{
    /**
     * Set from ON_NODE. When true, the node condition is evaluated once and its value goes to
     * every transition. When false, evalValue stays null.
     */
    private boolean judgeFromLocal = false;
    private String judgeCondition = null;
    /**
     * Allows more than one passing branch, and makes execute set the route lock.
     */
    private boolean forkModel = false;

    @Override
    public void init(WFInstance _instance, Node _node, Swimline _swimline)
    {
        super.init(_instance, _node, _swimline);
        Decision decision = (Decision) _node;
        setJudgeCondition(decision.getJudgeCondition());
        setJudgeFromLocal(decision.getJudgeConditionType().equals(JudgeConditionType.ON_NODE));
        setForkModel(decision.getIsForkModel());
    }

    @Override
    @SneakyThrows
    protected final void execute(MWorkflowExecContext _wfContext)
    {
        // The route lock must be unlocked, or entry fails with the given message. Fork mode then
        // locks it, and this method does not release it.
        checkRouteLockState(_wfContext, false, "节点已锁定，进入失败！");
        if(this.forkModel)
            setRouteLockState(_wfContext, true);
        nodeData.setParentExecID(_wfContext.getParentExecID());
        Object evalValue = null;
        if(judgeFromLocal)
            evalValue = _wfContext.getWorkflowMidExp().evaluate(judgeCondition, "流程计算决策条件");
        int passCount = 0;
        String errorMsg = "";
        if(judgeFromLocal)
            errorMsg = (new StringBuilder()).append(errorMsg).append("分支节点计算结果").append(evalValue).toString();
        // Every transition is checked, even after one has passed, so the diagnostic message covers
        // all branches.
        for(Iterator i = transitions.iterator(); i.hasNext();)
        {
            ExecTransition transition = (ExecTransition)i.next();
            Object transitionEval = transition.checkDecision(judgeFromLocal, evalValue, _wfContext);
            boolean conditionValue = transition.getConditionValue();
            errorMsg = (new StringBuilder()).append(errorMsg).append("分支指向节点").append(transition.targetNode.getCaption()).append(" 迁移上条件结算结果:").append(transitionEval).append(" 结果:").append(conditionValue).append(";").toString();
            if(conditionValue)
                passCount++;
        }

        if(passCount == 0)
            throw new WFInstanceException(ExceptionType.NoRoute, instance, nodeId, (new StringBuilder()).append("节点\"").append(caption).append("\"不存在可用分支").append(errorMsg).toString());
        // With 3 transitions of which 2 pass, a node not in fork mode throws here. With none
        // passing, the NoRoute exception above carries the message built in the loop.
        if(!forkModel && passCount > 1)
            throw new BKError((new StringBuilder()).append("节点\"").append(caption).append("\"多条分支可用，但节点未设置为分支模式").toString());
        doLeave(_wfContext);
    }

    @Override
    public int getType()
    {
        return 2;
    }

    public void setJudgeFromLocal(boolean judgeFromLocal)
    {
        this.judgeFromLocal = judgeFromLocal;
    }

    public void setJudgeCondition(String judgeCondition)
    {
        this.judgeCondition = judgeCondition;
    }

    public void setForkModel(boolean forkModel)
    {
        this.forkModel = forkModel;
    }

    public boolean isForkModel()
    {
        return forkModel;
    }
}
