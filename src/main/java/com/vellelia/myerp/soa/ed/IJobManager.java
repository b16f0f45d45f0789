package com.vellelia.myerp.soa.ed;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.IBillViewer;

import java.util.Map;

/**
 * Registers jobs and runs their split, task and merge steps.
 */
public interface IJobManager {
	public Job getJob(String jobID);

	public Job removeJob(String jobID);

	public Map<String, Job> getJobs();

	public Object execute(Job job) throws Throwable;

	public Object execute(IBillViewer vao, Job job) throws Throwable;

	public Object execute(Env env, Job job) throws Throwable;

	public void split(IBillViewer vao, Job job) throws Throwable;

	public void doSplit(IBillViewer vao, Job job) throws Throwable;

	public void doSplit(Env env, Job job) throws Throwable;

	public void doSync(Env env, Job job) throws Throwable;

	public void doSyncRequest(Env env, Job job, Task task) throws Throwable;

	public void doAsync(Env env, Job job) throws Throwable;

	public Object merge(IBillViewer vao, Job job) throws Throwable;

	public Object doMerge(IBillViewer vao, Job job) throws Throwable;

	public Object doMerge(Env env, Job job) throws Throwable;
}
