package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.AbstractEnum;

public class EFieldRightType extends AbstractEnum {

	private static final long serialVersionUID = 1L;

	public EFieldRightType(int aValue) {
		this.set(aValue);
	}

	public static EFieldRightType eEnabledWhen;
	public static EFieldRightType eVisibleWhen;

}
