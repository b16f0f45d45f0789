package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.AbstractEnum;

/**
 * The kind of a UI operation: DEFAULT (0) for an ordinary one, or the built-in save, quit, audit,
 * quote and push operations (1 to 5).
 */
public class EBillUIOptType extends AbstractEnum {

	private static final long serialVersionUID = 1L;

	public static final int ConstDEFAULT = 0;
	public static final int ConstSAVE = 1;
	public static final int ConstQUIT = 2;
	public static final int ConstAUDIT = 3;
	public static final int ConstQUOTE = 4;
	public static final int ConstPUSH = 5;

	public static final EBillUIOptType DEFAULT = new EBillUIOptType(ConstDEFAULT);
	public static final EBillUIOptType SAVE = new EBillUIOptType(ConstSAVE);
	public static final EBillUIOptType QUIT = new EBillUIOptType(ConstQUIT);
	public static final EBillUIOptType AUDIT = new EBillUIOptType(ConstAUDIT);
	public static final EBillUIOptType QUOTE = new EBillUIOptType(ConstQUOTE);
	public static final EBillUIOptType PUSH = new EBillUIOptType(ConstPUSH);

	private static final EBillUIOptType[] VALUES = { DEFAULT, SAVE, QUIT, AUDIT, QUOTE, PUSH };

	private static final String[] NAMES = { "DEFAULT", "SAVE", "QUIT", "AUDIT", "QUOTE", "PUSH" };

	public EBillUIOptType(int aValue) {
		this.set(aValue);
	}

	/**
	 * The shared instance of the value; DEFAULT for an unknown value.
	 */
	public static EBillUIOptType getObject(int value) {
		if (value < 0 || value >= VALUES.length) {
			return DEFAULT;
		}
		return VALUES[value];
	}

	/**
	 * The type of the name (ignoring case) or of the number in str; DEFAULT otherwise.
	 */
	public static EBillUIOptType parse(String str) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equalsIgnoreCase(str) || String.valueOf(i).equals(str)) {
				return VALUES[i];
			}
		}
		return DEFAULT;
	}

	@Override
	public String toString() {
		int value = get();
		return value >= 0 && value < NAMES.length ? NAMES[value] : NAMES[0];
	}
}
