package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.AbstractEnum;

public class EBillFeedbackMode extends AbstractEnum {

	private static final long serialVersionUID = 1L;

	public EBillFeedbackMode(int aValue) {
		this.set(aValue);
	}

	public static void parse(String p0) {}
}
