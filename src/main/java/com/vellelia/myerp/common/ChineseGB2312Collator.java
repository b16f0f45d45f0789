package com.vellelia.myerp.common;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Locale;

/**
 * Orders Chinese text the way the GB2312 code table does (by pinyin for the first-level
 * characters).
 */
public class ChineseGB2312Collator {
	/**
	 * A new collator from the JDK's rules for Chinese (China), so each caller gets its own
	 * instance.
	 */
	public static RuleBasedCollator getFixedGB2312Collator() {
		return (RuleBasedCollator) ((RuleBasedCollator) Collator.getInstance(Locale.CHINA)).clone();
	}
}
