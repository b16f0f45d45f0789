package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.AbstractEnum;

/**
 * How a pushed bill writes a value back to its source (反写): 1 replaces the value, 2 and 3 add
 * the change to it, 4 subtracts the change from it.
 */
public class EBillFeedbackMode extends AbstractEnum {

	private static final long serialVersionUID = 1L;

	public static final int efmConstDirect = 1;
	public static final int efmConstAdd = 2;
	public static final int efmConstAddChange = 3;
	public static final int efmConstSubtract = 4;

	public static final EBillFeedbackMode efmDirect = new EBillFeedbackMode(efmConstDirect);
	public static final EBillFeedbackMode efmAdd = new EBillFeedbackMode(efmConstAdd);
	public static final EBillFeedbackMode efmAddChange = new EBillFeedbackMode(efmConstAddChange);
	public static final EBillFeedbackMode efmSubtract = new EBillFeedbackMode(efmConstSubtract);

	public static final String sDirect = "Direct";
	public static final String sAdd = "Add";
	public static final String sAddChange = "AddChange";
	public static final String sSubtract = "Subtract";

	public EBillFeedbackMode(int aValue) {
		this.set(aValue);
	}

	public static String toString(int value) {
		switch (value) {
		case efmConstDirect:
			return sDirect;
		case efmConstAdd:
			return sAdd;
		case efmConstAddChange:
			return sAddChange;
		case efmConstSubtract:
			return sSubtract;
		default:
			throw new RuntimeException("未知反写方式" + value);
		}
	}

	@Override
	public String toString() {
		return toString(get());
	}

	/**
	 * The mode of the name (ignoring case) or of the number in str.
	 */
	public static EBillFeedbackMode parse(String str) {
		if (sDirect.equalsIgnoreCase(str) || "1".equals(str)) {
			return efmDirect;
		} else if (sAdd.equalsIgnoreCase(str) || "2".equals(str)) {
			return efmAdd;
		} else if (sAddChange.equalsIgnoreCase(str) || "3".equals(str)) {
			return efmAddChange;
		} else if (sSubtract.equalsIgnoreCase(str) || "4".equals(str)) {
			return efmSubtract;
		}
		throw new RuntimeException("未知反写方式" + str);
	}
}
