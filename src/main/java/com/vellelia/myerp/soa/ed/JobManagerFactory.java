package com.vellelia.myerp.soa.ed;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Job managers by class name. A manager registers itself when its getInstance creates it;
 * create calls that static getInstance for a class not registered yet.
 */
public class JobManagerFactory {
	private static final Map<String, IJobManager> MANAGERS = new ConcurrentHashMap<String, IJobManager>();

	public static void register(String className, IJobManager manager) {
		MANAGERS.put(className, manager);
	}

	/**
	 * A null or empty class name gives the default JobManager.
	 */
	public static IJobManager create(String className) throws Throwable {
		if (className == null || className.length() == 0) {
			className = JobManager.class.getName();
		}
		IJobManager manager = MANAGERS.get(className);
		if (manager == null) {
			Method getInstance = Class.forName(className).getMethod("getInstance");
			manager = (IJobManager) getInstance.invoke(null);
			MANAGERS.put(className, manager);
		}
		return manager;
	}
}
