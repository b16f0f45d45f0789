package unnamed;

/**
 * A workflow group: type is the group id (0 for the default group), key and displayText its key
 * and caption, itemId the dictionary item it belongs to. Shown by its caption.
 */
public class BpmItem {
	public int type;
	public String key;
	public String displayText;
	public int itemId;

	public BpmItem(int id, String key, String caption) {
		this.type = id;
		this.key = key;
		this.displayText = caption;
	}

	public final String getKey() {
		return this.key;
	}

	@Override
	public String toString() {
		return this.displayText;
	}
}
