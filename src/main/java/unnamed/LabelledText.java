/*
 * Plain holder for a key, a value and a label, all initially null.
 */
package unnamed;

public final class LabelledText {

	public String key;// 键值
	public String value;
	public String label;
	public LabelledText() {
		this.key = null;
		this.value = null;
		this.label = null;
	}
}
