package com.vellelia.myerp.common.datatype;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.StringUtil;

/**
 * Converts the loosely typed values of bills, formulas and row sets. null and blank text convert
 * to 0, false, "" or a null date; Booleans convert to 1 and 0; numeric text is read as a
 * decimal; dates convert to VB day numbers and back; a BKObject or Ref converts through the
 * value it holds. Text that is not a number
 * makes the numeric conversions throw NumberFormatException.
 */
public class VariantConvertor {

	private static Object unwrap(Object v) {
		while (true) {
			if (v instanceof BKObject) {
				v = ((BKObject) v).getValue();
			} else if (v instanceof com.vellelia.myerp.common.Ref) {
				v = ((com.vellelia.myerp.common.Ref<?>) v).getValue();
			} else {
				return v;
			}
		}
	}

	public static String toString(Object v) {
		v = unwrap(v);
		if (v == null)
			return "";
		if (v instanceof String)
			return (String) v;
		if (v instanceof BigDecimal)
			return ((BigDecimal) v).toPlainString();
		if (v instanceof Double || v instanceof Float) {
			double d = ((Number) v).doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d))
				return v.toString();
			if (d == Math.rint(d) && Math.abs(d) < 1e15)
				return Long.toString((long) d);
			return BigDecimal.valueOf(d).toPlainString();
		}
		if (v instanceof Date)
			return DateUtil.getStringValueNew((Date) v);
		if (v instanceof Calendar)
			return DateUtil.getStringValueNew(((Calendar) v).getTime());
		if (v instanceof Object[])
			return StringUtil.join((Object[]) v, ",");
		return v.toString();
	}

	/**
	 * toString, except that null gives defaultValue.
	 */
	public static String toString(Object v, String defaultValue) {
		v = unwrap(v);
		return v == null ? defaultValue : toString(v);
	}

	/**
	 * The value as shown in a cell of the field: dates as "yyyy-MM-dd", or with the time for a
	 * time stamp field; anything else as toString gives it.
	 */
	public static String vToString(Object v, BillMetaField field) {
		v = unwrap(v);
		if (v instanceof Date && field != null) {
			if (field.FieldType == EBillFieldType.ebftDate)
				return DateUtil.format((Date) v, "yyyy-MM-dd");
			if (field.FieldType == EBillFieldType.ebftTimeStamp)
				return DateUtil.format((Date) v, "yyyy-MM-dd HH:mm:ss");
		}
		return toString(v);
	}

	private static BigDecimal toDecimal(Object v) {
		v = unwrap(v);
		if (v == null)
			return BigDecimal.ZERO;
		if (v instanceof BigDecimal)
			return (BigDecimal) v;
		if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte)
			return BigDecimal.valueOf(((Number) v).longValue());
		if (v instanceof Number)
			return new BigDecimal(v.toString());
		if (v instanceof Boolean)
			return ((Boolean) v).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
		if (v instanceof Date)
			return BigDecimal.valueOf(toDaySerial((Date) v));
		if (v instanceof Calendar)
			return BigDecimal.valueOf(toDaySerial(((Calendar) v).getTime()));
		if (v instanceof Object[]) {
			Object[] a = (Object[]) v;
			return a.length == 0 ? BigDecimal.ZERO : toDecimal(a[0]);
		}
		String s = v.toString().trim();
		if (s.length() == 0)
			return BigDecimal.ZERO;
		if ("true".equalsIgnoreCase(s))
			return BigDecimal.ONE;
		if ("false".equalsIgnoreCase(s))
			return BigDecimal.ZERO;
		return new BigDecimal(s.replace(",", ""));
	}

	/**
	 * Decimals are cut toward zero: 2.7 gives 2 and -2.7 gives -2.
	 */
	public static int toInt(Object v) {
		Object u = unwrap(v);
		if (u instanceof Integer)
			return ((Integer) u).intValue();
		return toDecimal(u).intValue();
	}

	public static long toLong(Object v) {
		Object u = unwrap(v);
		if (u instanceof Long || u instanceof Integer)
			return ((Number) u).longValue();
		return toDecimal(u).longValue();
	}

	public static double toDouble(Object v) {
		Object u = unwrap(v);
		if (u instanceof Number && !(u instanceof BigDecimal))
			return ((Number) u).doubleValue();
		return toDecimal(u).doubleValue();
	}

	public static BigDecimal toBigDecimal(Object v) {
		Object u = unwrap(v);
		if (u instanceof Double || u instanceof Float)
			return BigDecimal.valueOf(((Number) u).doubleValue());
		return toDecimal(u);
	}

	/**
	 * true for Boolean true, a non-zero number, or text "true", "yes", "y" or "t" in any case or
	 * a non-zero number. Everything else, null and blank included, is false.
	 */
	public static boolean toBoolean(Object v) {
		v = unwrap(v);
		if (v == null)
			return false;
		if (v instanceof Boolean)
			return ((Boolean) v).booleanValue();
		if (v instanceof Number)
			return ((Number) v).doubleValue() != 0;
		if (v instanceof Object[]) {
			Object[] a = (Object[]) v;
			return a.length > 0 && toBoolean(a[0]);
		}
		String s = v.toString().trim();
		if (s.length() == 0)
			return false;
		if ("true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s) || "y".equalsIgnoreCase(s)
				|| "t".equalsIgnoreCase(s))
			return true;
		if (StringUtil.isNumeric(s))
			return Double.parseDouble(s) != 0;
		return false;
	}

	public static boolean toBool(Object v) {
		return toBoolean(v);
	}

	/**
	 * toBoolean, except that null or blank gives defaultValue.
	 */
	public static Boolean toShallowBoolean(Object v, boolean defaultValue) {
		v = unwrap(v);
		if (StringUtil.isTrimBlankOrNull(v))
			return defaultValue;
		return toBoolean(v);
	}

	/**
	 * Like toShallowBoolean, but an array is read through its first element, and an empty one
	 * gives defaultValue.
	 */
	public static boolean toDeepBoolean(Object v, boolean defaultValue) {
		v = unwrap(v);
		while (v instanceof Object[]) {
			Object[] a = (Object[]) v;
			if (a.length == 0)
				return defaultValue;
			v = unwrap(a[0]);
		}
		return toShallowBoolean(v, defaultValue);
	}

	private static final LocalDate DAY_ZERO = LocalDate.of(1899, 12, 30);

	/**
	 * Day number of a date as in VB: whole days since 1899-12-30, plus the time as a fraction of
	 * a day.
	 */
	private static double toDaySerial(Date d) {
		LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(d.getTime()), ZoneId.systemDefault());
		long days = ChronoUnit.DAYS.between(DAY_ZERO, t.toLocalDate());
		double fraction = t.toLocalTime().toNanoOfDay() / 86400e9;
		return days + fraction;
	}

	private static Date fromDaySerial(double serial) {
		long days = (long) Math.floor(serial);
		long millis = Math.round((serial - days) * 86400000d);
		LocalDateTime t = DAY_ZERO.plusDays(days).atStartOfDay().plus(millis, ChronoUnit.MILLIS);
		return Date.from(t.atZone(ZoneId.systemDefault()).toInstant());
	}

	/**
	 * A date, or null for null and blank text. Text is read by DateUtil.parseDate; a number is a
	 * VB day number (days since 1899-12-30, the fraction being the time), so toDate(toInt(d) + 1)
	 * is the next day.
	 */
	public static Date toDate(Object v) {
		v = unwrap(v);
		if (v == null)
			return null;
		if (v instanceof Date)
			return (Date) v;
		if (v instanceof Calendar)
			return ((Calendar) v).getTime();
		if (v instanceof Number)
			return fromDaySerial(((Number) v).doubleValue());
		String s = v.toString().trim();
		if (s.length() == 0)
			return null;
		Date d = DateUtil.parseDate(s);
		if (d == null)
			throw new IllegalArgumentException("无效的日期:" + s);
		return d;
	}

	public static Timestamp toTimestamp(Object v) {
		Date d = toDate(v);
		if (d == null)
			return null;
		if (d instanceof Timestamp)
			return (Timestamp) d;
		return new Timestamp(d.getTime());
	}

	public static BKDate toBKDate(Object v) {
		return new BKDate(toDate(v));
	}

	/**
	 * An array as it is, a collection as its elements, null as an empty array and any other
	 * value as a one-element array.
	 */
	public static Object[] toObjectArray(Object v) {
		if (v instanceof BKArray)
			v = ((BKArray) v).getValue();
		if (v == null)
			return new Object[0];
		if (v instanceof Object[])
			return (Object[]) v;
		if (v instanceof Collection)
			return ((Collection<?>) v).toArray();
		if (v instanceof int[]) {
			int[] a = (int[]) v;
			Object[] r = new Object[a.length];
			for (int i = 0; i < a.length; i++)
				r[i] = a[i];
			return r;
		}
		return new Object[] { v };
	}

	public static Integer[] toIntArray(Object v) {
		Object[] a = toObjectArray(v);
		Integer[] r = new Integer[a.length];
		for (int i = 0; i < a.length; i++)
			r[i] = toInt(a[i]);
		return r;
	}

	public static double[] toDoubleArray(Object v) {
		Object[] a = toObjectArray(v);
		double[] r = new double[a.length];
		for (int i = 0; i < a.length; i++)
			r[i] = toDouble(a[i]);
		return r;
	}

	public static BigDecimal[] toBigDecimalArray(Object v) {
		Object[] a = toObjectArray(v);
		BigDecimal[] r = new BigDecimal[a.length];
		for (int i = 0; i < a.length; i++)
			r[i] = toBigDecimal(a[i]);
		return r;
	}

	public static Date[] toDateArray(Object v) {
		Object[] a = toObjectArray(v);
		Date[] r = new Date[a.length];
		for (int i = 0; i < a.length; i++)
			r[i] = toDate(a[i]);
		return r;
	}

	/**
	 * null, blank text or an empty array.
	 */
	public static boolean isEmpty(Object v) {
		v = unwrap(v);
		if (v == null)
			return true;
		if (v instanceof Object[])
			return ((Object[]) v).length == 0;
		if (v instanceof Collection)
			return ((Collection<?>) v).isEmpty();
		return v.toString().length() == 0;
	}

	/**
	 * Compares as numbers when either side is a number, as dates when either is a date, and as
	 * text otherwise. null and blank text equal each other.
	 */
	public static boolean isEquals(Object a, Object b) {
		a = unwrap(a);
		b = unwrap(b);
		if (a == b)
			return true;
		boolean aEmpty = a == null || (a instanceof String && ((String) a).length() == 0);
		boolean bEmpty = b == null || (b instanceof String && ((String) b).length() == 0);
		if (aEmpty || bEmpty)
			return aEmpty && bEmpty;
		return compare(a, b) == 0;
	}

	/**
	 * Whether a sorts before b: numbers by value, dates by time, anything else as text. null
	 * sorts first.
	 */
	public static boolean before(Object a, Object b) {
		a = unwrap(a);
		b = unwrap(b);
		if (a == null)
			return b != null;
		if (b == null)
			return false;
		return compare(a, b) < 0;
	}

	private static int compare(Object a, Object b) {
		if (a instanceof Date || b instanceof Date) {
			Date da = toDate(a);
			Date db = toDate(b);
			return da.compareTo(db);
		}
		if (a instanceof Boolean || b instanceof Boolean)
			return Boolean.compare(toBoolean(a), toBoolean(b));
		if (a instanceof Number || b instanceof Number) {
			if (StringUtil.isNumeric(a) && StringUtil.isNumeric(b))
				return toDecimal(a).compareTo(toDecimal(b));
		}
		return toString(a).compareTo(toString(b));
	}

	/**
	 * The smaller of two periods; a null or blank one gives the other.
	 */
	public static Object getMinPeriod(Object p1, Object p2) {
		if (isEmpty(p1))
			return p2;
		if (isEmpty(p2))
			return p1;
		return before(p2, p1) ? p2 : p1;
	}

	/**
	 * The larger of two periods; a null or blank one gives the other.
	 */
	public static Object getMaxPeriod(Object p1, Object p2) {
		if (isEmpty(p1))
			return p2;
		if (isEmpty(p2))
			return p1;
		return before(p1, p2) ? p2 : p1;
	}

	/**
	 * Converts each value to the parameter type at its index, for a reflective call. Values
	 * beyond the parameter list are dropped, missing ones are null.
	 */
	public static Object[] toParameterTypes(Object[] values, Class<?>[] types) {
		Object[] r = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			Object v = values != null && i < values.length ? values[i] : null;
			r[i] = toType(v, types[i]);
		}
		return r;
	}

	private static Object toType(Object v, Class<?> t) {
		if (t == int.class || t == Integer.class)
			return v == null && t == Integer.class ? null : Integer.valueOf(toInt(v));
		if (t == long.class || t == Long.class)
			return v == null && t == Long.class ? null : Long.valueOf(toLong(v));
		if (t == double.class || t == Double.class)
			return v == null && t == Double.class ? null : Double.valueOf(toDouble(v));
		if (t == boolean.class || t == Boolean.class)
			return v == null && t == Boolean.class ? null : Boolean.valueOf(toBoolean(v));
		if (t == String.class)
			return v == null ? null : toString(v);
		if (t == BigDecimal.class)
			return v == null ? null : toBigDecimal(v);
		if (t == Timestamp.class)
			return toTimestamp(v);
		if (t == Date.class)
			return toDate(v);
		if (t == Integer[].class)
			return v == null ? null : toIntArray(v);
		if (t == Object[].class)
			return v == null ? null : toObjectArray(v);
		return v;
	}

	/**
	 * Reads a Java-serialized object.
	 */
	public static Object toObject(byte[] bytes) throws Exception {
		if (bytes == null)
			return null;
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
