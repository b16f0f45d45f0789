package unnamed;

/**
 * One row or column segment of a GridLayout2: its weight as given, its size in pixels and its
 * [start, end) range.
 */
final class Segment2 {
	double weight;
	int size;
	int start;
	int end;

	Segment2(double weight, int size, int start, int end) {
		this.weight = weight;
		this.size = size;
		this.start = start;
		this.end = end;
	}
}
