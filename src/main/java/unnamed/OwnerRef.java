package unnamed;

/**
 * Holds one final QueryParser0 reference, set in the constructor.
 */
final class OwnerRef {
	final QueryParser0 QueryParser0;

	OwnerRef(QueryParser0 qp0) {
		this.QueryParser0 = qp0;
	}
}
