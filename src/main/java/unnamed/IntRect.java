/*
 * A plain holder of four int edges; the constructor ignores its printer.
 */
package unnamed;

final class IntRect {

	int left;

	int top;

	int right;

	int bottom;

	IntRect(AbstractReportPrinter printer) {
	}
}
