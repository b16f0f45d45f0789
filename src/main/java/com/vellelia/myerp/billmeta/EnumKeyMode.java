package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.AbstractEnum;

public class EnumKeyMode extends AbstractEnum {

	private static final long serialVersionUID = 1L;

	public EnumKeyMode(int aValue) {
		this.set(aValue);
	}

	public static EnumKeyMode eCommonProp;
	public static EnumKeyMode eExProp;
	public static EnumKeyMode eOnetoMultiProp;

}
