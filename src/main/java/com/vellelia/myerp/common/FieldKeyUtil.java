package com.vellelia.myerp.common;

/**
 * Spreadsheet column letters and 0-based column indexes: 0 is "A", 25 is "Z", 26 is "AA".
 */
public class FieldKeyUtil {
	public static String toColumnID(int columnIndex) {
		StringBuilder sb = new StringBuilder();
		int n = columnIndex + 1;
		while (n > 0) {
			int r = (n - 1) % 26;
			sb.insert(0, (char) ('A' + r));
			n = (n - 1) / 26;
		}
		return sb.toString();
	}

	/**
	 * Letters in either case; anything else gives -1.
	 */
	public static int toColumnIndex(String columnID) {
		if (columnID == null || columnID.length() == 0) {
			return -1;
		}
		int n = 0;
		for (int i = 0; i < columnID.length(); i++) {
			char c = Character.toUpperCase(columnID.charAt(i));
			if (c < 'A' || c > 'Z') {
				return -1;
			}
			n = n * 26 + (c - 'A' + 1);
		}
		return n - 1;
	}
}
