/*
 * Decides whether a value counts as empty by its runtime type: null, empty strings and numeric
 * zeros are empty, and an Integer or Double array is judged by its first element.
 */
package com.vellelia.myerp.common;

import java.math.BigDecimal;

public class UtilType {
	/**
	 * 检查是否为空
	 * 
	 * @param v
	 *            - 值
	 * @return 如果是空 (1) Object == null; (2) String && 长度为0; (3) Integer && 0;
	 *         (4) Double && 0; (5) BigDecimal && signum()==0; (6) Integer[] &&
	 *         (0)<=0; (7) Double[] && (0)<=0; 其他类型断言失败并返回false。
	 */
	public static boolean isEmpty(Object v) {
		if (v == null) {
			return true;
		} else if (v instanceof String) {
			return ((String) v).length() == 0;
		} else if (v instanceof Integer) {
			return ((Integer) v).equals(0);
		} else if (v instanceof Double) {
			// Double.equals treats -0.0 as different from 0.0, so negative zero is not empty.
			return ((Double) v).equals(0.0);
		} else if (v instanceof BigDecimal) {
			return ((BigDecimal) v).signum() == 0;
		} else if (v instanceof Integer[]) {
			// A zero-length array returns false.
			return ((Integer[]) v).length > 0 && ((Integer[]) v)[0] <= 0;
		} else if (v instanceof Double[]) {
			return ((Double[]) v).length > 0 && ((Double[]) v)[0] <= 0.0;
		} else {
			assert (false);
			return false;
		}
	}

}
