/*
 * Resizes an array to end + 1 slots, keeping old entries when preserve is set and filling new or
 * null slots with a fill value. The fill value is either a per-instance default (the shared static
 * instances carry true, zero, zero, an empty string or null), an explicit value, or a fresh object
 * of a given class. Each overload builds the result in an ArrayList and turns it back into an
 * array of the caller's element type. Any failure goes to BKException.dealEx, and whatever that
 * returns is thrown.
 */
package com.vellelia.myerp.common;

import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.exception.BKException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * ReDim工具类
 * @param <T>
 */
public class ReDimUtil<T> {
	/**
	 * Fill value for new and null slots; the same reference goes into every slot, and it stays
	 * null for instances made with the no-argument constructor.
	 */
	private T initObj = null;

	/**
	 * 布尔值
	 */
	public static ReDimUtil<Boolean> BOOLEAN_REDIM = new ReDimUtil<Boolean>(Boolean.valueOf(true));

	/**
	 * bigdecimal
	 */
	public static ReDimUtil<BigDecimal> BIGDECIMAL_REDIM = new ReDimUtil<BigDecimal>(BigDecimal.valueOf(0));

	/**
	 * 整数
	 */
	public static ReDimUtil<Integer> INTEGER_REDIM = new ReDimUtil<Integer>(Integer.valueOf(0));

	/**
	 * 字符串
	 */
	public static ReDimUtil<String> STRING_REDIM = new ReDimUtil<String>("");

	/**
	 * 对象
	 */
	public static ReDimUtil<Object> OBJECT_REDIM = new ReDimUtil<Object>();

	/**
	 * bk书签
	 */
	public static ReDimUtil<BKBookmark> BKBOOKMARK_REDIM = new ReDimUtil<BKBookmark>();

	private ReDimUtil(T obj) {
		this.initObj = obj;
	}
	
	public ReDimUtil(){}

	public T[] reDim(T[] refValue, int start, int end) {
		return reDim(refValue, start, end, true);
	}

	public T[] reDim(T[] refValue, int start, int end, boolean preserve) {
		try {
			ArrayList<T> newArr = new ArrayList<T>();
			// Slots below min (start, capped at the array length) are copied as they are, nulls
			// included; start 0 copies nothing here.
			int min = refValue.length < start ? refValue.length : start;
			// max caps the copied range at the new size end + 1, so end 1 on a three-element array
			// keeps two entries and drops the third.
			int max = refValue.length <= end + 1 ? refValue.length : end + 1;
			if (preserve) {
				for (int i = 0; i < min; i++) {
					newArr.add(i, refValue[i]);
				}
				for (int i = min; i < max; i++) {
					if (refValue[i] != null)
						newArr.add(i, refValue[i]);
					else {
						newArr.add(i, this.initObj);
					}
				}
				// After the increment end is the new length; with length 3 and end 4, slots 3 and
				// 4 get the fill value.
				end++;
				for (int i = max; i < end; i++) {
					newArr.add(i, this.initObj);
				}
			} else {
				// Without preserve the old contents are ignored and all end + 1 slots get the fill
				// value.
				for (int i = 0; i <= end; i++) {
					newArr.add(i, this.initObj);
				}
			}

			// toArray(refValue) yields an array of refValue's runtime type, filling refValue
			// itself when it is long enough, and copyOf then trims the result to exactly the list
			// size.
			return Arrays.copyOf(newArr.toArray(refValue), newArr.size());
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	public T[] reDim(T[] refValue, int start, int end, T initV) {
		return reDim(refValue, start, end, true, initV);
	}

	public T[] reDim(T[] refValue, int start, int end, boolean preserve, T initV) {
		try {
			ArrayList<T> newArr = new ArrayList<T>();
			int min = refValue.length < start ? refValue.length : start;
			int max = refValue.length <= end + 1 ? refValue.length : end + 1;
			if (preserve) {
				for (int i = 0; i < min; i++) {
					newArr.add(i, refValue[i]);
				}
				for (int i = min; i < max; i++) {
					if (refValue[i] != null)
						newArr.add(i, refValue[i]);
					else {
						newArr.add(i, initV);
					}
				}
				end++;
				for (int i = max; i < end; i++) {
					newArr.add(i, initV);
				}
			} else {
				for (int i = 0; i <= end; i++) {
					newArr.add(i, initV);
				}
			}

			return Arrays.copyOf(newArr.toArray(refValue), newArr.size());
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}
	/**
	 * 重新定义数组大小并保留原来的值,空项以clz的新实例填充
	 * 
	 * @param refValue
	 * @param start
	 * @param end
	 * @param clz
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public T[] reDim(T[] refValue, int start, int end, Class clz) throws Throwable {
		return reDim(refValue, start, end, true, clz);
	}

	/**
	 * Like the fill-value overloads, but each null or new slot gets its own object from
	 * clz.newInstance, so clz needs an accessible no-argument constructor and one failing
	 * construction aborts the whole resize.
	 */
	@SuppressWarnings("unchecked")
	public T[] reDim(T[] refValue, int start, int end, boolean preserve, Class<?> clz) {
		try {
			ArrayList<T> newArr = new ArrayList<T>();
			int min = refValue.length < start ? refValue.length : start;
			int max = refValue.length <= end + 1 ? refValue.length : end + 1;
			if (preserve) {
				for (int i = 0; i < min; i++) {
					newArr.add(i, refValue[i]);
				}
				for (int i = min; i < max; i++) {
					if (refValue[i] != null)
						newArr.add(i, refValue[i]);
					else {
						newArr.add(i, (T) clz.newInstance());
					}
				}
				end++;
				for (int i = max; i < end; i++) {
					newArr.add(i, (T) clz.newInstance());
				}
			} else {
				for (int i = 0; i <= end; i++) {
					newArr.add(i, (T) clz.newInstance());
				}
			}

			return Arrays.copyOf(newArr.toArray(refValue), newArr.size());
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}

	}

	/**
	 * Joins the elements with commas, drops the trailing comma and sends the line to
	 * DebugUtil.debug.
	 */
	private static void debugArray(Object[] newArr) {
		String t = "";
		for (int i = 0; i < newArr.length; i++) {
			t += newArr[i] + ",";
		}
		DebugUtil.debug(t.length()>0?t.substring(0,t.length()-1):"");
	}

	/**
	 * Resizes {1,2,3} from start 0: end 4 gives {1,2,3,0,0}, end 3 gives {1,2,3,0} and end 2 gives
	 * {1,2,3}.
	 */
	public static void main(String[] args) {
		try {
			Integer[] arrB = new Integer[] { 1, 2, 3 };
			Integer[] newB = null;
			newB = INTEGER_REDIM.reDim(arrB, 0, 4, true);
			debugArray(newB);

			newB = INTEGER_REDIM.reDim(arrB, 0, 3, true);
			debugArray(newB);

			newB = INTEGER_REDIM.reDim(arrB, 0, 2, true);
			debugArray(newB);

		} catch (Throwable ex) {
			ex.printStackTrace();
		}

	}
}
