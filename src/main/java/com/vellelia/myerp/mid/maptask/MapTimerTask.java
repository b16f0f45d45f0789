/*
 * Runs stored formula jobs on a daemon Timer. runTask ensures the three SCM_Task tables exist,
 * loads active jobs from SCM_Task into five lists by Type, reads the check interval from
 * SCM_Task_P, then cancels any earlier TimerTask and schedules a new one. Each timer run checks
 * every loaded job against the current time, fills the time placeholders in its formula, stores
 * the next run time, evaluates the formula and writes start and end rows to SCM_TaskLog. The task
 * lists, the Calendar, env and the static _isRunning flag are shared between the calling thread
 * and the timer thread.
 */
package com.vellelia.myerp.mid.maptask;

import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.mid.BillMidLib.IMapContext;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 作业定时器类，用于执行各种作业
 */
public class MapTimerTask {
	
	/**
	 * TimerTask对象
	 */
	private TimerTask _task = null;
	
	/**
	 * 定时器对象
	 */
	private static Timer _timer = new Timer(true);

	/**
	 * Placeholders in a job formula, replaced with the task's LastRunTime, RunTime and the check
	 * time in yyyy-MM-dd HH:mm:ss form.
	 */
	private static String ConstLastRunTime = "#LastRunTime#";
	private static String ConstNextRunTime ="#NextRunTime#";
	private static String ConstCurRunTime = "#CurRunTime#";

	/**
	 * 保存环境
	 */
	private Env env = null;
	
	/**
	 * 是否有作业正在调度运行
	 */
	private static boolean _isRunning = false;
	
