/*
 * Day types, each carrying an integer code that toString and getValue expose.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon;

import com.vellelia.myerp.common.datatype.VariantConvertor;

/// <summary>
/// 列举不同的日期类型
/// </summary>
public enum EDayType {

	DT_UNKNOWN(-1), DT_REST_DAY(0), // 休息日
	DT_WORK_DAY(1); // 工作日

	private EDayType(int value) {
		this.Value = value;
	}

	private int Value;

	@Override
	public String toString() {
		return VariantConvertor.toString(Integer.valueOf(Value));
	}

	/**
	 * Scans the constants linearly. For example, 1 gives DT_WORK_DAY, while an unlisted code such
	 * as 2 throws a RuntimeException rather than returning DT_UNKNOWN.
	 */
	public static EDayType valueOf(int value) {
		EDayType[] aValues = EDayType.values();
		for (int i = 0; i < aValues.length; i++) {
			if (aValues[i].Value == value) {
				return aValues[i];
			}
		}
		throw new RuntimeException("枚举EDayType里没有对应枚举值" + value + "的枚举对象!");
	}

	public int getValue() {
		return Value;
	}

}
