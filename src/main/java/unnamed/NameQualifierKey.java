/*
 * Key that pairs a name with a qualifier, is shown as "name(qualifier)", and equals another key
 * only when both the name and the qualifier match.
 */
package unnamed;

final class NameQualifierKey {
	NameQualifierKey(GridDataSourceDialog dialog, String name, String qualifier) {
		this.name = name;
		this.qualifier = qualifier;
	}

	private String name;
	String qualifier;

	public String toString() {
		return name + "(" + qualifier + ")";
	}

	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		NameQualifierKey key = (NameQualifierKey) o;
		if (!key.name.equals(this.name)) {
			return false;
		}
		if (!key.qualifier.equals(this.qualifier)) {
			return false;
		}
		return true;
	}
}
