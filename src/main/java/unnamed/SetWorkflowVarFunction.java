/*
 * Workflow function that sets a workflow variable through WorkflowVarHelper, taking the variable
 * key, node key and value from vars[0] to vars[2], and always returns true.
 */
package unnamed;

import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.base.WorkflowVarHelper;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

import java.text.ParseException;

public final class SetWorkflowVarFunction implements IWorkflowMidFunctionImpl {
   public SetWorkflowVarFunction(WorkflowMidFunction parent) {
   }

   public final Object eval(MWorkflowExecContext execContext, String sqlKey, Object[] vars) throws ParseException {
      String varKey = (String)vars[0];
      String nodeKey;
      // A null or empty node key falls back to the node now executing; fewer than three arguments
      // make the indexing fail.
      if((nodeKey = (String)vars[1]) == null || nodeKey.isEmpty()) {
         nodeKey = execContext.getCurNodeKey();
      }

      WorkflowVarHelper.setVarValue(execContext, nodeKey, varKey, vars[2]);
      return Boolean.valueOf(true);
   }
}
