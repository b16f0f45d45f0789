/*
 * Sends log and call-statistics output to the IStub from ContextUtil when one exists, and
 * otherwise prints to the console. getStub is called again at each check, so the stub is never
 * cached here. toString builds a dump of an object's public no-argument getters through
 * reflection. A getter that fails is passed to error and skipped, so the dump still completes.
 */
package com.vellelia.myerp.common;

import com.vellelia.myerp.common.intf.IStub;

import java.lang.reflect.Method;

public class DebugUtil {
	private static IStub getStub() {
		return ContextUtil.getStub();
	}
	
	/*记录一次调用的统计数据，没有stub时直接打印*/
	public static void recordCall(int count1, int count2, long resultNumber, long errorNumber) {
		if (getStub() != null) {
			getStub().recordCall(count1, count2, resultNumber, errorNumber);
		} else {
			// Without a stub the four values are printed comma-separated, e.g. 3,5,100,2.
			System.out.println(count1 + "," + count2 + "," + resultNumber + "," + errorNumber);
		}
	}
	
	public static void testInfo(Object obj) {
		if (getStub() != null) {
			getStub().testInfo(obj);
		} else {
			System.out.println(obj);
		}
	}

	public static void info(Object obj) {
		if (getStub() != null) {
			getStub().info(obj);
		} else {
			System.out.println(obj);
		}
	}

	public static void debug(Object obj) {
		// debug reaches the stub at info level; only debugLogger calls IStub.debug.
		info(obj);
	}

	public static void debugLogger(Object obj) {
		if (getStub() != null) {
			getStub().debug(obj);
		} else {
			System.out.println(obj);
		}
	}

	public static void error(Object obj, Throwable t) {
		if (getStub() != null) {
			getStub().error(obj, t);
		} else {
			t.printStackTrace();
			System.out.println(obj);
		}
	}

	public static void error(Object obj) {
		if (getStub() != null)  {
			// A lone Throwable goes to the two-argument overload with the message "error", so the
			// stub receives it as error(Object, Throwable).
			if(obj instanceof Throwable) {
				error("error",(Throwable)obj);
			} else {
				getStub().error(obj);
			}
		} else {
			// Without a stub, throwables print their stack trace and other values go to
			// System.err, not System.out as elsewhere.
			if (obj instanceof Throwable) {
				((Throwable) obj).printStackTrace();
			} else {
				System.err.println(obj);
			}
		}
	}

	public static void warn(Object obj) {
		if (getStub() != null) {
			getStub().warn(obj);
		} else {
			System.out.println(obj);
		}
	}
	
	public static void asert(boolean flag){
		if(flag){}
	}

	/**
	 * 循环列出传递对象的属性值的列表
	 */
	public static String toString(Object obj) {
		return seePropertyValue(obj);
	}

	/**
	 * 取传递对象的属性值和值的列表
	 */
	private static String seePropertyValue(Object obj) {
		// 记录本次返回的结果
		String result = "";
		result += "\r\n\t";
		String curClsName = obj.getClass().getName();
		// Keeps only the simple class name, e.g. "com.a.Foo" becomes "Foo"; with no dot,
		// lastIndexOf gives -1 and the whole name is kept.
		result += curClsName.substring(curClsName.lastIndexOf('.') + 1,
				curClsName.length());
		result += " ";
		result += "\r\n\t";
		// 循环调用所有的属性公共get方法
		Method methods[] = obj.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			try {
				String MethodName = methods[i].getName();
				String PropertyName = "";
				// getMethods includes inherited public methods, so superclass getters are listed
				// too.
				if (MethodName.startsWith("get")) {
					// 检查是否是有参数的方法，有参数的就不必调用了
					if(methods[i].getParameterTypes().length != 0) {
						continue;
					}
					// 检查是否是java发出的方法
					if(MethodName.equals("getClass")) {
						continue;
					}
					// The "get" prefix is stripped without changing case, e.g. getName yields
					// "[Name:value] ".
					PropertyName = MethodName.substring(3, MethodName
							.length());
					result += "["
							+ PropertyName
							+ ":"
							+ methods[i].invoke(obj) + "]" + " ";
				}
			} catch (Throwable e) {
				error(e);
			}
		}
		return result;
	}
}
