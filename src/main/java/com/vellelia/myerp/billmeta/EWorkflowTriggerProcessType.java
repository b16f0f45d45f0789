package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.AbstractEnum;

public class EWorkflowTriggerProcessType extends AbstractEnum {

	private static final long serialVersionUID = 1L;

	public EWorkflowTriggerProcessType(int aValue) {
		this.set(aValue);
	}

	public static EWorkflowTriggerProcessType Overwrite;

	public static void parse(String p0) {}
}
