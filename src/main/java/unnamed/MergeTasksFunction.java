/*
 * A UI function that sums the results of the finished tasks in the job tied to the calling viewer
 * and reports how long ago, on average, those tasks were created. It writes the total and the
 * elapsed time into two viewer fields and also returns the total.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.soa.ed.Job;
import com.vellelia.myerp.soa.ed.JobManager;
import com.vellelia.myerp.soa.ed.Task;

import java.util.Iterator;
import java.util.Map;

import yigo.soa.ui.CloudFormula;

public final class MergeTasksFunction implements IUIFunctionImpl {
    public MergeTasksFunction(CloudFormula formula) {
    }

    @Override
    public final Object eval(final BillViewer viewer, final String name, final Object[] args) {
        try {
            System.out.println("合并任务");
            // The job id is the viewer's client id and view id joined by an underscore.
            String jobId = viewer.getClientID() + "_" + viewer.getViewID();
            Job job;
            Map tasks;
            Iterator iterator = (tasks = (job = JobManager.getInstance().getJob(jobId)).getTasks()).keySet().iterator();
            int total = 0;

            long createdTime;
            Task task;
            for(createdTime = 0L; iterator.hasNext(); createdTime += task.getCreatedTime()) {
                task = (Task)tasks.get(iterator.next());
                if (task.isCompleted()) {
                    total += VarUtil.toInt(task.getResult());
                }
            }

            // The mean covers all tasks, finished or not: tasks created at 1000 and 3000 give
            // 2000, so at 5000 the text is 3000毫秒. With no tasks this divides by zero, and the
            // catch rethrows that.
            createdTime /= (long)tasks.size();
            viewer.setValue("yunjieguo", total);
            viewer.setValue("zhixingshijian_1", "" + (System.currentTimeMillis() - createdTime) + "毫秒");
            return total;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // 不包装地重新抛出受检异常
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
