package com.vellelia.myerp.common;

/**
 * An unsynchronized string buffer whose append returns itself for chaining; null appends "null".
 */
public class BKStringBuffer {
	private final StringBuilder sb = new StringBuilder();

	public BKStringBuffer() {
	}

	public BKStringBuffer append(String s) {
		sb.append(s);
		return this;
	}

	@Override
	public String toString() {
		return sb.toString();
	}
}
