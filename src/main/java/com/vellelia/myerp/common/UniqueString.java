/*
 * Turns an integer id into a distinct string from a fixed pool, adding the quotient as a suffix
 * past the pool's end; a static check rejects duplicate pool entries when the class loads.
 */
package com.vellelia.myerp.common;

import java.io.Serializable;
import java.util.HashMap;

//由字符串池生成的唯一字符串
class UniqueString implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final String[] stringPool = new String[] { "zxw", "wyh", "zfw", "ldy", "xr", "cbb", "cc", "fh", "xdj",
			"ww", "sjl", "zcf", "zk", "mj", "lpj", "lqf", "ys", "hy", "pxy", "wfr", "ylm", "yxq", "sgk" };

	static {
		HashMap<String, String> m = new HashMap<String, String>();
		for (String s : stringPool) {
			if (m.containsKey(s)) {
				throw new RuntimeException("字符串池重复");
			}

			m.put(s, null);
		}
	}

	public String content;

	protected UniqueString() {

	}

	UniqueString(int clusterId) {
		int lengthPool = stringPool.length;

		if (clusterId < lengthPool) {
			this.content = stringPool[clusterId];
		} else {
			// For example, id 25 with the 23 entries gives entry 2 followed by "1"; a negative id
			// indexes the array out of bounds.
			this.content = (stringPool[clusterId % lengthPool] + (clusterId / lengthPool)).intern();
		}
	}

	@Override
	public String toString() {
		return this.content;
	}
}
