package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.AbstractEnum;

public class EnumRuleStyle extends AbstractEnum {

	private static final long serialVersionUID = 1L;

	public EnumRuleStyle(int aValue) {
		this.set(aValue);
	}
}
