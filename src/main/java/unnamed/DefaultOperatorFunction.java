/*
 * Workflow mid-function that ignores the function name and arguments it is given and returns the
 * default operator ID of the workflow instance in the execution context.
 */
package unnamed;

import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

public final class DefaultOperatorFunction implements IWorkflowMidFunctionImpl {
   public DefaultOperatorFunction(WorkflowMidFunction function) {
   }

   @Override
   public final Object eval(MWorkflowExecContext context, String xName, Object[] args) {
      WFInstance wfInstance = context.getWorkflowInstance();
      // The value is passed back as an Integer exactly as the instance reports it.
      Integer defaultOperatorID = wfInstance.getDefaultOperatorID();
      return defaultOperatorID;
   }
}
