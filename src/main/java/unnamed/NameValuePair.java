/*
 * Pairs a name with a mutable value; equality compares only the names, ignoring case, and toString
 * shows the name, so pairs that differ only in value are equal.
 */
package unnamed;

public final class NameValuePair {

	/**
	 * 名字
	 */
	private String name = null;
	/**
	 * 值
	 */
	public Object value = null;

	public NameValuePair(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public final boolean equals(Object o) {
		if (o instanceof NameValuePair) {
			NameValuePair nvp = (NameValuePair) o;
			if (nvp.name.equalsIgnoreCase(this.name)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final String toString() {
		return name;
	}
}
