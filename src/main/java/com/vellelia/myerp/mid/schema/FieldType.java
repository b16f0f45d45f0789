package com.vellelia.myerp.mid.schema;

/**
 * 列类型码：1 INT，2 VARCHAR，3 DECIMAL，4 DATETIME，5 TIMESTAMP，6 BLOB。
 */
public class FieldType {
	private static final String[] NAMES = { "INT", "VARCHAR", "DECIMAL", "DATETIME", "TIMESTAMP", "BLOB" };

	/**
	 * 类型码转为名称；未知的码返回空串。
	 */
	public static String toString(int type) {
		if (type < 1 || type > NAMES.length) {
			return "";
		}
		return NAMES[type - 1];
	}

	/**
	 * 名称（不分大小写）或数字转为类型码；无法识别时返回 0。
	 */
	public static int parseType(String text) {
		if (text == null) {
			return 0;
		}
		String s = text.trim();
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equalsIgnoreCase(s)) {
				return i + 1;
			}
		}
		try {
			int type = Integer.parseInt(s);
			return type >= 1 && type <= NAMES.length ? type : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
