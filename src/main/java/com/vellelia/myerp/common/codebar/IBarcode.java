package com.vellelia.myerp.common.codebar;

/**
 * A barcode value that can be turned into the character string drawn with the matching barcode
 * font.
 */
public interface IBarcode {

	/** The font string of the value; with bValidate the value is checked first. */
	public String getNativeString(boolean bValidate) throws Throwable;

	/** true for a valid value; an invalid one throws BKError. */
	public boolean validate() throws Throwable;
}
