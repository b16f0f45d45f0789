/*
 * Reads and writes node attributes of the context's current workflow instance by node key, and
 * throws a BKError naming the key when no such node exists.
 */
package com.vellelia.myerp.workflow.mid.base;

import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;

import java.text.ParseException;

/**
 * 流程变量帮助类
 */
public class WorkflowVarHelper {
    public static Object getVarValue(MWorkflowExecContext execContext, String nodeKey, String attrKey) throws ParseException{
        abstractExecNode execNode = getExecNodeByKey(execContext, nodeKey);
        // Attribute lookup and parsing are left to the node, which may throw ParseException.
        return execNode.getAttribute(attrKey, execContext);
    }

    public static void setVarValue(MWorkflowExecContext execContext, String nodeKey, String attrKey, Object value)
            throws ParseException{
        abstractExecNode execNode = getExecNodeByKey(execContext, nodeKey);
        execNode.setAttribute(execContext, attrKey, value);
    }

    private static abstractExecNode getExecNodeByKey(MWorkflowExecContext execContext, String nodeKey){
        // The context must already hold a workflow instance; a null instance would throw
        // NullPointerException here.
        abstractExecNode execNode = execContext.getWorkflowInstance().getByKey(nodeKey);
        if(execNode == null){
            throw new BKError(nodeKey + "流程节点不存在!");
        }
        return execNode;
    }
}
