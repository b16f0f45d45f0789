/*
 * Supply methods of a material, coded 1 to 5 as procure, production, subcontract, virtual and
 * service. valueOf(int) finds the constant by its code and throws a RuntimeException for any other
 * value; toString returns the code as text.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.datatype.VariantConvertor;

public enum IndentMethod {
	edsProcure(1),  	// 采购
	edsProduction(2),   //生产
	edsSubContact(3),   //委外
	edsVirtual(4),     //虚拟
	edsService(5);    //服务
	private int Value;

	private IndentMethod(int value) {
		Value = value;
	}

	@Override
	public String toString() {
		return VariantConvertor.toString(Value);
	}

	public static IndentMethod valueOf(int value) {
		IndentMethod[] aValues = values();
		for (int i = 0; i < aValues.length; i++)
			if (aValues[i].Value == value)
				return aValues[i];
		throw new RuntimeException("枚举IndentMethod里没有对应枚举值" + value + "的枚举对象!");
	}

	public int getValue() {
		return Value;
	}
}
