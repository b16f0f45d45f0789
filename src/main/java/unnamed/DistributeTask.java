/*
 * Runs one unit of a parallel job. It describes its element as JSON (job id, a fresh task id, the
 * element, and the deal and merge expressions) and adds that to a results list shared with the
 * other tasks. It then sends the JSON in a remote request and waits on a CyclicBarrier shared with
 * the other tasks. A task therefore finishes only when every party has dispatched, or when another
 * party's failure has broken the barrier. Errors are rethrown through BKException.dealEx.
 */
package unnamed;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.soa.ed.JobManager;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;

final class DistributeTask implements Callable {
   private String jobId;
   private Object element;
   private String expDeal;
   private String expMerge;
   private ArrayList results;
   private Env env;
   private CyclicBarrier barrier;
   private int totalCount;

   DistributeTask(ParallelRunFunction fun, String id, Object ele, String deal, String merge, ArrayList results, Env env, CyclicBarrier barrier, int totalCount) {
      this.jobId = id;
      this.element = ele;
      this.expDeal = deal;
      this.expMerge = merge;
      this.results = results;
      this.env = env;
      this.barrier = barrier;
      // totalCount is only compared with the barrier's arrival count to pick the progress message.
      this.totalCount = totalCount;
   }

   private Boolean dispatch() {
      try {
         JSONObject jsonObj = new JSONObject();
         jsonObj.put("jobID", this.jobId);
         // Each task draws a new random task id, so two tasks holding equal elements still get
         // distinct ids.
         jsonObj.put("taskID", UUID.randomUUID().toString());
         jsonObj.put("element", this.element);
         jsonObj.put("expDeal", this.expDeal);
         jsonObj.put("expMerge", this.expMerge);
         // ArrayList is not thread-safe and every task adds to the same list, so additions lock on
         // it.
         synchronized (this.results) {
            this.results.add(jsonObj);
         }
         // The JSON is recorded before the request is made, so a failed request still leaves its
         // entry in results.
         Request request = JobManager.getInstance().createRequest("cloud", "CloudExp", "yigo.soa.dis.DistributeSOADispatch", this.env, false);
         request.addPara(0, this.expDeal);
         request.addPara(1, jsonObj.toString());
         request.addReturnObject();
         request.request();
         // The waiting count is a snapshot read before await and used only for logging. With
         // totalCount 4 and 3 parties already waiting, this task reports 4 and prints the
         // all-arrived message.
         int numWait = this.barrier.getNumberWaiting();
         System.out.print(Thread.currentThread().getName() + "现在共有" + (numWait + 1) + "个任务分发完成");
         if(numWait + 1 == this.totalCount) {
            System.out.println("，全部到齐，继续运算");
         } else {
            System.out.println("，正在等待");
         }

         // Returns only after every party has reached the barrier. A task that throws before this
         // point breaks the barrier in the catch below, so the others do not wait for it.
         this.barrier.await();
         return Boolean.valueOf(true);
      } catch (Throwable e) {
         try {
            // A zero timeout does not block, and any exception it throws is ignored, so the
            // original error is the one rethrown.
            this.barrier.await(0L, TimeUnit.MILLISECONDS);
         } catch (Exception ignored) {
         }
         throw BKException.dealEx(e);
      }
   }

   /**
    * Returns Boolean.TRUE after the barrier trips; any failure surfaces as the exception from
    * BKException.dealEx.
    */
   public final Object call() {
      return this.dispatch();
   }
}
