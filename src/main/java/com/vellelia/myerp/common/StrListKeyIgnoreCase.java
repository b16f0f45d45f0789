package com.vellelia.myerp.common;

import java.util.ArrayList;

/**
 * A list whose contains compares String elements ignoring case.
 */
public class StrListKeyIgnoreCase<E> extends ArrayList<E> {
	private static final long serialVersionUID = 1L;

	public StrListKeyIgnoreCase() {
	}

	@Override
	public boolean contains(Object o) {
		if (!(o instanceof String)) {
			return super.contains(o);
		}
		for (E e : this) {
			if (e instanceof String && ((String) e).equalsIgnoreCase((String) o)) {
				return true;
			}
		}
		return false;
	}
}
