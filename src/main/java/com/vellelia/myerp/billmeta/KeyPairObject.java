package com.vellelia.myerp.billmeta;

/**
 * A bill metadata object stored in a keyed collection under getKey().
 */
public abstract class KeyPairObject extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	public String Key;

	public String getKey() {
		return Key;
	}

	@Override
	public String toString() {
		return getKey();
	}
}
