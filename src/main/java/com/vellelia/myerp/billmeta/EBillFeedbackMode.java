package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.AbstractEnum;

public class EBillFeedbackMode extends AbstractEnum {

	private static final long serialVersionUID = 1L;

	public EBillFeedbackMode(int aValue) {
		this.set(aValue);
	}

	/**
	 * The constant whose name equals str, ignoring case, or null.
	 */
	public static EBillFeedbackMode parse(String str) {
		for (java.lang.reflect.Field f : EBillFeedbackMode.class.getFields()) {
			if (f.getType() == EBillFeedbackMode.class && java.lang.reflect.Modifier.isStatic(f.getModifiers())
					&& f.getName().equalsIgnoreCase(str)) {
				try {
					return (EBillFeedbackMode) f.get(null);
				} catch (IllegalAccessException e) {
					return null;
				}
			}
		}
		return null;
	}
}
