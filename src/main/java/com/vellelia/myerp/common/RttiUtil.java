package com.vellelia.myerp.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates objects and calls methods by class name. Reflection errors (ClassNotFoundException,
 * NoSuchMethodException ...) reach the caller as they are; an exception thrown by the called
 * code itself is rethrown unwrapped.
 */
public class RttiUtil {

	private static final ConcurrentHashMap<String, Object> ONCE = new ConcurrentHashMap<String, Object>();

	private static ClassLoader defaultLoader() {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		return cl == null ? RttiUtil.class.getClassLoader() : cl;
	}

	public static Object instance(String className) throws Throwable {
		return instance(className, defaultLoader());
	}

	public static Object instance(String className, ClassLoader loader) throws Throwable {
		Class<?> cls = Class.forName(className, true, loader == null ? defaultLoader() : loader);
		return instance(cls);
	}

	/**
	 * Builds the instance through the constructor taking types, with args.
	 */
	public static Object instance(String className, Class<?>[] types, Object[] args, ClassLoader loader) throws Throwable {
		Class<?> cls = Class.forName(className, true, loader == null ? defaultLoader() : loader);
		try {
			return cls.getConstructor(types).newInstance(args);
		} catch (InvocationTargetException e) {
			throw e.getTargetException();
		}
	}

	public static Object instance(Class<?> cls) throws Throwable {
		try {
			return cls.getDeclaredConstructor().newInstance();
		} catch (InvocationTargetException e) {
			throw e.getTargetException();
		}
	}

	/**
	 * One shared instance per class name, created on first use; null when there is no class of that
	 * name (the callers then try the next name or report it).
	 */
	public static Object instanceOnce(String className) throws Throwable {
		Object o = ONCE.get(className);
		if (o == null) {
			try {
				o = instance(className);
			} catch (ClassNotFoundException e) {
				return null;
			}
			Object prev = ONCE.putIfAbsent(className, o);
			if (prev != null)
				o = prev;
		}
		return o;
	}

	/**
	 * Calls a static method.
	 */
	public static Object invoke(String className, String methodName, Class<?>[] types, Object[] args) throws Throwable {
		Class<?> cls = Class.forName(className, true, defaultLoader());
		Method m = cls.getMethod(methodName, types);
		try {
			return m.invoke(null, args);
		} catch (InvocationTargetException e) {
			throw e.getTargetException();
		}
	}

	public static Object invokeInstance(Object target, String methodName, Class<?>[] types, Object[] args) throws Throwable {
		Method m = target.getClass().getMethod(methodName, types);
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getTargetException();
		}
	}
}
