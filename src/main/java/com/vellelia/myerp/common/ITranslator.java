package com.vellelia.myerp.common;

/**
 * Translates UI text; one instance is installed process-wide (null until the app sets one).
 */
public abstract class ITranslator {
	private static ITranslator translate = null;

	public static ITranslator getTranslate() {
		return translate;
	}

	public static void setTranslate(ITranslator t) {
		translate = t;
	}

	public abstract String T(String str);
}
