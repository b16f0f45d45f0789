/*
 * Static checks that return null for a valid name and an error message otherwise.
 */
package unnamed;

public final class IdentifierValidator {

	/**
	 * Null or empty gives the general message, and more than 50 characters gives the length
	 * message. Otherwise the first character must be a letter of any script, and the rest must be
	 * ASCII letters, digits, underscores or '@', so "a_1@" passes and "1abc" fails.
	 */
	public static String validateIdentifier(String key) {

		String errSummary = "标识不能为空，且必须以字母开头,后接字母,数字或者下划线!";
		String errDetail = null;

		if (key == null || key.isEmpty()) {
			errDetail = errSummary;
		} else if (key.length() > 50) {
			errDetail = "标识长度不能超过50!";
		} else {
			boolean valid = true;
			char c;

			if (!Character.isLetter(key.charAt(0))) {
				valid = false;
			}

			// The loop does not stop at the first bad character; only the flag matters.
			for (int i = 1, m = key.length(); i < m; i++) {

				c = key.charAt(i);
				if ((c < 'A' || c > 'Z') && (c < 'a' || c > 'z')) {

					if (!Character.isDigit(c)) {
						if (c != '_') {
							if (c != '@') { //支持@
								valid = false;
							}
						}
					}
				}
			}

			if (!valid) {
				errDetail = errSummary;
			}
		}

		return errDetail;
	}

	/**
	 * Unlike the key check, null or empty is accepted. The length limit is 30 and '@' is not
	 * allowed, so "col-1" fails on the hyphen.
	 */
	public static String validateDbFieldName(String dbColumnName) {

		String errSummary = "数据库字段必须以字母开头,后接字母,数字或者下划线!";
		String errDetail = null;

		if (dbColumnName == null || dbColumnName.isEmpty()) {
			return null;
		} else if (dbColumnName.length() > 30) {
			errDetail = "数据库字段标识长度不能超过30!";
		} else {
			boolean valid = true;
			char c;
			if (!Character.isLetter(dbColumnName.charAt(0))) {
				valid = false;
			}

			for (int i = 1, limit = dbColumnName.length(); i < limit; i++) {

				c = dbColumnName.charAt(i);
				if ((c < 'A' || c > 'Z') && (c < 'a' || c > 'z')) {
					if (!Character.isDigit(c)) {
						if (c != '_') {
							valid = false;
						}
					}
				}
			}

			if (!valid) {
				errDetail = errSummary;
			}
		}
		return errDetail;
	}
}
