package com.vellelia.myerp.soa.ed;

/**
 * Works one task of a job.
 */
public interface IMapper {
	public Object map(Task task) throws Throwable;

	public void setup(Task task) throws Throwable;

	public void cleanup(Task task) throws Throwable;
}
