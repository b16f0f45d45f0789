/*
 * Loads and runs custom Java actions for a bill viewer. invokeMethod splits an expression into
 * class and method and gets an ICustomViewerAction instance from the viewer. It converts the
 * arguments to the method's parameter types and calls the method by reflection, routing the call
 * through the debug bridge when a debug thread is active. getClsInstance creates a named class and
 * hands it a Viewer that wraps the BillViewer. getClassLoader and resetClassLoader share one
 * cached class loader, which initClassLoader builds from the mid-tier loader, a ManagedClassLoader
 * context loader, or a URL loader over the dynamic jar files.
 */
package com.vellelia.myerp.dev.ui;

import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.debug.DebugThread;
import com.vellelia.myerp.debug.DebugThreadManager;
import com.vellelia.myerp.dev.IInvokeDynamicMethod;
import com.vellelia.myerp.dev.URLClassLoaderWithTag;
import com.vellelia.myerp.dev.common.InvokeCustomMethod;
import com.vellelia.myerp.dev.mid.MidInvokeDynamicMethod;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import unnamed.ClassIndex;
import unnamed.JavaDebugBridge;
import unnamed.ManagedClassLoader;
import unnamed.StepController;

public class UIInVokeDynamicMethod implements IInvokeDynamicMethod {

	/**
	 * This stays null until first built, and resetClassLoader clears it. It is only read and
	 * written inside synchronized static methods.
	 */
	private static ClassLoader cachedClassLoader;

	public static ICustomViewerAction getClsInstance(BillViewer viewer, String subAction) throws Throwable {
		Class<?> subClazz = InvokeCustomMethod.loadClass(subAction, false);
		if (subClazz == null)
			return null;
		
		Object returnValue = null;
		try {
			returnValue = subClazz.newInstance();
		} catch (Throwable e) {
			throw new BKError(subAction + "\u7c7b\u521b\u5efa\u5931\u8d25,\u53ef\u80fd\u662f\u7f16\u8bd1\u4e0d\u901a\u8fc7.");
		}
		
		// The check runs after instantiation, so a class whose constructor fails reports the
		// creation error, not the missing-interface error.
		if (!ICustomViewerAction.class.isAssignableFrom(subClazz)) {
			throw new BKError(subAction + "\u6ca1\u6709\u5b9e\u73b0ICustomViewerAction \u63a5\u53e3 \u6216\u8005 \u7ee7\u627fAbstractCustomViewerAction \u7c7b\uff0c\u8bf7\u786e\u8ba4");
		}
		else {
			Viewer customViewer = new Viewer(viewer);
			ICustomViewerAction subAction1 = (ICustomViewerAction) returnValue;
			subAction1.setViewer(customViewer);
			return subAction1;
		}
	}

	public static synchronized ClassLoader getClassLoader() {
		return initClassLoader(false);
	}

	public static synchronized void resetClassLoader() {
		cachedClassLoader = null;
		// Rebuilds at once with resetCache true, which is passed on to App.getDynamicMapJarFile.
		initClassLoader(true);
	}

	/**
	 * Gets the cached class loader, creating it on first use.
	 * 
	 * @return the cached class loader
	 */
	private static synchronized ClassLoader initClassLoader(boolean resetCache) {
		if (cachedClassLoader == null) {
			// In web mid-tier mode, or when DEV_ALWAYSLOADSERVERJARS is set, the loader comes from
			// MidInvokeDynamicMethod and is cached unchanged.
			if (App.isWebMid() || DataConstant.DEV_ALWAYSLOADSERVERJARS)
			{
				return cachedClassLoader = MidInvokeDynamicMethod.getClassLoader();
			}
			// The context loader is stored in the cache before the test, and a ManagedClassLoader
			// is kept as the result.
			if ((cachedClassLoader = Thread.currentThread().getContextClassLoader()) instanceof ManagedClassLoader
					&& !App.isWebMid()) {
				return cachedClassLoader;
			} else // 标准模式
			{
				RefParameter<ArrayList<URL>> jars = new RefParameter<ArrayList<URL>>();
				File jf;
				// URLs are collected only when the dynamic map jar file exists; the third-party
				// client jars are then appended.
				if ((jf = App.getDynamicMapJarFile(null, resetCache)) != null && jf.exists()
						|| DataConstant.DEV_ALWAYSLOADSERVERJARS) {
					if (jars.getValue() == null)
						jars.setValue(new ArrayList<URL>());
					try {
						jars.getValue().add(jf.toURI().toURL());
					} catch (MalformedURLException e) {
						throw BKException.dealEx(e);
					}
					addDynamicThirdClientJars(jars);
				}
				ArrayList<URL> classList;
				// With no jars collected, the cache keeps the plain context loader. Otherwise it
				// holds a URLClassLoaderWithTag over the jars, with the context loader as its
				// parent.
				if ((classList = jars.getValue()) != null) {
					URL[] stringArray = toUrlArray(classList);
					cachedClassLoader = new URLClassLoaderWithTag(stringArray, Thread.currentThread().getContextClassLoader());
				} else {
					cachedClassLoader = Thread.currentThread().getContextClassLoader();
				}
			}
		}
		return cachedClassLoader;
	}

