/*
 * Restarts an instance that is processing or closed, steered by a positional argument array. An
 * optional condition expression may veto the restart and an optional expression runs before it. Up
 * to three further entries fill the start arguments, which are set on the context before
 * instance.reStart.
 */
package com.vellelia.myerp.workflow.engine.action;

import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.InstanceState;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.context.WFInstanceStartArgs;

/**
 * 重启流程命令
 * 
 * 
 */
public class ReStartInstance extends InstanceCmd {

    private Object[] args = null;

    public ReStartInstance(int instanceID, Object[] args) {
        super(instanceID);
        this.args = args;
    }

    @Override
    public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext execContext) throws Throwable {
        Object object = null;
        // args[0] is not read here; the condition sits at index 1. A Boolean false stops the
        // restart with an error, and a non-empty String result becomes the error message. Any
        // other result lets the restart go on.
        if (args.length > 1) {
            String restartCon = (String) args[1];// 外部的引用
            object = execContext.getMidBillContext().getMidExp()
                    .evaluate(restartCon, "\u662f\u5426\u91cd\u542f\u6d41\u7a0b\u7684\u6761\u4ef6");
            if (object instanceof Boolean) {
                if (!(Boolean) object) {
                    throw new BKError("\u9519\u8bef\u7684\u6761\u4ef6\u8bbe\u7f6e");
                }
            } else if (object instanceof String) {
                if (((String) object).length() > 0) {
                    throw new BKError((String) object);
                }
            }
        }
        // This expression is evaluated only for its effects; its result is not read afterwards.
        if (args.length > 2) {
            String reStartExp = (String) args[2];// 外部的引用
            object = execContext.getMidBillContext().getMidExp()
                    .evaluate(reStartExp, "\u6267\u884c\u91cd\u542f\u6d41\u7a0b\u524d\u7684\u64cd\u4f5c");
        }
        WFInstanceStartArgs startArgs = new WFInstanceStartArgs();
        // Each later entry is set only when present. With four entries, only startInstance is set,
        // and resultInfo and userInfo keep their defaults. A cast fails if an entry has another
        // type.
        if (args.length > 3) {
            startArgs.startInstance = (Boolean) args[3];
        }
        if (args.length > 4) {
            startArgs.resultInfo = (String) args[4];
        }
        if (args.length > 5) {
            startArgs.userInfo = (String) args[5];
        }
        execContext.setReStartArgs(startArgs);
        instance.reStart(execContext);
        return null;
    }

    @Override
    public boolean checkState(int instanceState) {
        if ((instanceState == InstanceState.PROCESSING) || (instanceState == InstanceState.CLOSED)) {// 运行中或运行结束
            return true;
        } else {
            return false;
        }
    }

}
