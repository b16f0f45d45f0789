/*
 * Direction codes for a cost movement, with Out as -1, Move as 0 and In as 1. valueOf(int) looks a
 * constant up by its code, and toString gives that code as text.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.datatype.VariantConvertor;

public enum EssenceMode {
	Out(-1), // 出
	Move(0), // 调拨
	In(1); // 入
	private int Value;

	private EssenceMode(int value) {
		Value = value;
	}

	@Override
	public String toString() {
		return VariantConvertor.toString(Value);
	}

	/**
	 * Uses a linear search over values(); an int with no constant, such as 2, throws a
	 * RuntimeException rather than returning null.
	 */
	public static EssenceMode valueOf(int value) {
		EssenceMode[] aValues = values();
		for (int i = 0; i < aValues.length; i++)
			if (aValues[i].Value == value)
				return aValues[i];
		throw new RuntimeException("枚举EssenceMode里没有对应枚举值" + value + "的枚举对象!");
	}

	public int getValue() {
		return Value;
	}
}
