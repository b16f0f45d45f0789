/*
 * Mutable holder that lets a method hand a value back through its argument; refValue is public, so
 * callers may also read or write it directly.
 */
package com.vellelia.myerp.common;

import java.io.Serializable;

/**
 * 用于RefParameter传参
 * @param <T>
 */
public class RefParameter<T> implements Serializable {

	private static final long serialVersionUID = 1L;
	public T refValue;

	public RefParameter() {
	}

	public RefParameter(T v) {
		this.refValue = v;
	}

	public T getValue() {
		return refValue;
	}

	public void setValue(T v) {
		refValue = v;
	}
	
	// 若数据为空，返回true
	public boolean isEmpty() {
		// Null is tested first because toString returns null then, and length() would throw.
		return (this.getValue() == null || this.toString().length() == 0);		
	}

	@Override
	public String toString() {
		if (this.refValue == null) {
			return null;
		} else {
			return this.refValue.toString();
		}
	}
}
