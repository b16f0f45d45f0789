package unnamed;

/**
 * Stand-in for the missing string hider. It decodes nothing: each member returns what it is given.
 */
public final class StringHider {

	public static String reveal(String text) {
		return text;
	}
}
