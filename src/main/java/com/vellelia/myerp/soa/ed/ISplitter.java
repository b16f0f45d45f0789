package com.vellelia.myerp.soa.ed;

import java.util.List;

/**
 * Splits a job into the data of its tasks.
 */
public interface ISplitter {
	public List split(JobExecContext ctx) throws Throwable;

	public void setup(JobExecContext ctx) throws Throwable;

	public void cleanup(JobExecContext ctx) throws Throwable;
}
