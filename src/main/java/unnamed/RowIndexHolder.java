/*
 * Mutable holder for one row index, -1 until assigned, shared within the package.
 */
package unnamed;

public final class RowIndexHolder {
	int index = -1;
}
