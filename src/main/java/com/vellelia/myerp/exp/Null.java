package com.vellelia.myerp.exp;

/**
 * Marker for a null expression result. Exp keeps the single instance returned by getNull.
 */
public class Null {
	/**
	 * Constructor for the Null object
	 */
	protected Null() {
	}

	/**
	 * @return a string representation of the object.
	 */
	@Override
	public String toString() {
		return "null";
	}

	/**
	 * @return 特殊的字符串表示
	 */
	public String toSpecialString() {
		return "boke special null";
	}
}
