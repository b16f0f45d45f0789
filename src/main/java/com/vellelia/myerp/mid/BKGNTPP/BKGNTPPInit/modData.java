package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit;

/**
 * Both fields start null. GError and GUtil expose only static methods.
 */
public class modData {
	public static GError goError;
	public static GUtil goUtil;
}
