/*
 * Resolves custom methods named in bill metadata and loads their classes, through one cached class
 * holder per name for each side: middle tier when mid is true, UI otherwise. isCustomMethod checks
 * a qualified Class.method directly; otherwise it delegates to findJavaFile, which probes the Java
 * files listed on the table and then on its parent bill. All lookups go through getHolder, which
 * creates holders lazily and reuses them afterwards.
 */
package com.vellelia.myerp.dev.common;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;

import java.util.HashMap;
import java.util.Map;

import unnamed.ReflectiveClassHolder;
import unnamed.DynamicClassLoaderSupplier;
import unnamed.DynamicMidClassLoader;

public class InvokeCustomMethod {

	/**
	 * Holder caches are created on first use and keyed by class or file name; no entry is ever
	 * removed.
	 */
	private static Map uiHolders;

	private static Map midHolders;

	/**
	 * Synchronized so that concurrent callers share one holder per name instead of creating
	 * duplicates.
	 */
	@SuppressWarnings("unchecked")
	private static synchronized ReflectiveClassHolder getHolder(String name, boolean mid) {
		if (mid) {
			if (midHolders == null) {
				midHolders = new HashMap();
			}
		} 
		else if (uiHolders == null) {
			uiHolders = new HashMap();
		}
		ReflectiveClassHolder loader;
		if (mid) {
			if ((loader = (DynamicMidClassLoader) midHolders.get(name)) == null) {
				loader = new DynamicMidClassLoader(name);
				midHolders.put(name, loader);
			}
		} 
		else if ((loader = (DynamicClassLoaderSupplier) uiHolders.get(name)) == null) {
			loader = new DynamicClassLoaderSupplier(name);
			uiHolders.put(name, loader);
		}
		return loader;
	}

	public static boolean isCustomMethod(BillMetaLinkedTable linkTable, String metadData, Object[] paramValue, boolean mid) throws Throwable {
		int paramSize = paramValue.length;
		// 46 is the char code of '.', so "a.b.Foo.run" splits into class a.b.Foo and method run; a
		// name with no dot, or only a leading one, is searched for in the metadata's files
		// instead.
		int idx = metadData.lastIndexOf(46);
		if (idx > 0) {
			String className = metadData.substring(0, idx);
			String methodName = metadData.substring(idx + 1);
			ReflectiveClassHolder loader = getHolder(className, mid);
			try {
				return loader.hasPublicMethod(methodName, paramSize);
			} catch (Throwable e) {
				return false;
			}
		}
		if (findJavaFile(linkTable, metadData, paramSize, mid) != null) {
			return true;
		}
		return false;
	}

	public static String findJavaFile(BillMetaLinkedTable mtbl, String methodName, int argCount, boolean mid) {
		if (mtbl == null) {
			return null;
		}
		String[] files;
		if ((files = mid ? mtbl.MIDJavaFiles : mtbl.UIJavaFiles) != null) {
			int count = files.length;
			for (int j = 0; j < count; j++) {
				String file = files[j];
				ReflectiveClassHolder loader;
				if ((loader = getHolder(file, mid)).hasPublicMethod(methodName, argCount)) {
					return file;
				}
			}
		}
		// Falls back to the parent bill's file list when none of the table's own files has a
		// match.
		BillMetaData bill = mtbl.getParentMetaData();
		if ((files = mid ? bill.getMidJavaFiles() : bill.getUIJavaFiles()) != null) {
			int count = files.length;
			for (int j = 0; j < count; j++) {
				String file = files[j];
				ReflectiveClassHolder loader;
				if ((loader = getHolder(file, mid)).hasPublicMethod(methodName, argCount)) {
					return file;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static Class loadClass(String name, boolean mid) {
		return getHolder(name, mid).loadTargetClass();
	}
}
