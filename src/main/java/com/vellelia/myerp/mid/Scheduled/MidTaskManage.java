/*
 * Runs one shared Quartz scheduler over the scm_ScheduledTask rows of one or more data sources.
 * start creates the scheduler, loads valid task rows per DSN into tasksByDsn on the first call
 * only, then removes and re-adds every loaded job before starting Quartz. stop unschedules
 * everything and shuts Quartz down, and reset clears the loaded state so the next start reloads.
 * Each task row travels in a UserInfo whose fields are reused for task columns, and adding or
 * removing a job queues a PerformStatus update and a log insert on a DBCommands batch that the
 * caller executes.
 */
package com.vellelia.myerp.mid.Scheduled;

import com.vellelia.myerp.billdesignapp.BillDesignFrame;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.IniReader;
import com.vellelia.myerp.common.KeyIgnoreCaseObjects;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.MAP_C_ENV;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBCommands;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.quartz.CronScheduleBuilder;
import org.quartz.DateBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

import unnamed.LicenseGuard;
import unnamed.TaskJob;
import unnamed.UserInfo;

public class MidTaskManage {
	/**
	 * Null until start runs and again after stop or reset; isStarted treats null as not started.
	 */
	private static Scheduler scheduler = null;
	/**
	 * Maps a DSN string to a KeyIgnoreCaseObjects of UserInfo tasks, each keyed by TaskKey plus
	 * "__" plus the DSN.
	 */
	public static HashMap tasksByDsn = new HashMap();
	/**
	 * Guards loadTasks, so tasks are read from the database only on the first start after class
	 * load or reset.
	 */
	private static boolean initialized = false;
	
	public static void start() {
		try {
			if (scheduler == null) {
				SchedulerFactory schedulerFactory = new StdSchedulerFactory();
				scheduler = schedulerFactory.getScheduler();
			}
			if (!initialized) {
				loadTasks();
				initialized = true;
			}
			//Scheduled task startup, delete before adding to remove old tasks
			unscheduleAll();
			// The scheduler is still in standby here, and isStarted already returns true for it
			// because it only checks for shutdown, so addJob accepts the jobs.
			scheduleAll();
			scheduler.start();
			DebugUtil.debug("\u8ba1\u5212\u4efb\u52a1\u542f\u52a8:" + DateUtil.getCurrTime() + "\u3002");
		} catch (Throwable thr) {
			// Checked exceptions leave start unwrapped through sneakyThrow.
			throw sneakyThrow(thr);
		}
	}
	
	/**
	 * Reads the comma-separated DSN list from key Value in section DSNs of
	 * classes/scheduledtaskdsn.ini under the parent of the application path, falling back to the
	 * default DSN when the file is missing, unreadable or the value is blank; for example
	 * Value=erp1,erp2 loads two task lists.
	 */
	private static void loadTasks() {
		try {
			String path = BillDesignFrame.getAppPath(MidTaskManage.class);
			File file = new File(path);
			path = file.getParent();
			file = new File(path + File.separator + "classes" + File.separator + "scheduledtaskdsn.ini");
			String dsns = MAP_C_ENV.getDefaultDSN();
			byte[] content;
			if (file.exists() && (content = FileUtil.readFile(file)) != null) {
				IniReader reader = new IniReader(content);
				String value = reader.getValue("DSNs", "Value");
				if (!StringUtil.isBlankOrNull(value)) {
					dsns = value;
				}
			}
			String[] dsnArr = StringUtil.split(dsns, ",");
			for (String dsn : dsnArr) {
				MBillContext ctx = new MBillContext(MAP_C_ENV.createEnv(dsn));
				// A failure for one DSN is logged and skipped, so the remaining DSNs still load;
				// that DSN then gets no entry in tasksByDsn.
				try {
					BKRowSet rs = InitScheduledTask.instance.getResultSetFirst(ctx, "Select * From SCM_ScheduledTask where status='valid'");
					KeyIgnoreCaseObjects tasks = readTasks(rs, dsn);
					tasksByDsn.put(dsn, tasks);
					// Creating the log table here gives the log inserts queued later for this DSN
					// a target.
					InitScheduledTaskLog.instance.runInitDatabase(ctx);
					ctx.setComplete();
				} catch (Throwable thr) {
					DebugUtil.error(thr);
				} finally {
					CloseUtil.close(ctx);
				}
			}			
		} catch (Throwable thr) {
			throw sneakyThrow(thr);
		}
	}
	
