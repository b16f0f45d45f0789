package unnamed;

/**
 * Holds one final QueryParser reference, set in the constructor.
 */
final class OwnerRef {
	final QueryParser parser;

	OwnerRef(QueryParser qp0) {
		this.parser = qp0;
	}
}
