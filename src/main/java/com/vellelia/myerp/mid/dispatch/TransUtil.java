/*
 * Static shortcut that translates a string into the language of the given Env through the shared
 * MidTranslate instance.
 */
package com.vellelia.myerp.mid.dispatch;

import com.vellelia.myerp.common.midproxy.Env;

import java.io.Serializable;

public class TransUtil implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public static String T(Env env, String str) {
		return MidTranslate.getTranslate().T(str, env.getLangID());
	}
}
