/*
 * Runs one DistributeTask per element of the list in args[0], each on its own pool thread. Every
 * task gets the same two expression strings, task key, environment, barrier and result list. The
 * method waits for all tasks and then returns that shared list. The first failure in list order is
 * passed through BKException.dealEx and thrown.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKException;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import yigo.soa.ui.CloudFormula;

public final class ParallelRunFunction
  implements IUIFunctionImpl
{
  public ParallelRunFunction(CloudFormula formula)
  {
  }

  @Override
  public final Object eval(BillViewer billViewer, String key, Object[] args)
    throws InterruptedException
  {
    ArrayList fields = (ArrayList)args[0];

    ArrayList resultList = new ArrayList();

    String expDeal = VarUtil.toString(args[1]);
    String expMerge = VarUtil.toString(args[2]);

    // Without a fourth argument, a random UUID becomes the task key.
    String taskKey = args.length > 3 ? VarUtil.toString(args[3]) : UUID.randomUUID().toString();

    Env env = billViewer.getEnv();

    int size = fields.size();

    // The pool has exactly as many threads as the barrier has parties, so every task can run at
    // once. An empty list makes the CyclicBarrier constructor throw IllegalArgumentException.
    CyclicBarrier barrier = new CyclicBarrier(size);
    ExecutorService execPool = Executors.newFixedThreadPool(size);

    ArrayList callables = new ArrayList();

    for (Object keyValue : fields) {
      DistributeTask task = new DistributeTask(this, taskKey, keyValue, expDeal, expMerge, resultList, env, barrier, size);
      callables.add(task);
    }

    try {
      // invokeAll returns only after every task has finished or failed. get then rethrows a task's
      // failure as ExecutionException, and its cause is what gets converted.
      for (Object future : execPool.invokeAll(callables)) {
        try {
          ((Future)future).get();
        } catch (ExecutionException e) {
          throw BKException.dealEx(e.getCause());
        }
      }
    } finally {
      // Shutting down in finally releases the pool's threads even when a failure is rethrown.
      execPool.shutdown();
    }

    return resultList;
  }
}
