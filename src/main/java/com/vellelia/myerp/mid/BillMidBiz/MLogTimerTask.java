/*
 * Schedules this job with Quartz to run every MLogTimer.getDelay() milliseconds, converted to
 * seconds (120000 / 1000 = 120), starting at the next even second. Each run passes control to the
 * listeners registered through addListener.
 */
package com.vellelia.myerp.mid.BillMidBiz;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;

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

public class MLogTimerTask implements Job {
	private static final String JOB = "job";
	private static final String GROUP = "group2";
	private static final String TRIGGER = "trigger";

	/**
	 * The job and trigger identities are fixed in group2, so Quartz accepts this schedule only
	 * once per scheduler.
	 */
	public void start() throws Throwable {
		SchedulerFactory factory = new StdSchedulerFactory();
		Scheduler scheduler = factory.getScheduler();

		Date runTime = DateBuilder.evenSecondDateAfterNow();

		JobDetail job = JobBuilder.newJob(MLogTimerTask.class).withIdentity(JOB, GROUP).build();

		Trigger trigger = TriggerBuilder
				.newTrigger()
				.withIdentity(TRIGGER, GROUP)
				.withSchedule(
						SimpleScheduleBuilder.simpleSchedule().withIntervalInSeconds(MLogTimer.getDelay() / 1000)
								.repeatForever()).startAt(runTime).build();

		scheduler.scheduleJob(job, trigger);

		scheduler.start();
	}

	/**
	 * Quartz's default job factory creates a new instance for each run, which is why the listeners
	 * reached here are held in a static list. Each listener receives a null event.
	 */
	public void execute(JobExecutionContext args) throws JobExecutionException {
		for (ActionListener lis : listeners)
			if (lis != null)
				lis.actionPerformed(null);
	}

	/**
	 * Shared by every instance of the job, including the one that Quartz creates for each run.
	 */
	private static ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();

	public synchronized void addListener(ActionListener actionListener) {
		listeners.add(actionListener);
	}
}
