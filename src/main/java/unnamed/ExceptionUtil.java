package unnamed;

import com.vellelia.myerp.exception.BKError;

/**
 * Errors of the signed file checks: the error carries only its message, its stack trace is
 * cleared like that of the licence errors.
 */
final class ExceptionUtil {

	private ExceptionUtil() {
	}

	static BKError create(String message) {
		BKError error = new BKError(message);
		error.setStackTrace(new StackTraceElement[0]);
		return error;
	}
}
