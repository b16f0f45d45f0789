/*
 * Workflow function whose eval returns true for any name and arguments. It reads the context's
 * workflow instance and current work item without using them. The public constructor ignores its
 * byte and delegates to the private one, which keeps nothing.
 */
package unnamed;

import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

public final class WorkflowTrueFunction implements IWorkflowMidFunctionImpl {
   private WorkflowTrueFunction(WorkflowMidFunction function) {
   }

   @Override
   public final Object eval(MWorkflowExecContext context, String name, Object[] args) {
      context.getWorkflowInstance();
      context.getCurUpdateWorkItem();
      return Boolean.valueOf(true);
   }

   public WorkflowTrueFunction(WorkflowMidFunction function, byte unused) {
      this(function);
   }
}
