package com.vellelia.myerp.soa.ed;

/**
 * Merges the task results of a job.
 */
public interface IMerger {
	public Object merge(Job job) throws Throwable;

	public void setup(Job job) throws Throwable;

	public void cleanup(Job job) throws Throwable;
}
