/*
 * Runs split/map/merge jobs. A job is registered in a static in-memory pool under its ID, its
 * split action turns the job context into tasks, and each task carries the map action. Tasks are
 * sent in one of two ways: synchronously, one thread per task, as requests to a configured
 * distribute server, or asynchronously as one batch message through a cloud provider. A merge
 * action then combines the results. For async jobs the client polls getWaitJobJSON, which reads
 * finished tasks from the provider cache, re-sends unfinished ones, merges when all are done and
 * answers with status JSON or page JavaScript. Finished jobs can be saved to, reloaded from or
 * rebuilt from the scm_cloudjobhead table.
 */
package com.vellelia.myerp.soa.ed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImpl;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillDoc;
import com.vellelia.myerp.soa.CloudLadder;
import com.vellelia.myerp.soa.ICloudProvider;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sf.json.JSONObject;

/**
 * Subclasses can change polling and dispatch behaviour by overriding the protected hooks
 * changeStatus, genResultJson, failOver and getProvider.
 */
public class JobManager implements IJobManager {
	/**
	 * One map shared by every instance and thread. A job stays here from register until removeJob,
	 * which is what lets getWaitJobJSON find async jobs between polls.
	 */
	protected static Map<String, Job> POOL = new ConcurrentHashMap<>();

	private static JobManager INSTANCE = null;
	/**
	 * Highest failover count seen on any cached task, across all jobs, because the field is
	 * static. readJob writes it to the taskFailOver column.
	 */
	private static int taskFailover = 0;
	/**
	 * Uses double-checked locking on the class. Only the call that creates the instance also
	 * registers it with JobManagerFactory under this class name.
	 */
	public static JobManager getInstance() {
		if (INSTANCE == null) {
			synchronized (JobManager.class) {
				if (INSTANCE == null) {
					INSTANCE = new JobManager();
					JobManagerFactory.register(JobManager.class.getName(), INSTANCE);
				}
			}
		}
		return INSTANCE;
	}
	
	/**
	 * Protected so subclasses can exist while other callers go through getInstance.
	 */
	protected JobManager() {
	}
	
	/**
	 * Data source used by doSaveJob and doLoadJob for the job tables, read from
	 * server.soa.jobmgrdsn with "JOBMANAGER" as the default.
	 */
	public final static String getJobMgrDSN() {
		return SharedBundle.getProperties("server.soa.jobmgrdsn", "JOBMANAGER");
	}
	
	/**
	 * The database type comes from server.soa.jobmgrdbtype, defaulting to the text "3", and is
	 * converted to int.
	 */
	public final static int getJobMgrDBType() {
		return VarUtil.toInt(SharedBundle.getProperties("server.soa.jobmgrdbtype", "3"));
	}
	
	/**
	 * Defaults to false, so finished jobs are persisted only when server.soa.jobmgrsavejob is set.
	 */
	public final static boolean isSaveJob() {
		return VarUtil.toBoolean(SharedBundle.getProperties("server.soa.jobmgrsavejob", false));
	}
	
