/*
 * Expression function that opens a work item frame using the context's environment, viewer manager
 * and the raw parameters, and always returns null; the constructor arguments are ignored.
 */
package unnamed;

import com.vellelia.myerp.billui.expdef.IBaseUIFunctionImpl;
import com.vellelia.myerp.billui.expdef.UIExpContext;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.workflow.uiclient.designer.WorkItemAction;
import com.vellelia.myerp.workflow.uiclient.oldui.WorkflowUIFunction;

public final class WorkItemOpenFunction implements IBaseUIFunctionImpl {
   public WorkItemOpenFunction(WorkflowUIFunction function) {
   }

   @Override
   public final Object eval(UIExpContext context, String key, Object[] params) throws Throwable {
	   Env env;
	   WorkItemAction.openWorkItemFrame(env = context.getEnv(), context.getViewerMgr(), params);
	   return null;
   }

   /**
    * Takes an extra byte that is ignored and delegates to the one-argument constructor.
    */
   public WorkItemOpenFunction(WorkflowUIFunction function, byte marker) {
      this(function);
   }
}
