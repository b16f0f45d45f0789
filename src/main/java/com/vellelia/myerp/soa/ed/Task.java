/*
 * Describes one unit of work inside a job: its IDs, subject, action, parameter and result,
 * lifecycle timestamps, a failover counter, message fields, an Env and a deprecated attribute map.
 * It is Serializable; JobManager4Search turns it into bytes to send it. Storing a result marks the
 * task complete, and Job.check reads that flag to decide whether the whole job is done.
 */
package com.vellelia.myerp.soa.ed;

import com.vellelia.myerp.common.midproxy.Env;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 任务
 * 
 */
public class Task implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The creation time is stamped here; MyMerger averages these times.
	 */
	public Task() {
		super();
		this.createdTime = System.currentTimeMillis();
	}

	/**
	 * 作业编号
	 */
	private String jobID;

	/**
	 * 任务编号
	 */
	private String taskID;

	/**
	 * 消息主题
	 */
	private String subject;

	/**
	 * 动作
	 */
	private String action;

	/**
	 * 任务是否完成
	 */
	private boolean completed = false;

	/**
	 * 任务完成时间
	 */
	private long completedTime;

	/**
	 * 任务创建时间
	 */
	private long createdTime;

	/**
	 * 任务发布时间
	 */
	private long distributedTime;

	/**
	 * 任务接收时间
	 */
	private long acceptedTime;

	/**
	 * 任务回传时间
	 */
	private long returnedTime;

	/**
	 * 任务容错次数
	 */
	private int failOver = 0;

	/**
	 * 新共享队列表名字
	 */
	private String tablename = "S_MESSAGES";

	/**
	 * 参数
	 */
	protected Object parameter;

	/**
	 * 结果
	 */
	protected Object result;

	/**
	 * cmd, msgID and msgType are only stored here; toString shows msgID.
	 */
	private String cmd;

	private String msgID;

	private String msgType;

	public Object getParameter() {
		return parameter;
	}

	public void setParameter(Object parameter) {
		this.parameter = parameter;
	}

	private Env env;

	/**
	 * Defaults to false and is only stored here.
	 */
	private boolean msgonly = false;

	/**
	 * 属性数组
	 */
	@Deprecated
	protected Map<String, Object> attributes = new HashMap<String, Object>();

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getFailOver() {
		return failOver;
	}

	public void setFailOver(int failOver) {
		this.failOver = failOver;
	}

	/**
	 * Adds one each time, with no upper bound checked in this class.
	 */
	public void addFailOver() {
		this.failOver++;
	}

	public Object getResult() {
		return result;
	}

	/**
	 * Marks the task complete even when the result is null.
	 */
	public void setResult(Object result) {
		this.result = result;
		this.setCompleted();
	}

	public boolean isCompleted() {
		return completed;
	}

	/**
	 * This class offers no way to clear the completed flag, and each call stamps the completion
	 * time again.
	 */
	public void setCompleted() {
		this.completed = true;
		completedTime = System.currentTimeMillis();
	}

	public long getCompletedTime() {
		return completedTime;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public long getDistributedTime() {
		return distributedTime;
	}

	/**
	 * Takes no argument and stamps the current time; a later call overwrites it, as setAccepted
	 * and setReturned do too.
	 */
	public void setDistributedTime() {
		this.distributedTime = System.currentTimeMillis();
	}

	/**
	 * @return 返回 接收时间.
	 */
	public long getAcceptedTime() {
		return acceptedTime;
	}

	/**
	 * 设置 接收时间.
	 */
	public void setAccepted() {
		this.acceptedTime = System.currentTimeMillis();
	}

	/**
	 * @return 返回 返回时间.
	 */
	public long getReturnedTime() {
		return returnedTime;
	}

	/**
	 * 设置 返回时间.
	 */
	public void setReturned() {
		this.returnedTime = System.currentTimeMillis();
	}

	/**
	 * @return 返回 jobID.
	 */
	public String getJobID() {
		return jobID;
	}

	/**
	 * 设置 jobID.
	 * 
	 * @param jobID
	 *            The jobID to set.
	 */
	public void setJobID(String jobID) {
		this.jobID = jobID;
	}

	/**
	 * @return 返回 taskID.
	 */
	public String getTaskID() {
		return taskID;
	}

	/**
	 * 设置 taskID.
	 * 
	 * @param taskID
	 *            The taskID to set.
	 */
	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	@Deprecated
	public Object remove(String k) {
		// remove and removeAttribute act on the same map, and so do put, set and setAttribute, so
		// these methods are interchangeable.
		return this.attributes.remove(k);
	}

	@Deprecated
	public void put(String k, Object v) {
		this.attributes.put(k, v);
	}

	@Deprecated
	public void set(String k, Object v) {
		this.attributes.put(k, v);
	}

	@Deprecated
	public Object get(String k) {
		return this.attributes.get(k);
	}

	@Deprecated
	public boolean containsKey(String k) {
		return this.attributes.containsKey(k);
	}

	@Deprecated
	public Object removeAttribute(String k) {
		return this.attributes.remove(k);
	}

	@Deprecated
	public void setAttribute(String k, Object v) {
		this.attributes.put(k, v);
	}

	@Deprecated
	public Object getAttribute(String k) {
		return this.attributes.get(k);
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public Env getEnv() {
		return env;
	}

	public void setEnv(Env env) {
		this.env = env;
	}

	public boolean isMsgonly() {
		return msgonly;
	}

	public void setMsgonly(boolean msgonly) {
		this.msgonly = msgonly;
	}

	/**
	 * Defaults to "S_MESSAGES".
	 */
	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	@Override
	public String toString() {
		// Leaves out parameter and result, so logging a task does not print its payload.
		return "jobID=" + jobID + ";taskID=" + taskID + ";msgID=" + msgID + ";action=" + action;
	}

}
