/*
 * Returns the part of a connector edge's label text before its first comma.
 */
package unnamed;

public final class LoginNames {
	public static String getLoginName(ConnectorEdge edge) {
		String str = edge.getText();
		return beforeComma(str);
	}

	/**
	 * Null, empty or comma-free text gives ""; "ops,Admin" gives "ops".
	 */
	public static String beforeComma(String str) {
		if (str == null || str.isEmpty()) {
			return "";
		}
		int pos = str.indexOf(',');
		if (pos == -1) {
			return "";
		} else {
			return str.substring(0, pos);
		}
	}

}
