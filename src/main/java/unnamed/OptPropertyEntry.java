/*
 * Holds one opt property with its value and an extra object, all package-visible and null by
 * default.
 */
package unnamed;

import com.vellelia.myerp.billdesign.opt.EMetaOptProperty;

final class OptPropertyEntry {

	EMetaOptProperty property = null;
	Object value = null;
	Object extra = null;
	
	public OptPropertyEntry(PropertyChangeCommand parent, EMetaOptProperty property, Object value, Object extra) {
		this.property = property;
		this.value = value;
		this.extra = extra;
	}
}
