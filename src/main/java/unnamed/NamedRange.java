/*
 * Plain holder for a name with start and end values set by the constructor.
 */
package unnamed;

final class NamedRange {
	public String name = null;
	public int start = -1;
	public int end = -1;

	@SuppressWarnings("unused")
	public NamedRange(DictImporter dict, String name, int start, int end) {
		this.name = name;
		this.start = start;
		this.end = end;
	}
}