	/**
	 * Called on each client poll. When a UI is given and jobID is blank, the ID is rebuilt as
	 * clientID + "_" + viewID. The job must still be in POOL under that ID.
	 */
	public JSONObject getWaitJobJSON(String jobID, IBillViewer ui) throws Throwable {
		Env env = getEnv(ui);
		if (ui != null && StringUtil.isBlankOrNull(jobID)) {
			jobID = ui.getClientID() + "_" + ui.getViewID();
		}
		Job job = getJob(jobID);
		Map<String, Task> tasks = job.getTasks();
		Iterator<String> keys = tasks.keySet().iterator();
		// Status snapshot taken before the cache scan. The redistribution, failOver and merge
		// decisions below use this snapshot, not any status the scan sets.
		JobStatus status = job.getStatus();
		
		ICloudProvider cp = getProvider();
		// 上次处理未完成的任务
		ArrayList<String> notCompTaskIDs = new ArrayList<>();
			
		DebugUtil.debug("模拟客户端轮询,找结果...");
		
		// Collects the IDs of tasks not yet complete locally. Completed tasks skip the cache
		// lookup.
		while (keys.hasNext()) {
			// 已完成不用再从缓冲里取
			Task task = tasks.get(keys.next());
			if (task.isCompleted()) {
				continue;
			}
			String taskID = task.getTaskID();
			notCompTaskIDs.add(taskID);
		}
		
		int length = notCompTaskIDs.size();
		int completed = 0;
		ArrayList<Task> failedTasks = new ArrayList<>();
			
		// Each pending task is looked up in the provider cache by task ID as serialized bytes.
		// When no task comes back, it is neither counted as completed nor re-sent.
		for(int i = 0; i < length ; i++) {
			// getCache 次数取决于 notCompTaskIDs 个数
			Task cachedTask = (Task) ByteUtil.toObject((byte[]) cp.getCache(notCompTaskIDs.get(i)));
			if (cachedTask != null) {
				// Keeps the largest failover count seen so it can be saved with the job.
				taskFailover = taskFailover < cachedTask.getFailOver() ? cachedTask.getFailOver() : taskFailover;
				// 任务自动获取结果出错重试多次
				if(cachedTask.getFailOver() >= job.getTaskMaxFailover()) {
					job.setStatus(JobStatus.FAILURE);
					job.setCompleted(true);
					break;
				}
				
				// A completed cached task replaces the local copy, so merge sees its result.
				// Incomplete ones are gathered for redistribution.
				if (cachedTask.isCompleted()) {
					String taskID = notCompTaskIDs.get(i);
					tasks.put(taskID, cachedTask);
					completed++;
				} else {
					failedTasks.add(cachedTask);
				}
			}
		}
				
		// 如果有未完成的任务，需要重新把任务分发出去
		if (failedTasks.size() != 0 && status == JobStatus.RUNNING) {
			// 通知前需要更新失败任务的分发时间
			for(Task failedTask : failedTasks) {
				failedTask.setDistributedTime();
			}
			
			// Incomplete tasks are re-sent as one batch, with fresh distribution times, only if
			// the job was RUNNING when the poll began. A job already FAILURE at that point instead
			// has every task re-sent through failOver.
			cp.setMessage4SameSubject(env, "分布式计算批量任务", failedTasks);
		} else if (status == JobStatus.FAILURE) {
			failOver(env, tasks, cp);
		}
		
		// Elapsed milliseconds since creation are compared with outTime. For example, a job
		// created 10,000 ms ago with outTime 5,000 becomes TIMEOUT.
		if (System.currentTimeMillis() - job.getCreatedTime() > job.getOutTime()) {
			job.setStatus(JobStatus.TIMEOUT);
		}
		int tasksSize = tasks.size();
		// Success counts tasks already complete before this poll plus those completed now. For
		// example, 10 tasks with 4 pending and 3 coming back complete gives 10 - 4 + 3 = 9 and a
		// rate of 0.9.
		int success = tasksSize - length + completed;
		double rate = (double)success/tasksSize;
		
		Object result = null;
		// Merging happens only when every task has succeeded and the snapshot was RUNNING.
		// changeStatus then decides the final status.
		if(success == tasksSize && status == JobStatus.RUNNING){
			result = merge(ui, job);
			changeStatus(job, result);
		}		
		// 修改 job 结束状态
		if (job.getStatus() == JobStatus.SUCCESS
				|| job.getStatus() == JobStatus.FAILURE
				|| job.getStatus() == JobStatus.TIMEOUT) {
			// A terminal status marks the job completed, optionally saves it, and drops it from
			// POOL, so later polls for this ID no longer find it.
			job.setCompleted(true);
			if (isSaveJob()) {
				doSaveJob(job, env);
			}
			// 处理完Job后，需要从缓存中移除
			removeJob(job.getID());
		}
		// Re-read so the reply reflects TIMEOUT, SUCCESS or FAILURE set during this call rather
		// than the snapshot.
		status = job.getStatus();
		JSONObject json = genResultJson(ui, job, status, success, rate, result);
		return json;
	}
	
	/**
	 * Hook for the status after a successful merge. Here the result is ignored and the status is
	 * always SUCCESS.
	 */
	protected void changeStatus(Job job, Object result) {
		job.setStatus(JobStatus.SUCCESS);
	}
	
	/**
	 * Builds a one-row rowset from the cloudJob meta table and attaches it as rowset 1 of a bill
	 * document. It then saves the document through a separate environment on the job-manager DSN,
	 * which carries the caller's corp, operator, role and session.
	 */
	public void doSaveJob(Job job, Env env) throws Throwable {
		BillMetaLinkedTable metaTable = BillUIHelp.getMetaTable("cloudJob");
		BKRowSet rst = readJob(metaTable, job, env);
		BillDocument doc = new BillDocument(env, metaTable);
		doc.setRst(1, rst);
		
		Env jobEnv = EnvUtil.createEnv(getJobMgrDSN(), getJobMgrDBType());
		jobEnv.setCorpID(env.getCorpID());
		jobEnv.setOperatorID(env.getOperatorID());
		jobEnv.setRoleID(env.getRoleID());
		jobEnv.setSessionID(env.getSessionID());
		// The caller's thread context is remembered so the finally block can restore it after the
		// temporary MBillContext is installed.
		IContext initCtx = ContextUtil.get();
		IContext ctx = null;
		try {
			
			ctx = new MBillContext(jobEnv);
			ContextUtil.set(ctx);
			// A fresh bill ID is drawn from the CLOUDJOB_BILLID auto-number before saving.
			int billID = SysAutoNumber.requestID(ctx, "CLOUDJOB_BILLID", 1);
			doc.setBillID(billID);
			MBillDoc.saveObject((MBillContext) ctx, doc);
			
			// Reached only when saveObject returns normally, so a failed save never marks the
			// context complete.
			ctx.setComplete();
		} catch (Throwable e) {
			throw e;
		} finally {
			CloseUtil.close(ctx);
			// Clears and then reinstates the caller's context, so code after the save runs under
			// its original context.
			ContextUtil.set(null);
			ContextUtil.set(initCtx);
		}
	}
	
