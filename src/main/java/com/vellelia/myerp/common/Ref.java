package com.vellelia.myerp.common;

/**
 * Holder for a value passed back through a parameter; the same as RefParameter.
 */
public class Ref<T> extends RefParameter<T> {

	private static final long serialVersionUID = 1L;

	public Ref() {
	}

	public Ref(T v) {
		super(v);
	}
}
