/*
 * Returns a custom data value of the timeout that fired. It reads the key from the first argument
 * and scans the current TimeOut node's timeouts for one whose index equals the timeout task's
 * event ID. It then returns that timeout's data for the key, and throws BKError when no index
 * matches.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;
import com.vellelia.myerp.workflow.model.attribute.WFTimeOut;
import com.vellelia.myerp.workflow.model.virtualproperty.TimeOut;

import java.util.Iterator;

public final class TimeOutDataFunction implements IWorkflowMidFunctionImpl
{
   private TimeOutDataFunction(WorkflowMidFunction function)
   {
   }

   public final Object eval(MWorkflowExecContext context, String functionName, Object[] args)
   {
      // args must have at least one element, or this throws ArrayIndexOutOfBoundsException.
      String key = VariantConvertor.toString(args[0]);

      int divId = context.getTimeOutTask().getEventID();

      // The cast assumes the executing node is a TimeOut; any other node type throws
      // ClassCastException.
      TimeOut node = (TimeOut)context.getCurExecNode().getNode();

      WFTimeOut timeOut = null;

      for (Iterator it = node.getTimeOutCollection().iterator(); it.hasNext();)
      {
         timeOut = (WFTimeOut)it.next();
         // The first timeout with a matching index wins, even if later ones share that index.
         if (timeOut.getIndex() == divId)
         {
            return timeOut.getCustomData(key);
         }
      }
      throw new BKError("超时参数错误");
   }

   public TimeOutDataFunction(WorkflowMidFunction function, byte unused)
   {
      this(function);
   }
}
