package unnamed;

/**
 * A sub-diagram referenced by a package element: its key and caption and the diagram type (x)
 * and minor type (y) codes (Workflow 0, BPM 1, OA 2; -1 for none).
 */
public final class SubDiagramRef {
	public String key;
	public String name;
	public String caption;
	public int x;
	public int y;

	public SubDiagramRef(String key, String caption, int x, int y) {
		this.key = key;
		this.name = caption;
		this.caption = caption;
		this.x = x;
		this.y = y;
	}
}
