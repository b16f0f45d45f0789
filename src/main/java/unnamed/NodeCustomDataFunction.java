package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

/**
 * GetNodeCustomData(key): the custom data entry of the node being executed.
 */
public final class NodeCustomDataFunction implements IWorkflowMidFunctionImpl {
  private NodeCustomDataFunction(WorkflowMidFunction function) {
  }

  @Override
  public final Object eval(MWorkflowExecContext context, String functionName, Object[] args) {
    String dataKey = VariantConvertor.toString(args[0]);
    return context.getCurExecNode().getNode().getCustomData(dataKey);
  }

  public NodeCustomDataFunction(WorkflowMidFunction function, byte marker) {
    this(function);
  }
}