	/**
	 * Rewinds the row set first, so every row is read whatever the cursor position; an empty
	 * result gives an empty collection.
	 */
	private static KeyIgnoreCaseObjects readTasks(BKRowSet rs, String dsn) throws SQLException {
		rs.bkBeforeFirst();
		KeyIgnoreCaseObjects tasks = new KeyIgnoreCaseObjects();
		while (rs.bkNext()) {
			UserInfo userInfo = readTask(rs, dsn);
			tasks.add(userInfo);
		}
		return tasks;
	}
	
	/**
	 * Maps one row onto UserInfo: sequence holds BillID, the key is TaskKey plus "__" plus dsn
	 * (task daily in DSN erp1 becomes daily__erp1), email holds the cron expression, roleName the
	 * user code, accountName the role code and remark the DSN.
	 */
	private static UserInfo readTask(BKRowSet rs, String dsn) throws SQLException {
		UserInfo userInfo = new UserInfo();
		userInfo.sequence = rs.bkGetInt("BillID");
		userInfo.setKey(rs.bkGetString("TaskKey") + "__" + dsn);
		userInfo.userId = rs.bkGetString("TaskName");    // to store task name
		userInfo.userName = rs.bkGetString("Formula");   // to store task formula
		userInfo.email = rs.bkGetString("CronExpression");
		userInfo.roleName = rs.bkGetString("UserCode");
		userInfo.accountName = rs.bkGetString("RoleCode");
		userInfo.description = rs.bkGetString("Description"); 
		userInfo.remark = dsn;
		return userInfo;
	}
	
	/**
	 * True from the moment the scheduler is created, even before Quartz is started, until it is
	 * shut down; stop also nulls the field.
	 */
	public static Boolean isStarted() {
		try {
			return  scheduler != null && !scheduler.isShutdown();
		} catch (Throwable thr) {
			throw sneakyThrow(thr);
		}
	}
	
	/**
	 * Schedules one task with a cron trigger whose identity is the task key, starting at startAt;
	 * a blank cron expression skips the task and queues nothing. On success it queues
	 * PerformStatus='Y' and a log row on dbc, which the caller must execute.
	 */
	private static void addJob(MBillContext ctx, UserInfo task, Date startAt, DBCommands dbc) {
		try {
			LicenseGuard.checkByHash(ctx);
			if (!isStarted()) {
				throw new BKError("计划任务未启动，不能添加作业:" + task.getKey() + " " + task.userId + " 。");
			}
			String cronExpression = task.email;
			if (StringUtil.isBlankOrNull(cronExpression)) {
				return;
			}
			JobDetail jobDet = TaskJob.buildJobDetail(task);
			JobKey jobKey = jobDet.getKey(); 
			TriggerBuilder tb = TriggerBuilder.newTrigger().withIdentity(task.getKey())
					.startAt(startAt).withDescription(task.userId);
			Trigger trg = tb.withSchedule(CronScheduleBuilder.cronSchedule(cronExpression)).forJob(jobKey).build();
			// Quartz rejects a job or trigger whose key is already stored, which is why start
			// unschedules everything before scheduling again.
			scheduler.scheduleJob(jobDet,trg);	
			dbc.add("Update scm_ScheduledTask Set performStatus='Y' where BillID=" + task.sequence);
			dbc.add(buildLogSql(ctx, task, "添加任务"));
		} catch (Throwable thr) {
			throw sneakyThrow(thr);
		}
	}
	
	/**
	 * Rounds the current time up to the next whole minute with DateBuilder.evenMinuteDate, so
	 * 10:15:20 becomes 10:16:00, and uses that as every trigger's start. For each DSN it opens a
	 * context, schedules the tasks whose status is valid, then runs the queued SQL as one batch
	 * before closing the context.
	 */
	private static void scheduleAll() {
		MBillContext ctx = null;
		try {
			Date currTime = DateUtil.getCurrTime();
			currTime = DateBuilder.evenMinuteDate(currTime);
			for (Iterator it = tasksByDsn.keySet().iterator(); it.hasNext();) {
				String dsn = (String) it.next();
				KeyIgnoreCaseObjects tasks = (KeyIgnoreCaseObjects) tasksByDsn.get(dsn);
				ctx = new MBillContext(MAP_C_ENV.createEnv(dsn));
				try {
					DBCommands dbc = new DBCommands(ctx.getDBM());
					for (Iterator it1 = tasks.iterator(); it1.hasNext();) {
						UserInfo task = (UserInfo) it1.next();
						if (task.status.equalsIgnoreCase("valid")) {
							addJob(ctx, task, currTime, dbc);
						}
					}
					// An exception from any addJob propagates before this line, so none of that
					// DSN's queued updates run.
					dbc.executeUpdate();
					ctx.setComplete();
				} finally {
					CloseUtil.close(ctx);
				}
			}
		} catch (Throwable thr) {
			throw sneakyThrow(thr);
		}
	}
	