	/**
	 * Reads every scm_cloudjobhead row from the job-manager database and rebuilds each one as a
	 * Job. The jobs are returned but not registered in POOL.
	 */
	public List<Job> doLoadJob(Env env) throws Throwable {
		List<Job> jobList = new ArrayList<>();
		
		Env jobEnv = EnvUtil.createEnv(getJobMgrDSN(), getJobMgrDBType());
		jobEnv.setCorpID(env.getCorpID());
		jobEnv.setOperatorID(env.getOperatorID());
		jobEnv.setRoleID(env.getRoleID());
		jobEnv.setSessionID(env.getSessionID());
		IContext initCtx = ContextUtil.get();
		IContext ctx = null;
		try {
			
			ctx = new MBillContext(jobEnv);
			// 查询 scm_cloudjobhead 全部行
			BKRowSet bkRowSet = ctx.getDBM().getPrepareResultSet("select * from scm_cloudjobhead", null);
				
			while (bkRowSet.bkNext()) {
				// STATUS is read here as an integer and mapped 0 to RUNNING through 4 to TIMEOUT.
				// Any other value leaves the status createJob gave the job.
				int STATUS = bkRowSet.bkGetInt("STATUS");
				Job job = createJob(bkRowSet.bkGetString("splitaction"),
							bkRowSet.bkGetString("mapaction"),
							bkRowSet.bkGetString("mergeaction"),
							bkRowSet.bkGetString("JOBID"));
				if(0 != bkRowSet.bkGetInt("COMPLETE"))
					job.setCompleted(true);
				else
					job.setCompleted(false);
				
				if(STATUS == 0)
					job.setStatus(JobStatus.RUNNING);
				else if(STATUS == 1)
					job.setStatus(JobStatus.SUCCESS);
				else if(STATUS == 2)
					job.setStatus(JobStatus.FAILURE);
				else if(STATUS == 3)
					job.setStatus(JobStatus.WAITING);
				else if(STATUS == 4)
					job.setStatus(JobStatus.TIMEOUT);
					
				// Timestamps become epoch milliseconds. outTime is stored as text and parsed with
				// Long.parseLong, so a non-numeric value throws and is wrapped by the catch below.
				job.setCreateTime(bkRowSet.bkGetTimestamp("createdTime").getTime());
				job.setDistributedTime(bkRowSet.bkGetTimestamp("distributedTime").getTime());
				job.setCompletedTime(bkRowSet.bkGetTimestamp("completedTime").getTime());
				job.setOutTime(Long.parseLong(bkRowSet.bkGetString("outTime")));
				job.setJobClassName(bkRowSet.bkGetString("jobClassName"));
				job.setJobMethodName(bkRowSet.bkGetString("jobMethodName"));
				job.setJobDispatchName(bkRowSet.bkGetString("jobDispatchName"));
				job.setJobManagerClassName(bkRowSet.bkGetString("jobManagerClassName"));
				
				if(0 != bkRowSet.bkGetInt("sync"))
					job.setSync(true);
				else
					job.setSync(false);
				
				job.setProgressBarName(bkRowSet.bkGetString("progressBarName"));
				job.setTaskMaxFailover(bkRowSet.bkGetInt("taskMaxFailover"));
				
				JSONObject json = new JSONObject();
				// The JobContext column holds the JSON object written by readJobContext. Each of
				// its keys is copied back as a job attribute.
				json = JSONObject.fromObject(bkRowSet.bkGetString("JobContext"));
				Iterator<String> ite = json.keys();
				while(ite.hasNext()){
					String key = ite.next();
					Object value = json.get(key);
					job.setAttribute(key, value);
				}		
				
				jobList.add(job);
			}			
		} catch (Throwable e) {
			// Any failure, including parse errors, is converted through BKException.dealBKEx. The
			// finally block still closes the context and restores the caller's one.
			throw BKException.dealBKEx(e);
		} finally {
			CloseUtil.close(ctx);
			ContextUtil.set(initCtx);
		}
		return jobList;
	}
	
