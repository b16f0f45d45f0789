/*
 * A sample merger that adds the integer results of completed tasks and prints the elapsed time
 * measured from the tasks' average creation time.
 */
package com.vellelia.myerp.soa.ed;

import com.vellelia.myerp.common.datatype.VarUtil;

import java.util.Iterator;
import java.util.Map;

public class MyMerger implements IMerger {

	@Override
	public Object merge(Job job) throws Throwable {
		System.out.println("合并任务");
		try {
			Map<String, Task> tasks = job.getTasks();
			Iterator<String> keys = tasks.keySet().iterator();

			int total = 0;
			long createTime = 0;

			while (keys.hasNext()) {
				String key = keys.next();
				Task task = tasks.get(key);
				createTime += task.getCreatedTime();

				// Incomplete tasks add nothing to the total but still count toward the average
				// creation time.
				if (task.isCompleted()) {
					total += VarUtil.toInt(task.getResult());
				}
			}

			// For example, creation times of 1000 and 3000 give an average of 2000. With no tasks
			// this divides by zero and throws ArithmeticException.
			long avgTime = createTime / tasks.size();
			System.out.println("最终耗时：" + (System.currentTimeMillis() - avgTime) + "毫秒");
			return total;
		} catch (Throwable e) {
			throw e;
		}
	}

	@Override
	public void setup(Job job) throws Throwable {

	}

	@Override
	public void cleanup(Job job) throws Throwable {

	}

}