	/**
	 * Returns at once when no scheduler exists; otherwise it removes the jobs before shutdown,
	 * because removeJob requires a scheduler that is not shut down, then drops the reference.
	 * tasksByDsn and initialized are kept, so a later start reschedules the same tasks without
	 * rereading them.
	 */
	public static void stop() {
		try {
			if (scheduler == null) {
				return;
			}
			if (!scheduler.isShutdown()) {
				unscheduleAll();
				scheduler.shutdown();
			}
			scheduler = null;
			DebugUtil.debug("\u8ba1\u5212\u4efb\u52a1\u505c\u6b62:" + DateUtil.getCurrTime() + "\u3002");
		} catch (Throwable thr) {
			throw sneakyThrow(thr);
		}
	}

	/**
	 * Mirrors scheduleAll per DSN, removing valid tasks and running the queued PerformStatus='N'
	 * and log statements as one batch per DSN.
	 */
	private static void unscheduleAll() {
		MBillContext ctx = null;
		try {
			for (Iterator it = tasksByDsn.keySet().iterator(); it.hasNext();) {
				String dsn = (String) it.next();
				KeyIgnoreCaseObjects tasks = (KeyIgnoreCaseObjects) tasksByDsn.get(dsn);
				ctx = new MBillContext(MAP_C_ENV.createEnv(dsn));
				try {
					DBCommands dbc = new DBCommands(ctx.getDBM());
					for (Iterator it1 = tasks.iterator(); it1.hasNext();) {
						UserInfo task = (UserInfo) it1.next();
						if (task.status.equalsIgnoreCase("valid")) {
							removeJob(ctx, task, dbc);
						}
					}
					dbc.executeUpdate();
					ctx.setComplete();
				} finally {
					CloseUtil.close(ctx);
				}
			}
		} catch (Throwable thr) {
			throw sneakyThrow(thr);
		}
	}
	
	/**
	 * Looks up the trigger by task key; when one exists it interrupts the job, unschedules the
	 * trigger and deletes the job, then queues PerformStatus='N' and a log row. A task with no
	 * trigger queues nothing.
	 */
	private static void removeJob(MBillContext ctx, UserInfo task, DBCommands dbc) {
		try {
			LicenseGuard.checkByHash(ctx);
			String taskKey = task.getKey();
			String taskName = task.userId;
			if (!isStarted()) {
				throw new BKError("计划任务未启动，不能删除作业:" + taskKey + " " + taskName + " 。");
			}
			// A trigger is built only to get a TriggerKey for the task key in Quartz's default
			// group.
			TriggerKey triggerKey = TriggerBuilder.newTrigger().withIdentity(taskKey).build().getKey();
			if (scheduler.checkExists(triggerKey)) {
				Trigger trg = scheduler.getTrigger(triggerKey);
				if (trg != null) {
					scheduler.interrupt(trg.getJobKey());
					scheduler.unscheduleJob(trg.getKey());
					scheduler.deleteJob(trg.getJobKey());
					dbc.add("Update scm_ScheduledTask Set PerformStatus='N' where billid=" + task.sequence);
					dbc.add(buildLogSql(ctx, task, "删除任务"));
				}
			}
		} catch (Throwable thr) {
			throw sneakyThrow(thr);
		}
	}
	