	/**
	 * 执行定时器
	 * @param context
	 */
	public void runTask(IMapContext context) {
		// env comes from the first context only; later calls and every timer run build contexts
		// from it.
		if(env == null)	{
			env = context.getEnv();
		}
		MBillContext _context = new MBillContext(env);
		try {
			//(1)、将数据库中的相关信息先保存到数据结构中
			_init(_context);
			
			//(2)、检查是否有定时作业
			boolean hasTask = initTaskCondition(_context);
			
			// With no job loaded, nothing new is scheduled and any earlier TimerTask is left as it
			// was.
			if(!hasTask){//无作业，返回
				return; 
			}		
			// Cancelling first keeps a second TimerTask from running over the same lists.
			if(_task != null){
				//取消已有作业，下面重新调度
				_task.cancel();
			}
			{
				//实例化TimerTask对象
				_task = new TimerTask(){
					public void run(){
						//执行所有定时器批次
						MBillContext _context = new MBillContext(env);
						try {
							Date date = new Date();
							String formula = null;
							Task task = null;
							//遍历所有类型
							for(int i=TYPECOUNT-1;i>=0;i--){
								//当前类型需要执行的作业
								LinkedList<Task> tasklist = _taskList[i];
								Iterator<Task> itr = tasklist.iterator();
								
								//遍历当前类型下的所有作业
								while(itr.hasNext()){
									task =  itr.next();
									
									// A task runs only when it is due and no other run is flagged.
									// The flag is cleared after each task.
									if(checkTask(task,date) && !_isRunning){//作业是否到点执行
										try {
											formula = task.Formula;
											formula = StringUtil.replaceAll(formula, ConstLastRunTime,DateUtil.format(task.LastRunTime,"yyyy-MM-dd HH:mm:ss"));
											formula = StringUtil.replaceAll(formula, ConstNextRunTime,DateUtil.format(task.RunTime,"yyyy-MM-dd HH:mm:ss"));
											formula = StringUtil.replaceAll(formula, ConstCurRunTime,DateUtil.format(date,"yyyy-MM-dd HH:mm:ss"));
											// Time is advanced before the formula runs, so a
											// failing formula is not retried until its next
											// computed slot.
											_isRunning = true;
											updateTime(_context,task,date);
											log(_context,task,formula, new Date(),"开始");									
											_context.evaluate(formula,"");
											_isRunning = false;
											log(_context,task,formula, new Date(),"完成");	
											// Commits the work of this job, including the
											// completion log row.
											_context.setComplete();
										} catch (Throwable e) {
											// A failure clears the flag and logs the exception
											// message as the result, and the loop goes on with the
											// next job.
											_isRunning = false;
											log(_context,task,formula, new Date(),"失败:"+e.getMessage());	
											e.printStackTrace();
										}									
									}
								}							
								_isRunning = false;
							}
						} finally {
							try {
								_context.close();
							} catch (Throwable e) {
								e.printStackTrace();
							}
							_context=null;
						}
					}
				};
				//执行定时器
				_timer.schedule(_task, 0, _checkPeriod);		
			}
		} finally {
			try {
				_context.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			_context=null;
		}
	}

	/**
	 * 将作业需要的One Task保存到列表中
	 * @param _context
	 * @return 
	 */
	private Calendar calendar = Calendar.getInstance();
	private static final int TYPECOUNT = 5;
	/**
	 * One list per ETaskType value; _init replaces each with an empty list before every load.
	 */
	private LinkedList<Task>[] _taskList = new LinkedList[TYPECOUNT];
	private boolean initTaskCondition(MBillContext _context){
		try {
			boolean hasTask = false;
			//1、先从系统表中取出可以执行的作业
			BKRowSet rst = _context.executeSQL("Select * From SCM_Task where status=1 order by ID");
					
			//2、将所取得的作业存入内存对象
			String formula = null;
			String name = null;
			Date dRunTime = null;
			Date dLastRunTime = null;
			int id;
			int disableTimeFrom,disableTimeTo;
			int type;
			int period;
			Task task = null;
			// Rows are walked by index with bkNext; a blank-formula row is skipped but still
			// advances the cursor.
			for(int i=0;i<rst.bkSize();i++)
			{
				formula = rst.bkGetString("Formula");
				//去掉无作业情况
				if(formula.trim().length()==0){rst.bkNext();continue;}
				
				hasTask = true;
				// A Type outside 0..4 makes the list lookup throw, and the catch below then
				// returns false.
				type = rst.bkGetInt("Type");
				period = rst.bkGetInt("Period");
				dRunTime = VariantConvertor.toDate(rst.bkGetString("RunTime"));
				dLastRunTime = VariantConvertor.toDate(rst.bkGetString("LastRunTime"));
				//算首次执行，那么就将上次执行的设定为执行时间
				if(StringUtil.isBlankOrNull(dLastRunTime)){
					dLastRunTime = dRunTime;
				}
				id = rst.bkGetInt("ID");
				disableTimeFrom = rst.bkGetInt("DisableTimeFrom");
				disableTimeTo = rst.bkGetInt("DisableTimeTo");
				name = rst.bkGetString("Name");
				task =  new Task(formula,period,dRunTime,type,id,disableTimeFrom,disableTimeTo,dLastRunTime,name);
				calendar.setTime(dRunTime);					
				//按照类型保存到列表中
				_taskList[type].add(task);							
				rst.bkNext();
			}
			BKRowSet paramRst = _context.executeSQL("Select * From SCM_Task_P");
			// Only the first row counts; with no row the previous interval, initially one hour, is
			// kept.
			if(paramRst.bkFirst()){
				_checkPeriod = paramRst.bkGetLong("CheckPeriod");
			}
			return hasTask;
		} catch (Throwable e) {
			DebugUtil.error(e);
			return false;
		}
	}
	
	private long _checkPeriod = 60l*60l*1000l;//1个小时	
	/**
	 * Milliseconds per unit for minute, hour and day, indexed by Type.
	 */
	private long [] step = {60l*1000l,60l*60l*1000l,24l*60l*60l*1000l,1l,1l};
	private boolean checkTask(Task task,Date curDate)
	{
		//判断作业是否满足条件
		calendar.setTime(curDate);					
		int curHour = calendar.get(Calendar.HOUR_OF_DAY);
		//由于休眠时间段里的当前时间不能被判定为执行作业的有效时间
		if(curHour>=task.DisableTimeFrom && curHour<=task.DisableTimeTo){
			return false;
		}
		
		long lCurTime = curDate.getTime();						
		// Whole units elapsed since RunTime: an hourly job with RunTime 08:00 checked at 10:30
		// gives n 2, so with Period 2 it is due.
		long n = (lCurTime - task.RunTime.getTime())/step[task.Type];
		if((n>=task.Period))
		{
			return true;
		}
		return false;
	}

	private void updateTime(MBillContext _context,Task task,Date curDate) throws Throwable
	{
		_context.executeSQL("update scm_task set LastRunTime='"+DateUtil.format(curDate,"yyyy-MM-dd HH:mm:ss")+"' where id="+task.ID);							
		//重新计算出新的任务执行时间														
		Date date = task.RunTime;                    
		long n = (curDate.getTime()-date.getTime())/step[task.Type];
		// Keeps runs on the grid of the original RunTime: for the 08:00 hourly job with Period 2
		// run at 10:30, n is 2 and next is 08:00 plus 4 hours, 12:00.
		Date nextRunTime = new Date(date.getTime() + (n+task.Period)*step[task.Type]);
		_context.executeSQL("update scm_task set runTime='"+DateUtil.format(nextRunTime,"yyyy-MM-dd HH:mm:ss")+"' where id="+task.ID);							
		_context.setComplete();
		// The in-memory task is updated too, so the next timer check uses the new times without
		// reloading.
		task.LastRunTime=curDate;
		task.RunTime=nextRunTime;				
	}
	/**
	 * Errors are printed and swallowed so a logging failure does not abort the job loop.
	 */
	private void log(MBillContext _context,Task task,String formula, Date curDate,String desc)
	{
		try
		{
			// 单引号转义，避免文本破坏SQL语句
			_context.executeSQL("insert into SCM_TaskLog(ID,Name,LastRunTime,Formula,Result) values("+task.ID+",'"+String.valueOf(task.Name).replace("'", "''")+"','"+DateUtil.format(curDate,"yyyy-MM-dd HH:mm:ss")+"','"+String.valueOf(formula).replace("'", "''")+"','"+String.valueOf(desc).replace("'", "''")+"')");							
			_context.setComplete();
		}catch(Throwable ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * 初始化定义作业表的表结构
	 * @param context
	 */
	private void _init(MBillContext context){
		try {				
			DBManager dbm = context.getDBM();			
			//1、如果定义表不存在表则增加表
			if (!dbm.isExistTable("scm_task")) {
				// Table creation is skipped when each table already exists, so existing data
				// survives restarts.
				context.executeSQL("Create table SCM_Task(ID INTEGER,Name VARCHAR(255),Type INTEGER,Period INTEGER,RunTime VARCHAR(30),Formula VARCHAR(1024),DisableTimeFrom INTEGER,DisableTimeTo INTEGER,Status INTEGER,LastRunTime VARCHAR(30))");			
				context.setComplete();				
			}
			
			//2、如果作业日志表不存在，则增加表
			if (!dbm.isExistTable("scm_tasklog")) {
				context.executeSQL("Create table SCM_TaskLog(ID INTEGER,Name VARCHAR(255),LastRunTime VARCHAR(30),Formula VARCHAR(1024),Result VARCHAR(512))");			
				context.setComplete();				
			}
			
			//3、如果定时器配置表不存在，需要初始化
			if(!dbm.isExistTable("scm_task_p")){
				context.executeSQL("Create table SCM_Task_P(CheckPeriod INTEGER)");
				// Seeds the check interval with one hour, 3600000 ms.
				context.executeSQL("insert into SCM_Task_P(CheckPeriod) values("+(60l*60l*1000l)+")");
				context.setComplete();			
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} 
		// Outside the try, so the lists are reset even when table setup fails.
		for(int i=0;i<TYPECOUNT;i++){
			_taskList[i] = new LinkedList<Task>();
		}
	}
	
	private MapTimerTask(){
		
	}
	private static MapTimerTask INSTANCE = null;

	/**
	 * Lazily created shared scheduler; every caller gets this one instance and its lists.
	 */
	public static MapTimerTask getInstance(){
		if(INSTANCE == null){
			INSTANCE = new MapTimerTask();
		}
		return INSTANCE;
	}
}
