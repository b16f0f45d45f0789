package com.vellelia.myerp.dev.mid;

/**
 * Base of custom middle-tier actions: keeps the context set by the caller.
 */
public abstract class AbstractCustomContextAction implements ICustomContextAction {

	private IMidContext midContext;

	public void setMidContext(MidContext context) {
		this.midContext = context;
	}

	public IMidContext getMidContext() {
		return midContext;
	}
}
