package com.vellelia.myerp.workflow.model.enums;

/**
 * 子流程/嵌入流程的执行方式：同步或异步。
 */
public enum Mode {
	Synchronous, Asynchronous;

	/**
	 * Accepts only Synchronous or Asynchronous, ignoring case; anything else throws.
	 */
	public static Mode parse(String value) throws Exception {
		if (value.equalsIgnoreCase("Synchronous")) {
			return Synchronous;
		} else if (value.equalsIgnoreCase("Asynchronous")) {
			return Asynchronous;
		} else {
			throw new Exception("Unknown field");
		}
	}
}
