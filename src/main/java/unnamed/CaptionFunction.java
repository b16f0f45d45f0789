/*
 * A workflow mid-tier function that ignores its name and arguments and returns the caption of the
 * node now running in the given context. Neither constructor keeps the function it is passed.
 */
package unnamed;

import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

public final class CaptionFunction implements IWorkflowMidFunctionImpl
{

    private CaptionFunction(WorkflowMidFunction function){
    }

    public CaptionFunction(WorkflowMidFunction function, byte marker){
        this(function);
    }

    @Override
    public final Object eval(MWorkflowExecContext midFuncContext,
            String midFuncName, Object[] midFuncPars){
        return midFuncContext.getCurExecNode().getCaption();
    }
}
