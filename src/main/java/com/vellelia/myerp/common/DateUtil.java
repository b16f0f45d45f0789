package com.vellelia.myerp.common;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Date helpers. Text is read in the usual forms ("yyyy-MM-dd", "yyyy/MM/dd", "yyyyMMdd", each
 * optionally followed by a time); months in yyyyMM numbers run from 1 to 12.
 */
public class DateUtil {

	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
			"yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd", "yyyy.MM.dd", "yyyyMMddHHmmss",
			"yyyyMMdd", "yyyy-MM", "yyyyMM" };

	private Date date;

	/**
	 * Holds the current date and time.
	 */
	public DateUtil() {
		this.date = new Date();
	}

	public DateUtil(Date date) {
		this.date = date;
	}

	/**
	 * Holds the date of the text; text that is not a date throws.
	 */
	public DateUtil(String s) {
		this.date = getDate(s);
	}

	/**
	 * Holds the value as VariantConvertor.toDate reads it.
	 */
	public void setDate(Object value) {
		this.date = com.vellelia.myerp.common.datatype.VariantConvertor.toDate(value);
	}

	public String getDateString() {
		return format(date, DATE_FORMAT);
	}

	public java.sql.Date getSqlDate() {
		return date == null ? null : new java.sql.Date(date.getTime());
	}

	/**
	 * VB Weekday: the day of the week counted from firstDayOfWeek (1 = Sunday, 2 = Monday, ...
	 * 7 = Saturday), so with 1 Sunday gives 1 and with 2 Monday gives 1.
	 */
	public int getWeekDay(int firstDayOfWeek) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int dow = c.get(Calendar.DAY_OF_WEEK);
		return ((dow - firstDayOfWeek + 7) % 7) + 1;
	}

	/**
	 * The year of the held date, e.g. 2024.
	 */
	public int getYear() {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.YEAR);
	}

	/**
	 * The month of the held date, 1 = January.
	 */
	public int getMonth() {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.MONTH) + 1;
	}

	public static SimpleDateFormat getDateFormat(String pattern) {
		// Callers also write the date as VB does ("YYYY-MM-DD", "YYYY-mm-dd"): without hours, mm
		// is the month.
		pattern = pattern.replace("YYYY", "yyyy").replace("DD", "dd");
		if (pattern.indexOf('H') < 0 && pattern.indexOf('h') < 0)
			pattern = pattern.replace("mm", "MM");
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setLenient(false);
		return f;
	}

	/**
	 * Reads the whole text with the pattern; null when it does not fit.
	 */
	private static Date parse(String s, String pattern) {
		ParsePosition pos = new ParsePosition(0);
		Date d = getDateFormat(pattern).parse(s, pos);
		if (d == null || pos.getIndex() != s.length())
			return null;
		return d;
	}

	/**
	 * The date in any of the usual forms, or null when the text is blank or not a date.
	 */
	public static Date parseDate(String s) {
		if (s == null)
			return null;
		s = s.trim();
		if (s.length() == 0)
			return null;
		if (s.indexOf('T') == 10)
			s = s.replace('T', ' ');
		for (String pattern : PATTERNS) {
			if (pattern.length() > s.length() + 2)
				continue;
			Date d = parse(s, pattern);
			if (d != null)
				return d;
		}
		return null;
	}

	public static boolean isValid(String s) {
		return parseDate(s) != null;
	}

	/**
	 * Like parseDate, but text that is not a date throws.
	 */
	public static Date getDate(String s) {
		Date d = parseDate(s);
		if (d == null && s != null && s.trim().length() > 0)
			throw new IllegalArgumentException("无效的日期:" + s);
		return d;
	}

	/**
	 * Reads the text with the given pattern, as SimpleDateFormat.parse does: text after it (the
	 * time of a timestamp read as "yyyy-MM-dd") is left unread; text that does not fit throws.
	 */
	public static Date getDate(String s, String pattern) {
		if (s == null || s.trim().length() == 0)
			return null;
		if (pattern == null || pattern.length() == 0)
			return getDate(s);
		Date d = getDateFormat(pattern).parse(s.trim(), new ParsePosition(0));
		if (d == null)
			throw new IllegalArgumentException("无效的日期:" + s);
		return d;
	}

	/**
	 * The date of year, month (1 to 12) and day.
	 */
	public static Date getDate(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day);
		return c.getTime();
	}

	/**
	 * The same day at the given time.
	 */
	public static Date getDate(Date date, int hour, int minute, int second) {
		if (date == null)
			return null;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, second);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * The date in the pattern; a null pattern means "yyyy-MM-dd", a null date gives "".
	 */
	public static String format(Date date, String pattern) {
		if (date == null)
			return "";
		return getDateFormat(pattern == null ? DATE_FORMAT : pattern).format(date);
	}

	/**
	 * Date text in any of the usual forms, rewritten in the pattern. Text that is not a date
	 * throws.
	 */
	public static String format(String s, String pattern) {
		if (s == null || s.trim().length() == 0)
			return "";
		Date d = parseDate(s);
		if (d == null && pattern != null)
			d = parse(s.trim(), pattern);
		if (d == null)
			throw new IllegalArgumentException("无效的日期:" + s);
		return format(d, pattern);
	}

	/**
	 * A Date, Calendar or date text in the pattern; null gives "".
	 */
	public static String format(Object value, String pattern) {
		if (value == null)
			return "";
		if (value instanceof Date)
			return format((Date) value, pattern);
		if (value instanceof Calendar)
			return format(((Calendar) value).getTime(), pattern);
		return format(value.toString(), pattern);
	}

	public static String format2(Date date, SimpleDateFormat format) {
		if (date == null)
			return "";
		return format.format(date);
	}

	/**
	 * "yyyy-MM-dd" for a date at midnight, "yyyy-MM-dd HH:mm:ss" when it has a time.
	 */
	public static String getStringValueNew(Date date) {
		if (date == null)
			return "";
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		boolean midnight = c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0
				&& c.get(Calendar.SECOND) == 0;
		return format(date, midnight ? DATE_FORMAT : DATETIME_FORMAT);
	}

	/**
	 * Today, without time.
	 */
	public static java.sql.Date getCurrDate() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return new java.sql.Date(c.getTimeInMillis());
	}

	/**
	 * Now, with time.
	 */
	public static Timestamp getCurrTime() {
		return new Timestamp(System.currentTimeMillis());
	}

	public static String getCurrTimeStr() {
		return getCurrTimeStr(DATETIME_FORMAT);
	}

	public static String getCurrTimeStr(String pattern) {
		return format(new Date(), pattern);
	}

	private static int calendarField(String interval) {
		String i = interval == null ? "" : interval.trim().toLowerCase();
		if (i.equals("yyyy") || i.equals("yy"))
			return Calendar.YEAR;
		if (i.equals("m") || i.equals("mm"))
			return Calendar.MONTH;
		if (i.equals("d") || i.equals("dd") || i.equals("y") || i.equals("w"))
			return Calendar.DAY_OF_MONTH;
		if (i.equals("ww"))
			return Calendar.WEEK_OF_YEAR;
		if (i.equals("h") || i.equals("hh"))
			return Calendar.HOUR_OF_DAY;
		if (i.equals("n") || i.equals("mi"))
			return Calendar.MINUTE;
		if (i.equals("s") || i.equals("ss"))
			return Calendar.SECOND;
		if (i.equals("q"))
			return -1;
		throw new IllegalArgumentException("无效的日期间隔:" + interval);
	}

	/**
	 * VB DateAdd: interval "yyyy" years, "q" quarters, "m" months, "d"/"y"/"w" days, "ww"
	 * weeks, "h" hours, "n" minutes, "s" seconds (case ignored; "dd", "mm", "hh", "ss", "yy"
	 * are also read). A month end that does not exist in the target month becomes its last
	 * day, so 2024-01-31 plus one month is 2024-02-29.
	 */
	public static Date dateAdd(String interval, int number, Date date) {
		if (date == null)
			return null;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int field = calendarField(interval);
		if (field == -1)
			c.add(Calendar.MONTH, number * 3);
		else
			c.add(field, number);
		if (date instanceof java.sql.Date)
			return new java.sql.Date(c.getTimeInMillis());
		if (date instanceof Timestamp)
			return new Timestamp(c.getTimeInMillis());
		return c.getTime();
	}

	/**
	 * The date plus a number of days.
	 */
	public static Date dateAdd(Date date, int days) {
		return dateAdd("d", days, date);
	}

	/**
	 * dateAdd on a VB day number, giving a day number.
	 */
	public static int dateIntAdd(String interval, int number, int day) {
		Date d = com.vellelia.myerp.common.datatype.VariantConvertor.toDate(Integer.valueOf(day));
		return com.vellelia.myerp.common.datatype.VariantConvertor.toInt(dateAdd(interval, number, d));
	}

	/**
	 * Calendar days from begin to end, negative when end is earlier; times are ignored.
	 */
	public static int between(Date begin, Date end) {
		java.time.LocalDate b = new java.sql.Date(begin.getTime()).toLocalDate();
		java.time.LocalDate e = new java.sql.Date(end.getTime()).toLocalDate();
		return (int) java.time.temporal.ChronoUnit.DAYS.between(b, e);
	}

	/**
	 * The first day of the month; month runs from 1 to 12.
	 */
	public static Date getFirstDateInMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getTime();
	}

	/**
	 * The last day of the month, at midnight; month runs from 1 to 12.
	 */
	public static Date getLastDateInMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return c.getTime();
	}

	/**
	 * yyyyMM to a running month number (year * 12 + month - 1), so months can be counted.
	 */
	public static int FMonthToLMonth(int yearMonth) {
		return (yearMonth / 100) * 12 + (yearMonth % 100) - 1;
	}

	/**
	 * The running month number of FMonthToLMonth back to yyyyMM.
	 */
	public static int LMonthToFMonth(int month) {
		return (month / 12) * 100 + (month % 12) + 1;
	}

	public static int getNextMonth(int yearMonth, int count) {
		return LMonthToFMonth(FMonthToLMonth(yearMonth) + count);
	}

	public static int getPreviousMonth(int yearMonth, int count) {
		return LMonthToFMonth(FMonthToLMonth(yearMonth) - count);
	}

	/**
	 * The yyyyMM months from begin up to but not including end.
	 */
	public static Integer[] getMonthBetween(int begin, int end) {
		List<Integer> list = new ArrayList<Integer>();
		for (int m = FMonthToLMonth(begin); m < FMonthToLMonth(end); m++) {
			list.add(LMonthToFMonth(m));
		}
		return list.toArray(new Integer[list.size()]);
	}
}
