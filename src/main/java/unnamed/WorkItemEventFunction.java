/*
 * A workflow function that converts its first argument to text, prints it to standard output and
 * always returns true.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

public final class WorkItemEventFunction implements IWorkflowMidFunctionImpl{
	 private WorkItemEventFunction(WorkflowMidFunction function)
	   {
	   }

	 public final Object eval(MWorkflowExecContext context, String id, Object[] args)
	   {
	     // args must hold at least one element, or indexing fails.
	     String text = VariantConvertor.toString(args[0]);
	     System.out.println("when do work item event,print " + text + "...");
	     return Boolean.valueOf(true);
	   }

	 /**
	  * The tag and the function argument are not used.
	  */
	 public WorkItemEventFunction(WorkflowMidFunction function, byte tag)
	   {
	     this(function);
	   }
}