	/**
	 * Fills the single inserted row from the job's fields. billdate is the current time, booleans
	 * are stored as 1 or 0, status as its enum name and outTime as decimal text.
	 */
	private BKRowSet readJob(BillMetaLinkedTable metaTable, Job job, Env env) throws Throwable, SQLException {
		BKRowSet rst = metaTable.MetaFields.generateADORst(1);
		
		rst.bkInsertRow();
		rst.bkUpdateTimestamp("billdate", new Timestamp(System.currentTimeMillis()));
		rst.bkUpdateInt("CorpID", env.getCorpID());
		rst.bkUpdateString("jobID", job.getID());
		rst.bkUpdateInt("COMPLETE", job.isCompleted() ? 1 : 0);
		rst.bkUpdateString("STATUS", job.getStatus().toString());
		rst.bkUpdateTimestamp("createdTime", new Timestamp(job.getCreatedTime()));
		rst.bkUpdateTimestamp("distributedTime", new Timestamp(job.getDistributedTime()));
		rst.bkUpdateTimestamp("completedTime", new Timestamp(job.getCompletedTime()));
		rst.bkUpdateString("outTime", Long.valueOf(job.getOutTime()).toString());
		rst.bkUpdateString("jobClassName", job.getJobClassName());
		rst.bkUpdateString("jobMethodName", job.getJobMethodName());
		rst.bkUpdateString("jobDispatchName", job.getJobDispatchName());
		rst.bkUpdateString("splitAction", job.getSplitAction());
		rst.bkUpdateString("mapAction", job.getMapAction());
		rst.bkUpdateString("mergeaction", job.getMergeAction());
		rst.bkUpdateString("jobManagerClassName", job.getJobManagerClassName());
		rst.bkUpdateInt("sync", job.isSync() ? 1 : 0);
		rst.bkUpdateString("progressBarName", job.getProgressBarName());
		// Stores the static maximum gathered by getWaitJobJSON, not a count specific to this job.
		rst.bkUpdateInt("taskFailOver", taskFailover);
		rst.bkUpdateInt("taskMaxFailover", job.getTaskMaxFailover());
		
		rst.bkUpdateString("JobContext", readJobContext(job));
		
		return rst;
	}
	
	/**
	 * Walks the context's attribute names and stores job.getAttribute(key) for each one in a JSON
	 * object. The resulting string is what doLoadJob parses back.
	 */
	private String readJobContext(Job job) throws Throwable{
		JSONObject json = new JSONObject();
		JobExecContext context = job.getContext();
		Iterator<String> ite = context.getAttributeNamesIterator();
		while(ite.hasNext()){
			String key = ite.next();
			Object value = job.getAttribute(key);
			json.put(key, value);
		}
		return json.toString();
	}
	
	// 生成返回结果
	protected JSONObject genResultJson(IBillViewer ui, Job job, JobStatus status, int success, double rate, Object result) {
		JSONObject json = new JSONObject();
		if (ui == null) {
			if (status.get() == JobStatus.TIMEOUT.get()) {
				json.put("status", "处理超时,请重试.");
				json.put("result", result);
			} else if (status.get() == JobStatus.RUNNING.get()) {
				json.put("status", "正在处理中.");
				json.put("result", result);
			} else if (status.get() == JobStatus.SUCCESS.get()) {
				json.put("status", "处理成功.");
				json.put("result", result);
			}else if(status.get() == JobStatus.FAILURE.get()) {
				json.put("status", "处理错误,请重试.");
				json.put("result", result);
			}
		} else {
			if (status.get() == JobStatus.TIMEOUT.get()) {
				json.put("cmd", "javascript");
				json.put("content", "alert('处理超时，请重试。');MAP_Util.showElement('loading-mask', false, 0);MAP_Util.showElement('loading', false, 100); ");	
			} else if (status.get() == JobStatus.RUNNING.get()) {
				json.put("cmd", "javascript");
				json.put("content", "MAP_UIOptCenter.waitJob(" + success
							+ ", 100, 2000, '" + ui.getViewID() + "', '"
							+ job.getID() + "','" + job.getProgressBarName()
							+ "','" + rate + "' );");
			} else if (status.get() == JobStatus.SUCCESS.get()) {
				json.put("cmd", "javascript");
				json.put("content", "MAP_UIOptCenter.waitJob(" + success
							+ ", 100, 2000, '" + ui.getViewID() + "', '"
							+ job.getID() + "','" + job.getProgressBarName()
							+ "','" + 1 + "' ); "
							+"MAP_Util.showElement('loading-mask', false, 0);MAP_Util.showElement('loading', false, 100); ");			
				// In the UI branch, only SUCCESS carries the merged result.
				json.put("result", result);
			}else if(status.get() == JobStatus.FAILURE.get()) {
				json.put("cmd", "javascript");
				json.put("content", "MAP_UIOptCenter.waitJob(" + success
					+ ", 100, 2000, '" + ui.getViewID() + "', '"
					+ job.getID() + "','" + job.getProgressBarName()
					+ "','" + -1 + "' );"+"alert('处理失败。');"+
					 "MAP_Util.showElement('loading-mask', false, 0);MAP_Util.showElement('loading', false, 100); ");
			}
		}
		return json;
	}	
	
	/**
	 * Re-sends all tasks, finished or not, with "_fail" appended to each subject in place.
	 * Repeated calls keep appending, e.g. "s" becomes "s_fail" and then "s_fail_fail".
	 */
	protected void failOver(Env env, Map<String, Task> tasks, ICloudProvider cp) throws Throwable{
		// 目前简单处理为重做
		ArrayList<Task> allTask = new ArrayList<>();
		Iterator<String> iterator = tasks.keySet().iterator();
		while(iterator.hasNext()){
			Task task = tasks.get(iterator.next());
			task.setSubject(task.getSubject() + "_fail");
			allTask.add(task);
		}
		cp.setMessage4SameSubject(env, "分布式计算失败的批量任务", allTask);		
	}
	
	
	/**
	 * Hook for the message and cache provider. By default it comes from CloudLadder.
	 */
	protected ICloudProvider getProvider() {
		return CloudLadder.getProvider();
	}
	
