package com.vellelia.myerp.billmeta.dom;

/**
 * A property bag stored in a keyed collection under getKey().
 */
public abstract class KeyPairBaseObject extends XMLPropertyBagBaseObject {

	private static final long serialVersionUID = 1L;

	public abstract String getKey();

	@Override
	public String toString() {
		return getKey();
	}
}
