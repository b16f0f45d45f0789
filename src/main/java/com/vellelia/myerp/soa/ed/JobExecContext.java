/*
 * Holds a job's named parameters and custom attributes as a name-to-object map, and builds the
 * default message subject from the default DSN.
 */
package com.vellelia.myerp.soa.ed;

import com.vellelia.myerp.common.EnvUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 任务执行上下文，传递各种参数、自定义属性
 * 
 */
public class JobExecContext implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 属性数组
	 */
	private Map<String, Object> attributes;

	public JobExecContext() {
		attributes = new HashMap<String, Object>();
	}

	public JobExecContext(Map<String, Object> args) {
		// The caller's map is kept by reference, so later changes on either side are shared.
		// getAttribute tolerates a null map; the other methods would throw NullPointerException.
		this.attributes = args;
	}

	public boolean containsAttribute(String name) {
		return this.attributes.containsKey(name);
	}

	public Iterator<String> getAttributeNamesIterator() {
		return attributes.keySet().iterator();
	}

	/**
	 * 获取属性
	 * 
	 * @param name
	 */
	public Object getAttribute(String name) {
		return getAttribute(name, null);
	}

	/**
	 * 获取属性
	 * 
	 * @param name
	 * @param defaultValue
	 */
	public Object getAttribute(String name, Object defaultValue) {
		// A key stored with a null value returns null, not defaultValue, because containsKey is
		// checked rather than the value.
		if ((attributes != null) && attributes.containsKey(name)) {
			Object obj = attributes.get(name);
			return obj;
		} else {
			return defaultValue;
		}
	}

	/**
	 * 设置属性
	 */
	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	/**
	 * 清空属性-重用上下文可以利用此方式
	 */
	public void clear() {
		attributes.clear();
	}

	public static String getDefaultSubject() {
		// Yields "distributes_" followed by the default DSN.
		return "distributes_" + EnvUtil.getDefaultDSN();
	}
}
