package com.vellelia.myerp.dev.mid;

/**
 * A custom middle-tier action; it receives the context it runs in before it is called.
 */
public interface ICustomContextAction {

	void setMidContext(MidContext context);
}
