package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.AbstractEnum;

public class EnumMgtMode extends AbstractEnum {

	private static final long serialVersionUID = 1L;

	public EnumMgtMode(int aValue) {
		this.set(aValue);
	}

	public static final EnumMgtMode emmNormal = new EnumMgtMode(0);
	public static final EnumMgtMode emmReserve = new EnumMgtMode(1);
	public static final EnumMgtMode emmUpdate = new EnumMgtMode(2);

}