	protected String distributeServer = null;
	
	@Deprecated
	protected void setDistributeServer(String _distributeServer){
		this.distributeServer = _distributeServer;
	}
	
	/**
	 * Loads server.soa.distributes lazily under the class lock. While the property stays blank,
	 * every call reads it again.
	 */
	public String getDistributeServer(){
		if (StringUtil.isBlankOrNull(this.distributeServer)) {
			synchronized (JobManager.class) {
				if (StringUtil.isBlankOrNull(this.distributeServer)) {
					this.distributeServer = SharedBundle.getProperties("server.soa.distributes", false);
				}
			}
		}
		return this.distributeServer;
	}
	
	/**
	 * Each of the server, dispatch, class and method names must be non-blank, or a BKError with
	 * code 12345 is thrown. The returned Request builds its implementation for that server lazily
	 * on first use.
	 */
	public Request createRequest(String midClassName, final String midMethodName, final String midDispatchName, Env env,
			final boolean isCompress) {
		final String server = getDistributeServer();
		if (StringUtil.isBlankOrNull(server)) {
			throw new BKError(12345, "JobManager.createRequest", "直连服务器未指定");
		}
		if (StringUtil.isBlankOrNull(midDispatchName)) {
			throw new BKError(12345, "JobManager.createRequest", "midDispatchName未指定");
		}
		if(StringUtil.isBlankOrNull(midClassName)) {
			throw new BKError(12345, "JobManager.createRequest", "midClassName未指定");
		}
		if(StringUtil.isBlankOrNull(midMethodName)) {
			throw new BKError(12345, "JobManager.createRequest", "midMethodName未指定");
		}
		return new Request(midClassName, midMethodName, midDispatchName, env, isCompress) {
			@Override
			protected void createImpl() {
				if (requestImpl == null) {
					synchronized (RequestImpl.class) {
						// Creation is serialized on RequestImpl.class, so requests on different
						// threads do not build implementations at the same moment.
						requestImpl = RequestImplFactory.createRequestImpl(server);
					}
				}
			}
		};
	}
	
	/**
	 * A job registered under an existing ID replaces the earlier one.
	 */
	public void register(final String jobID,final Job job) {
		JobManager.POOL.put(jobID, job);
	}
	
	/**
	 * The split action is fixed to the Splitter class. The sync argument is replaced by the
	 * server.soa.job.sync setting: true makes the job synchronous, anything else asynchronous. The
	 * job is registered in POOL.
	 */
	public Job createJob(String expDeal, String expMerge, String jobID, boolean sync,
			String progressBarKey) {
		Job job = new Job();
		job.setJobManagerClassName(this.getClass().getName());
		job.setID(jobID);
		job.setSync(sync);
		
		job.setSplitAction("com.vellelia.myerp.soa.ed.Splitter");
		job.setMapAction(expDeal);
		job.setMergeAction(expMerge);
		
		if (!StringUtil.isBlankOrNull(progressBarKey)) {
			job.setProgressBarName(progressBarKey.toLowerCase());
		}
		String server_soa_job_sync = SharedBundle.getProperties("server.soa.job.sync", false);
		if(VarUtil.toBool(server_soa_job_sync) ) {
			job.setSync(true);
		} else {
			job.setSync(false);
		}
		
		register(jobID,job);
		return job;
	}
	
	/**
	 * A blank msgto falls back to JobExecContext.getDefaultSubject(). An outTime of 0 keeps the
	 * Job's own value. The progress bar name is lowercased. The job is registered in POOL.
	 */
	public Job createJob(String expSplit, String expDeal, String expMerge, String jobID,
			boolean sync, String msgto, String progressBarKey,
			long outTime) {
		Job job = new Job();
		job.setJobManagerClassName(this.getClass().getName());
		job.setID(jobID);
		job.setSync(sync);
		
		job.setSplitAction(expSplit);
		job.setSubject(StringUtil.isBlankOrNull(msgto) ? JobExecContext.getDefaultSubject() : msgto);
		job.setMapAction(expDeal);
		job.setMergeAction(expMerge);
		
		if (outTime != 0) {
			job.setOutTime(outTime);
		}
		
		if (!StringUtil.isBlankOrNull(progressBarKey)) {
			job.setProgressBarName(progressBarKey.toLowerCase());
		}
		register(jobID,job);
		return job;
	}
	
	public Job createAndRegJob(String splitAction, String mapAction, String mergeAction, String jobID) throws Throwable {
		Job job = createJob(splitAction, mapAction,mergeAction, jobID);
		register(jobID,job);
		return job;
	}
	
