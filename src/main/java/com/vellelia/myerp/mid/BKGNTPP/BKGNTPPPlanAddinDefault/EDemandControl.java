/*
 * Demand-control codes 0 to 4 as an enum. valueOf(int) finds a stored code by linear search and
 * throws RuntimeException for any unlisted code. toString gives the code's text, not the constant
 * name.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanAddinDefault;

import com.vellelia.myerp.common.datatype.VariantConvertor;

public enum EDemandControl {
	DC_DC_UNKNOW(0),
	DC_MAXIMUM(1),
	DC_SUMMARY(2),
	DC_ORDER(3),
	DC_FORECAST(4);

	private int Value;

	EDemandControl(int value) {
		this.Value = value;
	}

	/**
	 * For DC_ORDER this yields the text of 3, which valueOf(int) maps back.
	 */
	public String toString() {
		return VariantConvertor.toString(this.Value);
	}

	public static EDemandControl valueOf(int value) {
		EDemandControl[] aValues = values();
		for (int i = 0; i < aValues.length; i++) {
			if (aValues[i].Value == value) {
				return aValues[i];
			}
		}

		throw new RuntimeException("枚举EDemandControl里没有对应枚举值" + value + "的枚举对象!");
	}

	public int getValue() {
		return this.Value;
	}

}
