package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.AbstractEnum;

public class EnumDeliverStyle extends AbstractEnum {

	private static final long serialVersionUID = 1L;

	public EnumDeliverStyle(int aValue) {
		this.set(aValue);
	}
}
