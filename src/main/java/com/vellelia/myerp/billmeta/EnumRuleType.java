package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.AbstractEnum;

public class EnumRuleType extends AbstractEnum {

	private static final long serialVersionUID = 1L;

	public EnumRuleType(int aValue) {
		this.set(aValue);
	}
}
