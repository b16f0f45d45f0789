/*
 * Event type whose only behavior is a fixed toString text.
 */
package unnamed;

public final class UnknownEvent {
	
	@Override
	public final String toString() {
        return "unkown evnet";
    }
}
