/*
 * Workflow function that takes its first argument as a key, converts it to a string with
 * VariantConvertor and returns the custom data stored under that key on the current workflow
 * instance.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

public final class WorkflowCustomDataFunction implements IWorkflowMidFunctionImpl {
  /**
   * The function argument is not kept.
   */
  private WorkflowCustomDataFunction(WorkflowMidFunction function) {
  }

  @Override
  public final Object eval(MWorkflowExecContext context, String functionName, Object[] args) {
    // Only args[0] is read, and an empty array throws ArrayIndexOutOfBoundsException.
    String dataKey = VariantConvertor.toString(args[0]);
    return context.getWorkflowInstance().getCustomData(dataKey);
  }

  // Accessible constructor; the marker argument is ignored.
  public WorkflowCustomDataFunction(WorkflowMidFunction function, byte marker) {
    this(function);
  }
}
