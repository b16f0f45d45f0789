package com.vellelia.myerp.common;

/**
 * Status of a dictionary record, with the value stored in its Status column: initial -1,
 * ready for use 0, in use 1, deleted 2.
 */
public enum EDictRecStatus {
	edrsINIT(-1), edrsFORUSE(0), edrsINUSE(1), edrsDELETED(2);

	private final int value;

	private EDictRecStatus(int value) {
		this.value = value;
	}

	public int toInteger() {
		return value;
	}

	public int get() {
		return value;
	}

	/**
	 * The status of a Status column value; an unknown value throws.
	 */
	public static EDictRecStatus getE(int value) {
		for (EDictRecStatus e : values()) {
			if (e.value == value)
				return e;
		}
		throw new RuntimeException("未知字典状态:" + value);
	}
}