	/**
	 * Builds a job without registering it. createAndRegJob and doLoadJob rely on this.
	 */
	public Job createJob(String splitAction, String mapAction, String mergeAction, String jobID) throws Throwable {
		Job job = new Job(); 
		job.setID(jobID);
		job.setSplitAction(splitAction);
		job.setMapAction(mapAction);
		job.setMergeAction(mergeAction);
		job.setJobManagerClassName(this.getClass().getName());
		return job;
	}
	
	/**
	 * Uses the classes' names as actions and a random UUID as the job ID, then registers the job.
	 */
	public Job createJob(Class<? extends ISplitter> splitClass, Class<? extends IMapper> mapClass,
							Class<? extends IMerger> mergeClass) throws Throwable {
		return createAndRegJob(splitClass.getName(), mapClass.getName(), mergeClass.getName(), UUID.randomUUID().toString());
	}
	
	public Job createJob(Class<? extends ISplitter> splitClass, Class<? extends IMapper> mapClass,
			Class<? extends IMerger> mergeClass, String jobID) throws Throwable {
		return createAndRegJob(splitClass.getName(), mapClass.getName(), mergeClass.getName(), jobID);
	}
	
	public Job createJob(String splitClassName, String mapClassName, String mergeClassName) throws Throwable {
		return createAndRegJob(splitClassName, mapClassName, mergeClassName, UUID.randomUUID().toString());
	}
	
	// 根据作业id得到一个job
	@Override
	public Job getJob(String jobID) {
		return POOL.get(jobID);
	}
	
	@Override
	public Job removeJob(String jobID) {
		return POOL.remove(jobID);
	}
	
	@Override
	public Map<String, Job> getJobs() {
		return POOL;
	}

	@Override
	public Object execute(Job job) throws Throwable {
		return execute((IBillViewer) null, job);
	}
	@Override
	public Object execute(IBillViewer vao, Job job) throws Throwable {
		
		split(vao, job);
		
		Object result = null;
		// 如果异步则直接返回
		if (!job.isSync()) {
			doAsync(getEnv(vao), job);
			if (vao != null) {
				IContext ctx = ContextUtil.get();
				App.addJavascriptList(ctx, "MAP_UIOptCenter.waitJob(0, 100, 2000, '" + vao.getViewID() + "', '"
						+ job.getID() + "','" + job.getProgressBarName()+ "','" + 0 + "');");	
			}
	    } else {
	    	try {
	    		doSync(getEnv(vao), job);
	    		result = merge(vao, job);
	    		job.setCompleted(true);
	    		job.setStatus(JobStatus.SUCCESS);
	    	} catch (Throwable e) {
	    		job.setStatus(JobStatus.FAILURE);
	    		throw e;
	    	} finally {
		    	if (isSaveJob()) {
		    		doSaveJob(job, getEnv(vao));
		    	}
		    	removeJob(job.getID());
	    	}
	    }
		return result;
	}
	
	@Override
	public Object execute(Env env, Job job) throws Throwable{
		
		doSplit(env, job);
		Object result = null;
		// 如果异步则直接返回
		if (!job.isSync()) {
			doAsync(env, job);
	    } else {
	    	try {
	    		doSync(env, job);
				result = doMerge(env, job);
	    		job.setCompleted(true);
	    		job.setStatus(JobStatus.SUCCESS);
	    	} catch (Throwable e) {
	    		job.setStatus(JobStatus.FAILURE);
	    		throw e;
	    	} finally {
		    	if (isSaveJob()) {
		    		doSaveJob(job, env);
		    	}
		    	removeJob(job.getID());
	    	}
	    }
		return result;
	}
	
	/**
	 * Uses the viewer's environment if there is one, otherwise a new environment on the default
	 * DSN.
	 */
	protected Env getEnv(IBillViewer ui) {
		Env env = (ui == null ? null : ui.getEnv());
		if (env == null) {
			env = EnvUtil.createEnv(EnvUtil.getDefaultDSN());
		}
		return env;
	}
	
	@Override
	public void split(IBillViewer vao, Job job) throws Throwable {
		try {
			if (vao != null && !StringUtil.isEmpty(job.getSplitAction())
					&& job.getSplitAction().startsWith("=")) {
				doSplit(vao, job);
			} else {
				doSplit(getEnv(vao), job);
			}
		} catch (Throwable e) {
			throw e;
		}
	}

	@Override
	public void doSplit(IBillViewer vao, Job job) throws Throwable {
		
		List<?> listDivide = (List<?>) vao.evaluateUIExp(job.getSplitAction().substring(1));
		if (listDivide != null) {
			for (Object para : listDivide) {
				String taskID = UUID.randomUUID().toString();

				Task task = new Task();
				task.setJobID(job.getID());
				task.setTaskID(taskID);
				task.setEnv(getEnv(vao));
				task.setSubject(job.getSubject());
				task.setParameter(para);
				task.setAction(job.getMapAction());
				job.putTask(taskID, task);
			}
		}
		job.setDistributedTime(System.currentTimeMillis());
		job.setStatus(JobStatus.RUNNING);
	}

