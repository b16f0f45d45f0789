package com.vellelia.myerp.common.pinyin;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese text into pinyin (lower case, no tones) on top of pinyin4j. Characters that are
 * not Chinese are kept as they are.
 */
public class PinyinHelper {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	private PinyinHelper() {
	}

	private static String toPinyin(char c) {
		try {
			String[] py = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			return (py == null || py.length == 0) ? null : py[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}

	/** Full pinyin of every Chinese character, e.g. "单据" gives "danju". */
	public static String getPinYin(String src) {
		if (src == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String py = toPinyin(c);
			if (py == null) {
				sb.append(c);
			} else {
				sb.append(py);
			}
		}
		return sb.toString();
	}

	/** First letter of the pinyin of every Chinese character, e.g. "单据" gives "dj". */
	public static String getPinYinHeadChar(String src) {
		if (src == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String py = toPinyin(c);
			if (py == null) {
				sb.append(c);
			} else {
				sb.append(py.charAt(0));
			}
		}
		return sb.toString();
	}
}
