/*
 * A job manager for search-index jobs, kept as a lazily created singleton that registers itself
 * with JobManagerFactory. It reads the sync mode and the distribute servers from shared
 * properties. Synchronous runs send each task as bytes in a remote request; asynchronous runs
 * publish all tasks in one batch through the cloud provider. Merging returns the first task's
 * result. "queryindex" jobs are not split into tasks.
 */
package com.vellelia.myerp.soa.ed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.soa.ICloudProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class JobManager4Search extends JobManager implements IJobManager {

	private static JobManager4Search INSTANCE = null;

	/**
	 * Double-checked lazy creation; the factory registration happens once, when the instance is
	 * first built.
	 */
	public static JobManager4Search getInstance() {
		if (INSTANCE == null) {
			synchronized (JobManager4Search.class) {
				if (INSTANCE == null) {
					INSTANCE = new JobManager4Search();
					JobManagerFactory.register(JobManager4Search.class.getName(), INSTANCE);
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * 构造函数
	 */
	protected JobManager4Search() {
	}

	public Job createJob(String jobID, boolean sync) {
		// The parent creates the job with null class and method names, and the sync argument is
		// then overridden: the job is synchronous only when server.soa.jobcreateindex.sync
		// converts to true.
		Job job = super.createJob(null, null, jobID, sync, null);
		String server_soa_jobcreateindex_sync = SharedBundle.getProperties("server.soa.jobcreateindex.sync", false);
		if (VarUtil.toBool(server_soa_jobcreateindex_sync)) {
			job.setSync(true);
		} else {
			job.setSync(false);
		}
		return job;
	}

	@Override
	public void register(String jobID, Job job) {
		super.register(jobID, job);
	}

	@Override
	public String getDistributeServer() {
		// The server list is read lazily under the JobManager.class lock; a blank value is read
		// again on the next call.
		if (StringUtil.isBlankOrNull(this.distributeServer)) {
			synchronized (JobManager.class) {
				if (StringUtil.isBlankOrNull(this.distributeServer)) {
					this.distributeServer = SharedBundle.getProperties("server.soa.seservers", false);
				}
			}
		}
		return this.distributeServer;
	}

	@Override
	public void doSyncRequest(Env env, Job job, Task task) throws Throwable {
		// Parameter 0 is the task serialized to bytes and parameter 1 is the job's sync flag. Only
		// when a return value comes back does the task take it as its result and get marked
		// complete; setResult already marks completion, so the second call just stamps the time
		// again.
		Request request = this.createRequest(job.getJobClassName(), job.getJobMethodName(), job.getJobDispatchName(),
				env, false);
		request.addPara(0, ByteUtil.toBytes(task));
		request.addPara(1, job.isSync());
		request.addReturnObject();
		request.request();
		if (request.isReturnValue()) {
			Object returnValue = request.getReturnValue();
			System.out.println("返回的task结果为：" + returnValue);
			task.setResult(returnValue);
			task.setCompleted();
		}
	}

	@Override
	public void doAsync(Env env, Job job) throws Throwable {
		Map<String, Task> tasks = job.getTasks();
		Iterator<String> keys = tasks.keySet().iterator();
		ICloudProvider cp = getProvider();

		ArrayList<Task> taskList = new ArrayList<Task>();
		while (keys.hasNext()) {
			String key = keys.next();
			Task task = tasks.get(key);
			task.setDistributedTime();
			taskList.add(task);
		}

		cp.setMessage4SameSubject(env, "分布式计算批量任务", taskList);
	}

	@Override
	public Object doMerge(Env env, Job job) throws Throwable {
		// 只取第一个任务的结果
		Map<String, Task> tasks = job.getTasks();
		// Because the map is a TreeMap, "first" means the smallest task ID; with no tasks the
		// result is null.
		Iterator<String> keys = tasks.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			Task task = tasks.get(key);
			return task.getResult();

		}
		return null;
	}

	@Override
	public void split(IBillViewer vao, Job job) throws Throwable {
		try {
			// When no viewer is given, the Env comes from getEnv(null).
			if (vao != null) {
				this.doSplit(vao, job);
			} else {
				this.doSplit(this.getEnv(vao), job);
			}
		} catch (Throwable e) {
			throw e;
		}
	}

	@Override
	public void doSplit(Env env, Job job) throws Throwable {
		// A "queryindex" job that has not failed is only stamped and set to RUNNING, with no tasks
		// created; every other job goes to the parent split.
		if ("queryindex".equals(job.getJobMethodName()) && !JobStatus.FAILURE.equals(job.getStatus())) {
			job.setDistributedTime(System.currentTimeMillis());
			job.setStatus(JobStatus.RUNNING);
		} else {
			super.doSplit(env, job);
		}
	}

	@Override
	public void doSplit(IBillViewer vao, Job job) throws Throwable {
		super.doSplit(vao, job);
	}

	protected void changeStatus(Job job, String execResult) {
		// Any value other than exactly "success", including null, sets FAILURE.
		if ("success".equals(execResult)) {
			job.setStatus(JobStatus.SUCCESS);
		} else {
			job.setStatus(JobStatus.FAILURE);
		}
	}
}
