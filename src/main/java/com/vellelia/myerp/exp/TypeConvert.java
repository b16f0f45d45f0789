package com.vellelia.myerp.exp;

import java.math.BigDecimal;

import unnamed.ChineseCurrencyConverter;

/**
 * Conversions of expression results: to boolean, to text, and to Chinese upper-case numerals.
 */
public class TypeConvert {

	private static final String[] DIGITS = { "零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖" };

	private static final String[] UNITS = { "", "拾", "佰", "仟" };

	private static final String[] GROUPS = { "", "万", "亿", "万亿" };

	/**
	 * null is false; a Boolean is itself; a number is true when not zero; text is true when it is
	 * "true" (any case) or a number other than zero.
	 */
	public static boolean getBoolean(Object value) {
		if (value == null) {
			return false;
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).signum() != 0;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue() != 0;
		}
		String s = value.toString().trim();
		if (s.equalsIgnoreCase("true")) {
			return true;
		}
		try {
			return new BigDecimal(s).signum() != 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * null is ""; a BigDecimal is written without exponent.
	 */
	public static String getString(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		return value.toString();
	}

	/**
	 * 人民币大写, for example 1234.5 gives 壹仟贰佰叁拾肆元伍角.
	 */
	public static String rmbdx(BigDecimal value) {
		return ChineseCurrencyConverter.toChineseAmount(value);
	}

	/**
	 * Upper-case Chinese numeral of value rounded to scale decimals, followed by unit. Decimals are
	 * read digit by digit after 点 and trailing zeros are dropped, for example 123.50 with unit 公斤
	 * gives 壹佰贰拾叁点伍公斤.
	 */
	public static String chinesedx(BigDecimal value, String unit, int scale) {
		BigDecimal v = value.setScale(Math.max(scale, 0), BigDecimal.ROUND_HALF_UP);
		StringBuilder sb = new StringBuilder();
		if (v.signum() < 0) {
			sb.append("负");
			v = v.negate();
		}
		String plain = v.toPlainString();
		int dot = plain.indexOf('.');
		String intPart = dot < 0 ? plain : plain.substring(0, dot);
		String decPart = dot < 0 ? "" : plain.substring(dot + 1);
		sb.append(integerToChinese(intPart));
		int end = decPart.length();
		while (end > 0 && decPart.charAt(end - 1) == '0') {
			end--;
		}
		if (end > 0) {
			sb.append("点");
			for (int i = 0; i < end; i++) {
				sb.append(DIGITS[decPart.charAt(i) - '0']);
			}
		}
		if (unit != null) {
			sb.append(unit);
		}
		return sb.toString();
	}

	private static String integerToChinese(String digits) {
		digits = digits.replaceFirst("^0+(?=.)", "");
		if (digits.equals("0")) {
			return DIGITS[0];
		}
		StringBuilder sb = new StringBuilder();
		int len = digits.length();
		boolean pendingZero = false;
		for (int i = 0; i < len; i++) {
			int d = digits.charAt(i) - '0';
			int pos = len - 1 - i;
			if (d == 0) {
				pendingZero = true;
			} else {
				if (pendingZero && sb.length() > 0) {
					sb.append(DIGITS[0]);
				}
				pendingZero = false;
				sb.append(DIGITS[d]).append(UNITS[pos % 4]);
			}
			if (pos % 4 == 0 && pos > 0) {
				int groupStart = Math.max(0, i - 3);
				if (!digits.substring(groupStart, i + 1).matches("0+")) {
					sb.append(GROUPS[(pos / 4) % GROUPS.length]);
				}
			}
		}
		return sb.toString();
	}
}