	private static URL[] toUrlArray(ArrayList<URL> classList) {
		URL[] stringArray = new URL[classList.size()];
		for (int i = 0, len = stringArray.length; i < len; i++) {
			stringArray[i] = classList.get(i);
		}
		return stringArray;
	}

	/**
	 * Adds a URL for each third-party client jar App returns. A null or empty result adds nothing,
	 * and a malformed URL is rethrown through BKException.dealEx.
	 */
	private static void addDynamicThirdClientJars(RefParameter<ArrayList<URL>> jars) {
		ArrayList<File> dls = App.getDynamicThirdClientJarFiles(null);
		ArrayList<URL> list = jars.getValue();
		if (dls != null) {
			int len;
			if ((len = dls.size()) > 0) {
				if (list == null) {
					list = new ArrayList<URL>();
				}
				for (int i = 0; i < len; i++) {
					try {
						list.add(dls.get(i).toURI().toURL());
					} catch (MalformedURLException e) {
						throw BKException.dealEx(e);
					}
				}
			}
		}
	}

	/**
	 * 调用自定义函数
	 */
	public static Object invokeMethod(BillViewer viewer, String expression, Object[] paraList) throws Throwable {
		int lastDot = -1;
		String metaType = null;
		String fullClsName=null;
		String methodName=null;
		// For example, com.x.Act.run splits at the last dot into class com.x.Act and method run. A
		// dot at index 0 counts as no dot, and then findJavaFile resolves the class from the meta
		// table and the argument count.
		if ((lastDot = expression.lastIndexOf('.')) > 0) {
			fullClsName = expression.substring(0, lastDot);
			methodName = expression.substring(lastDot + 1);
		}
	    else{
	        BillMetaLinkedTable metaTab = viewer == null ? null : viewer.getMetaTable();
            //searchByDispName=false：直接表达式的方式调用自定义函数
            metaType = InvokeCustomMethod.findJavaFile(metaTab, expression, paraList.length, false);
            fullClsName = metaType;
            methodName = expression;
	    }

		ICustomViewerAction subAction1 = viewer.getUIDynamicClsInstance(fullClsName);
		// getMethod picks the method by name against the arguments, and toParameterTypes converts
		// each argument to its declared parameter type.
		Method method = BillHelper.getMethod(subAction1.getClass(), methodName, paraList);

		Object[] data = VariantConvertor.toParameterTypes(paraList, method.getParameterTypes());

		
		// The debug bridge is used only under the new designer, for a class known to ClassIndex,
		// and while a debug thread exists.
		if (DataConstant.isNewDesigner && ClassIndex.instance.hasClass(method.getDeclaringClass().getName())) {
			DebugThread debugThread = DebugThreadManager.instance.getDebugThread();
			if (debugThread != null) { // 在调试环境下
				return JavaDebugBridge.invokeInJavaFrame(UIInVokeDynamicMethod.getClassLoader(), method, subAction1, data,
						StepController.stopAll);
			}
		}
		
		// Exceptions thrown by the target method arrive wrapped in InvocationTargetException.
		return method.invoke(subAction1, data);
	}

}
