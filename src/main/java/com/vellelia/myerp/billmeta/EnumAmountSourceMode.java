/*
 * Distinguishes two ways an amount is sourced, with values 1 and 2, as shared instances. The
 * constructors are private, so other classes cannot create instances, and typeOf maps an int back
 * to a shared instance.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.AbstractEnum;

public class EnumAmountSourceMode extends AbstractEnum{
	private static final long serialVersionUID = 1L;

	public static final int easmAmountSum_V = 1;

	public static final int easmAmountCurrent_V =2;


	private EnumAmountSourceMode(){
	}

	private EnumAmountSourceMode(int val){
		this.set(val);
	}

	/**
	 * Any int other than 1 or 2 throws, with the value in the message.
	 */
	public static EnumAmountSourceMode typeOf(int val){
		switch (val) {
		case easmAmountSum_V:
			return easmAmountSum;
		case easmAmountCurrent_V:
			return easmAmountCurrent;
		default:
			throw new RuntimeException("Unkown EnumAmountSourceMode:" + val);
		}
	}

	//sum-累计进出; current-当期进出
	public static final EnumAmountSourceMode easmAmountSum = new EnumAmountSourceMode(easmAmountSum_V);

	public static final EnumAmountSourceMode easmAmountCurrent = new EnumAmountSourceMode(easmAmountCurrent_V);

}
