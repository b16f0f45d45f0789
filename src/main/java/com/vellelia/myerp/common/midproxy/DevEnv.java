package com.vellelia.myerp.common.midproxy;

/**
 * Env made in-process rather than by a login, for tools, tests and checks that need a
 * context before or outside a user session. It starts empty; callers set what they need.
 */
public class DevEnv extends Env {

	private static final long serialVersionUID = 1L;

	public DevEnv() {
		super();
	}
}
