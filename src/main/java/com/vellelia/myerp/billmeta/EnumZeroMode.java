package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.AbstractEnum;

public class EnumZeroMode extends AbstractEnum {

	private static final long serialVersionUID = 1L;

	public EnumZeroMode(int aValue) {
		this.set(aValue);
	}
}