	@Override
	public void doSplit(Env env, Job job) throws Throwable {
		ISplitter split = null;
		try {
			split = (ISplitter) RttiUtil.instance(job.getSplitAction());
			split.setup(job.getContext());
			List<?> listDivide = split.split(job.getContext());
			if (listDivide != null) {
				for (Object para : listDivide) {
					String taskID = UUID.randomUUID().toString();

					Task task = new Task();
					task.setJobID(job.getID());
					task.setTaskID(taskID);
					task.setEnv(env);
					task.setSubject(job.getSubject());
					task.setParameter(para);
					task.setAction(job.getMapAction());
					job.putTask(taskID, task);
				}
			}
		} finally {
			if (split != null) {
				split.cleanup(job.getContext());
			}
		}
		job.setDistributedTime(System.currentTimeMillis());
		job.setStatus(JobStatus.RUNNING);
	}

	@Override
	public void doSync(final Env env, final Job job) throws Throwable {
		Map<String, Task> tasks = job.getTasks();
		Iterator<String> keys = tasks.keySet().iterator();
		final int allThread = tasks.size();
		if (allThread == 0) {
			return;
		}
		// 只有一个线程的话就直接开，不占坑
		if (allThread == 1) {
			if (job.isSync()) {
				String key = keys.next();
				doSyncRequest(env, job, tasks.get(key));
				return;
			}
		}
		
		// 所有线程到齐再开
		final CyclicBarrier cb = new CyclicBarrier(allThread, new Runnable() {
			@Override
			public void run() {
				DebugUtil.debug(allThread + "个任务全部分发，继续运算");
			}
		});
		ExecutorService executor = Executors.newFixedThreadPool(allThread);
		ArrayList<Callable<Boolean>> listCall = new ArrayList<Callable<Boolean>>();
		while (keys.hasNext()) {
			String taskID = keys.next();
			final Task task = tasks.get(taskID);
			Callable<Boolean> call = new Callable<Boolean>() {
				@Override
				public Boolean call() {
					try {
						task.setDistributedTime();
						doSyncRequest(env, job, task);
						cb.await();
					} catch (Throwable e) {
						// A failing task still waits at the barrier before rethrowing, so the
						// other threads are released.
						try {
							cb.await();
						} catch (Throwable ignore) {
						}
						throw BKException.dealEx(e);
					}
					return true;
				}
			};
			listCall.add(call);
		}

		try {
			// invokeAll waits for every task. The first failure in list order is rethrown with its
			// original cause.
			List<Future<Boolean>> futures = executor.invokeAll(listCall);
			executor.shutdown();
			for (Future<Boolean> future : futures) {
				try {
					future.get();
				} catch (ExecutionException e) {
					throw e.getCause();
				}
			}
		} catch (Throwable e) {
			executor.shutdown();
			throw e;
		}
	}

	// 同步分发请求
	@Override
	public void doSyncRequest(final Env env, final Job job, final Task task) throws Throwable {
		Map<String, Task> tasks = job.getTasks();
		String taskID = task.getTaskID();
		Request req = createRequest(job.getJobClassName(), job.getJobMethodName(), job.getJobDispatchName(), env, false);
		// 参数1 分发的任务
		req.addPara(0, ByteUtil.toBytes(task));
		// 参数2 是否为同步计算
		req.addPara(1, job.isSync());
		req.addReturnObject();
		req.request();
		if(req.isReturnValue()){
			byte[] bs = (byte[]) req.getReturnValue();
			Task returnTask = (Task) ByteUtil.toObject(bs);
			DebugUtil.debug("返回的task结果为："+(returnTask.getResult() != null ? returnTask.getResult().getClass() : null));
			tasks.put(taskID, returnTask);
			tasks.get(taskID).setCompleted();
		}
	}

	@Override
	public void doAsync(Env env, Job job) throws Throwable {
		Map<String, Task> tasks = job.getTasks();
		Iterator<String> keys = tasks.keySet().iterator();
		ICloudProvider cp = getProvider();
		ArrayList<Task> taskList = new ArrayList<>();
		while (keys.hasNext()) {
			String key = keys.next();
			Task task = tasks.get(key);
			task.setDistributedTime();
			taskList.add(task);
		}
		cp.setMessage4SameSubject(env, "分布式计算批量任务", taskList);
	}

	@Override
	public Object merge(IBillViewer vao, Job job) throws Throwable {
		Object result = null;
		try {
			if (vao != null && !StringUtil.isEmpty(job.getMergeAction())
					&& job.getMergeAction().startsWith("=")) {
				result = doMerge(vao, job);
			} else {
				result = doMerge(getEnv(vao), job);
			}
		} catch (Throwable e) {
			throw e;
		}
		return result;
	}

	@Override
	public Object doMerge(IBillViewer vao, Job job) throws Throwable {
		return vao.evaluateUIExp(job.getMergeAction().substring(1));
	}

