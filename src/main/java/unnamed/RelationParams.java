package unnamed;

/**
 * What a data relation pane is opened with: the relation or table key, its caption, and the
 * mode (0 for a new relation, 1 to load the relation of the key).
 */
public final class RelationParams {
	public String key;
	public String captionSrc;
	public int mode;

	public RelationParams(String key, String captionSrc, int mode) {
		this.key = key;
		this.captionSrc = captionSrc;
		this.mode = mode;
	}
}
