/*
 * Holds one distributed job: a set of Tasks keyed by task ID, free-form attributes in a
 * JobExecContext, a status, timestamps, a result, and the class, method, dispatch and action names
 * that a job manager uses to run it. The execute overloads look up an IJobManager by
 * jobManagerClassName and hand it this job. check reports whether every task is done and marks the
 * job complete when they are. setResult and setCompleted both stamp the completion time.
 */
package com.vellelia.myerp.soa.ed;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.IBillViewer;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 作业
 * 
 */
public class Job implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Records creation time in epoch milliseconds; setCreateTime can overwrite it later.
	 */
	protected Job() {
		this.createdTime = System.currentTimeMillis();
	}

	/**
	 * 作业号
	 */
	private String ID;

	public String getID() {
		return ID;
	}

	public void setID(String jobID) {
		ID = jobID;
	}

	/**
	 * 作业超时-毫秒
	 */
	private long outTime = 30000L;

	/**
	 * Timeout in milliseconds, 30000 (30 seconds) unless set; it is only stored and read here.
	 */
	public long getOutTime() {
		return outTime;
	}

	public void setOutTime(long outTime) {
		this.outTime = outTime;
	}

	/**
	 * 任务集合
	 */
	private Map<String, Task> tasks = new TreeMap<String, Task>();

	/**
	 * Returns the job's own TreeMap, so callers' changes affect this job; iteration runs in
	 * ascending string order of IDs, for example "10" before "2".
	 */
	public Map<String, Task> getTasks() {
		return tasks;
	}

	public Task getTask(String taskID) {
		return this.tasks.get(taskID);
	}

	/**
	 * A task put under an existing ID replaces the earlier one.
	 */
	public void putTask(String taskID, Task task) {
		this.tasks.put(taskID, task);
	}

	/**
	 * Each job gets its own context; setAttribute and getAttribute read and write its map.
	 */
	private JobExecContext jobContext = new JobExecContext();

	public void setAttribute(String name, Object value) {
		jobContext.setAttribute(name, value);
	}

	public Object getAttribute(String name) {
		return jobContext.getAttribute(name);
	}

	private boolean completed = false;

	public boolean isCompleted() {
		return completed;
	}

	/**
	 * The completion time is stamped on every call, even when the argument is false or the job was
	 * already complete.
	 */
	public void setCompleted(boolean completed) {
		this.completed = completed;
		setCompletedTime(System.currentTimeMillis());
	}

	public void setCompletedTime(long completedTime) {
		this.completedTime = completedTime;
	}

	private long completedTime;

	public long getCompletedTime() {
		return completedTime;
	}

	private long createdTime;

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreateTime(long createdTime) {
		this.createdTime = createdTime;
	}

	private long distributedTime;

	public long getDistributedTime() {
		return distributedTime;
	}

	public void setDistributedTime(long distributedTime) {
		this.distributedTime = distributedTime;
	}

	/**
	 * Returns false at the first incomplete task. With no tasks it returns true, and it marks the
	 * job complete. The completion time is stamped only the first time the job turns complete, so
	 * later calls leave it unchanged.
	 */
	public boolean check() {
		Task task;
		Iterator<String> iter = this.tasks.keySet().iterator();
		while (iter.hasNext()) {
			task = this.tasks.get(iter.next());
			if (!task.isCompleted()) {
				return false;
			}
		}

		if (!this.isCompleted()) {
			this.setCompleted(true);
		}
		return true;
	}

	/**
	 * New jobs start as WAITING.
	 */
	private JobStatus status = JobStatus.WAITING;

	public JobStatus getStatus() {
		return status;
	}

	public void setStatus(JobStatus status) {
		this.status = status;
	}

	private Object result = null;

	public Object getResult() {
		return result;
	}

	/**
	 * Storing a result also marks the job complete and stamps the time, even for a null result.
	 */
	public void setResult(Object result) {
		this.result = result;
		this.setCompleted(true);
	}

	/**
	 * JobManager4Search passes jobClassName, jobMethodName and jobDispatchName to createRequest,
	 * and jobManagerClassName selects the manager in execute.
	 */
	private String jobClassName;
	private String jobMethodName;
	private String jobDispatchName;
	private String mapAction;
	private String jobManagerClassName;
	private String splitAction;
	private String mergeAction;

	/**
	 * Jobs are synchronous unless changed; JobManager4Search overrides this from a property.
	 */
	private boolean sync = true;

	public boolean isSync() {
		return sync;
	}

	public void setSync(boolean sync) {
		this.sync = sync;
	}

	public JobExecContext getContext() {
		return jobContext;
	}

	public String getMapAction() {
		return mapAction;
	}

	public void setMapAction(String mapAction) {
		this.mapAction = mapAction;
	}

	public String getMergeAction() {
		return mergeAction;
	}

	public void setMergeAction(String mergeAction) {
		this.mergeAction = mergeAction;
	}

	public String getSplitAction() {
		return splitAction;
	}

	public void setSplitAction(String splitAction) {
		this.splitAction = splitAction;
	}

	public String getJobClassName() {
		return jobClassName;
	}

	public void setJobClassName(String jobClassName) {
		this.jobClassName = jobClassName;
	}

	public String getJobMethodName() {
		return jobMethodName;
	}

	public void setJobMethodName(String jobMethodName) {
		this.jobMethodName = jobMethodName;
	}

	public String getJobDispatchName() {
		return jobDispatchName;
	}

	public void setJobDispatchName(String jobDispatchName) {
		this.jobDispatchName = jobDispatchName;
	}

	public String getProgressBarName() {
		return progressBarName;
	}

	public void setProgressBarName(String progressBarName) {
		this.progressBarName = progressBarName;
	}

	public String getJobManagerClassName() {
		return jobManagerClassName;
	}

	public void setJobManagerClassName(String jobManagerClassName) {
		this.jobManagerClassName = jobManagerClassName;
	}

	private String progressBarName;

	/**
	 * Defaults to 2 and is only stored here.
	 */
	private int taskMaxFailover = 2;

	public int getTaskMaxFailover() {
		return taskMaxFailover;
	}

	public void setTaskMaxFailover(int taskMaxFailover) {
		this.taskMaxFailover = taskMaxFailover;
	}

	private String subject;

	/**
	 * The default subject is computed on first read and then kept, so a later change of the
	 * default DSN does not affect this job.
	 */
	public String getSubject() {
		if (subject == null) {
			subject = JobExecContext.getDefaultSubject();
		}
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Each call looks up the manager again by jobManagerClassName; the three overloads differ only
	 * in passing an Env, a bill viewer, or nothing.
	 */
	public Object execute(Env env) throws Throwable {
		IJobManager mgr = JobManagerFactory.create(jobManagerClassName);
		return mgr.execute(env, this);
	}

	public Object execute(IBillViewer vao) throws Throwable {
		IJobManager mgr = JobManagerFactory.create(jobManagerClassName);
		return mgr.execute(vao, this);
	}

	public Object execute() throws Throwable {
		IJobManager mgr = JobManagerFactory.create(jobManagerClassName);
		return mgr.execute(this);
	}
}
