package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.AbstractEnum;

public class EBillUIOptType extends AbstractEnum {

	private static final long serialVersionUID = 1L;

	public EBillUIOptType(int aValue) {
		this.set(aValue);
	}

	public static final String AUDIT = "AUDIT";
	public static final String DEFAULT = "DEFAULT";
	public static final String PUSH = "PUSH";
	public static final String QUIT = "QUIT";
	public static final String QUOTE = "QUOTE";
	public static final String SAVE = "SAVE";

	public static EBillUIOptType getObject(int p0) {
		return null;
	}
}
