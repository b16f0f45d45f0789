package com.vellelia.myerp.common;

/**
 * Case conversion of typed text: 0 leaves it, 1 makes it upper case.
 */
public final class EnumTextCase extends AbstractEnum {
	private static final long serialVersionUID = 1L;

	public static final EnumTextCase eNOCHANGE = new EnumTextCase(0);
	public static final EnumTextCase eUPER = new EnumTextCase(1);

	private EnumTextCase(int v) {
		set(v);
	}
}
