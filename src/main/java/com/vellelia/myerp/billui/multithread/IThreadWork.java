/*
 * Single unit of work run by the executor and updater classes.
 */
package com.vellelia.myerp.billui.multithread;

/**
 * 多线程工作的接口
*/
public interface IThreadWork {
	void doJob();
}
