/*
 * Runs as a Quartz job every 10 seconds. Each run takes the pending login tasks exposed by the
 * current login center and batch-inserts them as S_LOGIN rows, with one MBillContext and one batch
 * per DSN. init must run once to schedule the job. It uses fixed job and trigger identities, so a
 * second init against the same scheduler would fail on the duplicate identity. Each DSN's run
 * clears dead sessions before inserting.
 */
package com.vellelia.myerp.cloud;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.intf.ILoginCenter;
import com.vellelia.myerp.common.intf.ILoginInfo;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.mid.BKMSysBase.SysLoginInitDatabase;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.soa.ed.Task;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.quartz.DateBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

public class LoginTimedTask implements Job {

    private static final String JOB = "job";
    private static final String GROUP = "group";
    private static final String TRIGGER = "trigger";
    
    /**
     * The key under which LoginCenterPortal stores the ILoginInfo in each Task.
     */
    public static String LOGININFO = "loginInfo";

    /**
     * 启动定时任务
     */
    public static void init() throws Throwable{
	
	SchedulerFactory factory = new StdSchedulerFactory();
	Scheduler scheduler = factory.getScheduler();

	// The first run fires at the next even second.
	Date runTime = DateBuilder.evenSecondDateAfterNow();

	JobDetail job = JobBuilder.newJob(LoginTimedTask.class).withIdentity(JOB, GROUP).build();
	// Repeats every 10 seconds with no end.
	Trigger trigger = TriggerBuilder
		.newTrigger()
		.withIdentity(TRIGGER, GROUP)
		.withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInSeconds(10).repeatForever())
		.startAt(runTime).build();

	scheduler.scheduleJob(job, trigger);

	scheduler.start();
    }


    /**
     * Without a login center nothing happens. Errors are logged and not rethrown, so the trigger
     * keeps firing.
     */
    @Override
    public void execute(JobExecutionContext ctx) throws JobExecutionException {

	ILoginCenter loginCenter = EnvUtil.getLoginCenter();
	if (loginCenter != null) {
	    try {
		executeInsertBatch(loginCenter);
	    }
	    catch (Throwable e) {
		DebugUtil.error(e);
	    }
	}
    }

    private void executeInsertBatch(ILoginCenter loginCenter) throws Throwable {
	Map dsnTasks = loginCenter.getLoginDelayTasks();
	if (dsnTasks != null && dsnTasks.size() > 0) {
	    Set<String> dsns = dsnTasks.keySet();
	    // Iterates the live key set. An exception from one DSN leaves the loop, so the remaining
	    // DSNs wait for the next run.
	    for (String dsn : dsns) {
		insert(loginCenter, (Map) dsnTasks.get(dsn), dsn);
	    }
	}
    }

    private void insert(ILoginCenter loginCenter, Map tasks, String dsn) throws Throwable {
	if (tasks != null && tasks.size() > 0) {
	    MBillContext context = null;
	    try {    
	        context = new MBillContext(EnvUtil.createEnv(dsn));
                DBManager dbm = context.getDBM();

                // Clears dead sessions in the same context before the insert. Their queued tasks
                // are dropped from the map by logout.
                loginCenter.clearDeadSession(context);
                

	        // Runs a query that can return no rows and closes it at once, before the insert is
	        // prepared.
	        String sql = "select * from S_LOGIN where 1=2";
	        BKRowSet rst = SysLoginInitDatabase.Instance.getResultSetFirst(context, sql);
	        if(rst!=null)rst.close();
                
    	        sql = "INSERT INTO S_LOGIN (SessionID, SessionMode, ComputerName, "
    	                + "SUBSYSTEMCODE, CorpID, OperatorID, LOGINTIME, LASTACTIVETIME, RoleID, WSID) "
    		      + " VALUES (?,?,?,?,?,?,?,?,?,?)";
    		
    		DebugUtil.debug("TimedTask.executeInsertBatch.sql:"+sql);
    		PreparedStatement st = SysLoginInitDatabase.Instance.prepareStatement(context, sql);
    		
    		Set<Integer> set = tasks.keySet();
    		// One database timestamp is used for every row, as both LOGINTIME and LASTACTIVETIME.
    		Timestamp currtime = Timestamp.valueOf(dbm.DBCurrentTimeStamp());
    
    		for (Integer sessionID : set) {
    		    // Each task is removed as it is batched. Removing during iteration is allowed on a
    		    // ConcurrentHashMap key set. Removed tasks are not put back if the batch later
    		    // fails.
    		    Task task = (Task)tasks.remove(sessionID);
    		    ILoginInfo loginInfo = (ILoginInfo)task.get(LOGININFO);
    		    
    		    st.setInt(1, loginInfo.getSessionID());
                    st.setInt(2, loginInfo.getSessionMode());
                    st.setString(3, dbm.SQLFormatStringValue(loginInfo.getComputerName()));
                    // SUBSYSTEMCODE gets the formatted empty string.
                    st.setString(4, dbm.SQLFormatStringValue(""));
                    st.setInt(5, loginInfo.getCorpID());
                    st.setInt(6, loginInfo.getOperatorID());
                    st.setTimestamp(7, currtime);
                    st.setTimestamp(8, currtime);
                    st.setInt(9, loginInfo.getRoleID());
                    // WSID stores the DSN session ID of the login's Env.
                    st.setString(10, dbm.SQLFormatStringValue(loginInfo.getEnv().getDSNSessionID()));
                    st.addBatch();
                    DebugUtil.debug("TimedTask.executeInsertBatch.loginInfo:"+loginInfo);
    		}
    		st.executeBatch();
    		
    		// Completes the context only after the whole batch has executed.
    		context.setComplete();
        	} 
        	catch (Throwable e) {
        	    throw e;
        	} 
        	finally {
        	    // The context is closed on success and on failure.
        	    CloseUtil.close(context);
        	}
		
	}
    }
    
    
}
