/*
 * Holds one column value of a row-set entry: a lower-cased column name, the value it started with
 * and its current value. compareCurValue orders two entries by their current values. It branches
 * on the runtime type of this entry's value and converts or checks the other value to match, so at
 * most one type block sets the result.
 */
package com.vellelia.myerp.common.rowset;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.math.BigDecimal;
import java.util.Date;

public class BKRowSetEntity {

	public BKRowSetEntity(String colName, Object colValue) {
		// Lower-casing makes the stored name match regardless of case; a null colName throws
		// NullPointerException.
		this.name = colName.toLowerCase();
		this.initValue = colValue;
		// The current value starts as the same object as the initial value.
		this.curValue = this.initValue;
	}

	public String name = null;

	public Object initValue = null;

	public Object curValue = null;

	public Object getCurValue() {
		return this.curValue;
	}

	/**
	 * Orders the current values of two entities. Any other argument type throws
	 * ClassCastException. A current value of an unhandled type, or null against anything but a
	 * string, yields 0, which means equal to anything.
	 */
	public final int compareCurValue(Object aCompareValue) {
		// 0:equal, positive:this>value, negative:this<value
		int result = 0;
		String aStr = null;

		if (aCompareValue instanceof BKRowSetEntity) {
			aCompareValue = ((BKRowSetEntity) aCompareValue).getCurValue();
			Object curValue = this.getCurValue();

			// A null current value sorts before a string argument.
			if (curValue == null && aCompareValue instanceof String) {
				result = -1;
			}
			if (curValue instanceof String) {
				if (aCompareValue instanceof String) {
					aStr = (String) curValue;
					String aStr1 = (String) aCompareValue;
					// Compares without regard to case: "Abc" against "abd" gives a negative result
					// because 'c' precedes 'd'.
					result = aStr.toLowerCase().compareTo(aStr1.toLowerCase());
				}
				else if (aCompareValue instanceof Date) {
					Date curDate = VariantConvertor.toDate(curValue);
					// A string that VariantConvertor cannot turn into a date sorts after the
					// argument date.
					if (curDate == null) {
						return 1;
					}
					result = curDate.compareTo((Date) aCompareValue);
				}
				else if (aCompareValue instanceof Integer) {
					String str = aCompareValue.toString();
					// The Integer is compared as text, so "10" against 9 is negative because '1'
					// precedes '9'.
					result = ((String) curValue).compareTo(str);
				}
				else if (aCompareValue == null) {
					// A null argument sorts before a current string.
					result = 1;
				}
				else {
					throw new ClassCastException();
				}
			}
			if (curValue instanceof BigDecimal) {
				if (aCompareValue instanceof Integer) {
					// An Integer argument is widened to BigDecimal so that it can be compared
					// numerically.
					aCompareValue = new BigDecimal(((Integer) aCompareValue).intValue());
				}

				if (!(aCompareValue instanceof BigDecimal)) {
					throw new ClassCastException();
				}

				// compareTo ignores scale, so 2.5 against 2.50 gives 0.
				result = ((BigDecimal) curValue).compareTo((BigDecimal) aCompareValue);
			}
			if (curValue instanceof Double) {
				double b = VariantConvertor.toDouble(aCompareValue);
				result = ((Double) curValue).compareTo(Double.valueOf(b));
			}
			if (curValue instanceof Long) {
				long b = VariantConvertor.toLong(aCompareValue);
				result = ((Long) curValue).compareTo(Long.valueOf(b));
			}
			if (curValue instanceof Date) {
				// Whenever StringUtil.isBlankOrStrNull accepts the argument, the current date
				// sorts after it.
				if (StringUtil.isBlankOrStrNull(aCompareValue)) {
					return 1;
				}
				else if (aCompareValue instanceof Date) {
					result = ((Date) curValue).compareTo((Date) aCompareValue);
				}
				else if (aCompareValue instanceof String) {
					Date aDate = VariantConvertor.toDate(aCompareValue);
					// When the string yields no date, it sorts after the current date.
					if (aDate == null) {
						return -1;
					}
					result = ((Date) curValue).compareTo(aDate);
				}
				else {
					throw new ClassCastException();
				}
			}
			// 某些情况下未找到对象的时候，需要有应对方案
			if (curValue instanceof Integer) {
				if (aCompareValue == null) {
					// A null argument is treated as 0, so a current value of 5 against null is
					// positive.
					aCompareValue = Integer.valueOf(0);
				}

				if (aCompareValue instanceof Integer) {
					result = ((Integer) curValue).compareTo((Integer) aCompareValue);
				}
				else if (aCompareValue instanceof Double) {
					// The Double is converted to an int by VariantConvertor before the comparison.
					result = ((Integer) curValue).compareTo(Integer.valueOf(VariantConvertor
							.toInt(aCompareValue)));
				}
				else if (aCompareValue instanceof BigDecimal) {
					result = new BigDecimal(((Integer) curValue).intValue())
							.compareTo((BigDecimal) aCompareValue);
				}
				else if(aCompareValue instanceof BKBookmark) {
				    // A bookmark is compared by the number that getI returns.
				    result = ((Integer) curValue).compareTo(Integer.valueOf(((BKBookmark) aCompareValue).getI()));
				}
				else if(aCompareValue instanceof String) {
					// Integer.valueOf throws NumberFormatException when the string is not an
					// integer.
					result = ((Integer) curValue).compareTo(Integer.valueOf((String)aCompareValue));
				}
				else  {
					throw new ClassCastException();
				}
			}
		}
		else {
			// Any argument that is not an entity is rejected.
			throw new ClassCastException();
		}
		return result;
	}
}
