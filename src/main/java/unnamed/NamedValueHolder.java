/*
 * Holds one public string value; only the value argument is stored.
 */
package unnamed;

public final class NamedValueHolder {

	public NamedValueHolder(int type, String value) {
		this.value = value;
	}

	public String value = null;
}
