/*
 * Defines the job states as AbstractEnum constants with values 0 to 4: running, success, failure,
 * waiting and timeout.
 */
package com.vellelia.myerp.soa.ed;

import com.vellelia.myerp.common.AbstractEnum;

/**
 * 任务状态
 * 
 */
public class JobStatus extends AbstractEnum {

	private static final long serialVersionUID = 1L;

	/**
	 * Values are fixed through this private constructor.
	 */
	private JobStatus(int v) {
		this.set(v);
	}

	/**
	 * 正在运行
	 */
	public static final JobStatus RUNNING = new JobStatus(0);

	/**
	 * 成功
	 */
	public static final JobStatus SUCCESS = new JobStatus(1);

	/**
	 * 失败
	 */
	public static final JobStatus FAILURE = new JobStatus(2);

	/**
	 * 等待
	 */
	public static final JobStatus WAITING = new JobStatus(3);

	/**
	 * 超时
	 */
	public static final JobStatus TIMEOUT = new JobStatus(4);

	@Override
	public String toString() {
		// Prints the numeric value, so SUCCESS shows as "1".
		return String.valueOf(this.value);
	}
}
