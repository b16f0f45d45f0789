package com.vellelia.myerp.common.codebar;

/**
 * An EAN code, whose last digit is a check digit computed from the others.
 */
public interface IEAN {

	public int getCheckBit();
}