	@Override
	public Object doMerge(Env env, Job job) throws Throwable{
		Object result = null;
		IMerger merge = null;
		try {
			String mergeAction = job.getMergeAction();
			if (StringUtil.isBlankOrNull(mergeAction)) {
				return null;
			}
			merge = (IMerger) RttiUtil.instance(job.getMergeAction());
			merge.setup(job);
			result = merge.merge(job);
		} finally {
			if(merge != null){
				merge.cleanup(job);
			}
		}
		return result;
	}
	
	// 根据作业id重新生成一个job
	public Job generateJobByID(MBillContext context, String jobID) throws Throwable {
		try {
			// 根据ID直接查询 scm_cloudjobhead 整行
			BKRowSet bkRowSet = context.getPrepareResultSet("select * from scm_cloudjobhead where JOBID = ?", new Object[]{jobID});
			if(!bkRowSet.bkNext())
				return null;
			Job job = new Job();
			job.setID(jobID);
			job.setSplitAction(bkRowSet.bkGetString("splitaction"));
			job.setMapAction(bkRowSet.bkGetString("mapaction"));
			job.setMergeAction(bkRowSet.bkGetString("mergeaction"));
			job.setCompleted(VarUtil.toBoolean(bkRowSet.bkGetString("COMPLETE")));
			
			String STATUS = bkRowSet.bkGetString("STATUS");
			if(STATUS.equalsIgnoreCase("RUNNING"))
				job.setStatus(JobStatus.RUNNING);
			else if(STATUS.equalsIgnoreCase("SUCCESS"))
				job.setStatus(JobStatus.SUCCESS);
			else if(STATUS.equalsIgnoreCase("FAILURE"))
				job.setStatus(JobStatus.FAILURE);
			else if(STATUS.equalsIgnoreCase("WAITING"))
				job.setStatus(JobStatus.WAITING);
			else if(STATUS.equalsIgnoreCase("TIMEOUT"))
				job.setStatus(JobStatus.TIMEOUT);
				
			job.setCreateTime(bkRowSet.bkGetTimestamp("createdTime").getTime());
			job.setDistributedTime(bkRowSet.bkGetTimestamp("distributedTime").getTime());
			job.setCompletedTime(bkRowSet.bkGetTimestamp("completedTime").getTime());
			job.setOutTime(Long.parseLong(bkRowSet.bkGetString("outTime")));
			job.setJobClassName(bkRowSet.bkGetString("jobClassName"));
			job.setJobMethodName(bkRowSet.bkGetString("jobMethodName"));
			job.setJobDispatchName(bkRowSet.bkGetString("jobDispatchName"));
			job.setJobManagerClassName(bkRowSet.bkGetString("jobManagerClassName"));
				
			if(0 != bkRowSet.bkGetInt("sync"))
				job.setSync(true);
			else
				job.setSync(false);
				
			job.setProgressBarName(bkRowSet.bkGetString("progressBarName"));
			job.setTaskMaxFailover(bkRowSet.bkGetInt("taskMaxFailover"));
			
			// 查询该 job 的明细属性
			String BillID = bkRowSet.bkGetString("BillID");
			BKRowSet detailRowSet = context.getPrepareResultSet("select * from scm_cloudjobdtl where BillID = ?", new Object[]{BillID});
			while (detailRowSet.bkNext()) {
				job.setAttribute(detailRowSet.bkGetString("k"), detailRowSet.bkGetString("v"));
			}				
			
			return job;
		} catch (Throwable e) {
			throw BKException.dealBKEx(e);
		}
	}
	
	public Object reExecute(MBillContext context,Job job) throws Throwable{
		return reExecute(context, (IBillViewer) null, job);
	}
	
	// 重新执行
	public Object reExecute(MBillContext context,IBillViewer vao, Job job) throws Throwable {
		split(vao, job);
		
		Object result = null;
		// 如果异步则直接返回
		if (!job.isSync()) {
			doAsync(getEnv(vao), job);
			JSONObject json = new JSONObject();
			json.put("sync", false);
			return json;
	    } else {
	    	try {
	    		doSync(getEnv(vao), job);
	    		result = merge(vao, job);
	    		job.setCompleted(true);
	    		job.setStatus(JobStatus.SUCCESS);
	    		
	    		JSONObject json = new JSONObject();
	    		if("success".equals(result)){
	    			json.put("status", "处理成功.");
		    		json.put("result", result);
		    		json.put("sync", true);
	    		}else if("failure".equals(result)){
	    			json.put("status", "处理失败.");
		    		json.put("result", result);
		    		json.put("sync", true);
	    		}
	    		return json;
	    	} catch (Throwable e) {
	    		job.setStatus(JobStatus.FAILURE);
	    		throw e;
	    	} finally {
	    		doUpdateJob(context, job);
		    	removeJob(job.getID());
	    	}
	    }
	}
	
	/**
	 * Writes only the status name for this JOBID, then marks the caller's context complete.
	 */
	public void doUpdateJob(MBillContext context, Job job) throws Throwable {
		context.executePrepareUpdate("update scm_cloudjobhead set STATUS = ? where JOBID = ?", new Object[]{job.getStatus().toString(),job.getID()});
		context.setComplete();
	}
}