	/**
	 * Builds one INSERT for scm_ScheduledTaskLog from sequence, the key, userId as task name,
	 * userName as formula, the current time rendered by the DBM's SQLDateTimeFormStr, and desc;
	 * each text value goes through quoteSql, so it's becomes it''s.
	 */
	public static String buildLogSql(MBillContext ctx, UserInfo task, String desc) {
		try {
			LicenseGuard.checkByNanoTime(ctx);
			StringBuffer sql = new StringBuffer(
					"Insert into scm_ScheduledTaskLog (TaskId,TaskKey,TaskName,Formula,PerformTime,Description) values(");
			sql.append(task.sequence);
			sql.append(",'");
			sql.append(quoteSql(task.getKey()));
			sql.append("','");
			sql.append(quoteSql(task.userId));
			sql.append("','");
			sql.append(quoteSql(task.userName));
			sql.append("',");
			String sPerformTime = DateUtil.format(DateUtil.getCurrTime(), "yyyy-MM-dd HH:mm:ss");
			sql.append(ctx.getDBM().SQLDateTimeFormStr(sPerformTime));
			sql.append(",'");
			sql.append(quoteSql(desc));
			sql.append("')");
			return sql.toString();
		} catch (Throwable thr) {
			throw sneakyThrow(thr);
		}
	}

	// doubles single quotes so a value cannot break out of its SQL literal
	private static String quoteSql(Object value) {
		// String.valueOf turns a null value into the text null before the quotes are doubled.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Drops the scheduler reference without shutting it down; MidTaskInvoker calls it after stop.
	 */
	public static void reset() {
		scheduler = null;
		initialized = false;
		tasksByDsn = new HashMap();
	}
	
	/**
	 * Reads one valid task row by BillID in the context's DSN, schedules it from the next whole
	 * minute, adds it to that DSN's list (creating the list when absent) and runs the queued SQL.
	 * When no valid row matches, it returns with nothing changed.
	 */
	public static void loadOneTask(MBillContext ctx, int iBillID) {
		try{
			LicenseGuard.checkByNanoTime(ctx);
			BKRowSet oRS = ctx.executeSQL("Select * From SCM_ScheduledTask where Status='valid' And BillID=" + iBillID);
			if (oRS.bkSize() == 0) {
				return;
			}
			oRS.bkFirst();
			UserInfo userinfo = readTask(oRS, ctx.getEnv().getDSNWithNoPrefix());
			Date currTime = DateUtil.getCurrTime();
			currTime = DateBuilder.evenMinuteDate(currTime);
			DBCommands dbc = new DBCommands(ctx.getDBM());
			// addJob throws when the scheduler is missing or shut down, and Quartz throws when
			// this task's key is already scheduled.
			addJob(ctx, userinfo, currTime, dbc);
			String dsn = ctx.getEnv().getDSNWithNoPrefix();
			KeyIgnoreCaseObjects tasks = (KeyIgnoreCaseObjects) tasksByDsn.get(dsn);
			if (tasks == null) {
				tasks = new KeyIgnoreCaseObjects();
				tasksByDsn.put(dsn, tasks);
			}
			tasks.add(userinfo);
			// The batch runs on the caller's context; completing and closing that context is left
			// to the caller.
			dbc.executeUpdate();
		}catch(Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
    }
	
	/**
	 * Reads the task row by BillID whatever its status, removes its job, drops it from the DSN's
	 * list by key and runs the queued SQL.
	 */
	public static void unloadOneTask(MBillContext ctx, int iBillID) throws Throwable {
		LicenseGuard.checkByHash(ctx);
		BKRowSet oRS = ctx.executeSQL("Select * From SCM_ScheduledTask where BillID=" + iBillID);
		if (oRS.bkSize() == 0) {
			return;
		}
		oRS.bkFirst();
		UserInfo userinfo = readTask(oRS, ctx.getEnv().getDSNWithNoPrefix());
		DBCommands dbc = new DBCommands(ctx.getDBM());
		removeJob(ctx, userinfo, dbc);
		String dsn = ctx.getEnv().getDSNWithNoPrefix();
		KeyIgnoreCaseObjects tasks = (KeyIgnoreCaseObjects) tasksByDsn.get(dsn);
		// The key is TaskKey plus "__" plus the DSN, as readTask built it when the task was
		// loaded.
		tasks.remove(userinfo.getKey());
		dbc.executeUpdate();
	}

	// rethrows any throwable unchanged, checked or not
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as an unchecked type at each call site, so a checked exception escapes
		// without a throws clause; the RuntimeException return type only lets callers write throw
		// sneakyThrow(...).
		throw (T) thrown;
	}

}
