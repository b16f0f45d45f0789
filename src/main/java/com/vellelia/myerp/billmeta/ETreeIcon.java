package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.AbstractEnum;

public class ETreeIcon extends AbstractEnum {

	private static final long serialVersionUID = 1L;

	public ETreeIcon(int aValue) {
		this.set(aValue);
	}

	public static ETreeIcon eBlank;
	public static ETreeIcon eDir;
	public static ETreeIcon eError;
	public static ETreeIcon eGreen;
	public static ETreeIcon eRed;

}
