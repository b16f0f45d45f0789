/*
 * Distinguishes grouping by data from grouping by dictionary as two single instances, with caption
 * and code conversions like the sibling cell enums.
 */
package com.vellelia.myerp.common;

public class ECellGroupType extends AbstractEnum {
	private static final long serialVersionUID = 1L;

	private ECellGroupType() {
	}

	private ECellGroupType(int v) {
		set(v);
	}

	@Override
	public String toString() {

		if (this == etData) {
			return "数据分组";
		} else if (this == etDict) {
			return "字典分组";
		} else {
			throw new RuntimeException("未知类型:" + value);
		}
	}

	public static ECellGroupType parse(String v) {
		if (v.equalsIgnoreCase("数据分组")) {
			return etData;
		} else if (v.equalsIgnoreCase("字典分组")) {
			return etDict;
		} else {
			throw new RuntimeException("未知类型" + v);
		}
	}

	public static ECellGroupType getObject(int v) {
		switch (v) {
		case etConstData:
			return etData;
		case etConstDict:
			return etDict;
		default:
			throw new RuntimeException("未知类型" + v);
		}
	}

	/**
	 * Here etData is 0 and etDict is 1, the reverse of the codes with the same names in
	 * ECellExpandType, so codes from the two types cannot be swapped.
	 */
	public static final int etConstData = 0;
	public static final ECellGroupType etData = new ECellGroupType(
			etConstData);

	public static final int etConstDict = 1;
	public static final ECellGroupType etDict = new ECellGroupType(
			etConstDict);

	/**
	 * Order follows the codes, so GroupTypes[v] equals getObject(v) for 0 and 1.
	 */
	public final static ECellGroupType GroupTypes[] = { etData, etDict };

}
