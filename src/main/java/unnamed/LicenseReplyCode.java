package unnamed;

/**
 * Replies of the licence-limiter server (ConcurrentUserLimiter) when a limit is over.
 */
final class LicenseReplyCode {
	/** Too many users. */
	static final String DENIED = "OVERUSERCOUNT";
	/** Too many map applications. */
	static final String EXCEEDED = "OVERMAPCOUNT";
}
