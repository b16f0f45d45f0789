package unnamed;

/**
 * Identifies a stored model diagram: its id (-1 until first saved), key and name.
 */
public final class ModelKey {
	public int diagramId;
	public String diagramKey;
	public String diagramName;

	public ModelKey(int diagramId, String diagramKey, String diagramName) {
		this.diagramId = diagramId;
		this.diagramKey = diagramKey;
		this.diagramName = diagramName;
	}
}
