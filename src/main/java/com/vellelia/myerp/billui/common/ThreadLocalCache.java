/*
 * Keeps one IBillViewerMgr per thread; each thread reads only the value it set.
 */
package com.vellelia.myerp.billui.common;

import com.vellelia.myerp.billui.IBillViewerMgr;

/**
 * 线程变量缓存器
 *
 */
public class ThreadLocalCache {
	public static ThreadLocal<IBillViewerMgr> mgrCache = new ThreadLocal<IBillViewerMgr>();
	
}
