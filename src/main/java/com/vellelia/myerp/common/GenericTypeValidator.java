package com.vellelia.myerp.common;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;

/**
 * Converts validated text to typed values.
 */
public class GenericTypeValidator {
	/**
	 * With no locale, the text in any of the forms DateUtil.parseDate reads; with a locale, the
	 * locale's short date form, strictly. Null when the text is not a date.
	 */
	public static Date formatDate(String value, Locale locale) {
		if (value == null) {
			return null;
		}
		if (locale == null) {
			return DateUtil.parseDate(value);
		}
		DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, locale);
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = format.parse(value.trim(), pos);
		if (date == null || pos.getIndex() != value.trim().length()) {
			return null;
		}
		return date;
	}
}
