package unnamed;

/**
 * A pair of objects; the dongle helpers keep a port name as first and its box serial as second.
 */
public final class PortSerialPair {
	public Object first = null;

	public Object second = null;

	PortSerialPair() {
	}
}
