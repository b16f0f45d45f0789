/*
 * Holds a value with a flag telling whether one was ever supplied, so an explicit null given to
 * the constructor or setValue can be told apart from no value at all.
 */
package com.vellelia.myerp.common;

/**
 * 用于RefWithMark传参
 * @param <T>
 */
public class RefWithMark<T> {
	private T refValue;
	private boolean hasRefValue;

	public RefWithMark() {
		this.hasRefValue = false;
	}

	public RefWithMark(T v) {
		this.refValue = v;
		this.hasRefValue = true;
	}

	public T getValue() {
		return refValue;
	}

	public void setValue(T v) {
		refValue = v;
		this.hasRefValue = true;
	}

	public boolean isHasRefValue() {
		return this.hasRefValue;
	}

	@Override
	public String toString() {
		if (refValue == null) {
			return null;
		} else {
			return refValue.toString();
		}
	}
}
