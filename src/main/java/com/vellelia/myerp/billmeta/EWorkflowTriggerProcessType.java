package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.AbstractEnum;

public class EWorkflowTriggerProcessType extends AbstractEnum {

	private static final long serialVersionUID = 1L;

	public EWorkflowTriggerProcessType(int aValue) {
		this.set(aValue);
	}

	public static EWorkflowTriggerProcessType Overwrite;

	/**
	 * The constant whose name equals str, ignoring case, or null.
	 */
	public static EWorkflowTriggerProcessType parse(String str) {
		for (java.lang.reflect.Field f : EWorkflowTriggerProcessType.class.getFields()) {
			if (f.getType() == EWorkflowTriggerProcessType.class && java.lang.reflect.Modifier.isStatic(f.getModifiers())
					&& f.getName().equalsIgnoreCase(str)) {
				try {
					return (EWorkflowTriggerProcessType) f.get(null);
				} catch (IllegalAccessException e) {
					return null;
				}
			}
		}
		return null;
	}
}
