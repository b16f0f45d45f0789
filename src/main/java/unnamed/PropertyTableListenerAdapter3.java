/*
 * Listens to an OptionPanel's property table and acts only on cell changes. The changed property's
 * name is converted with EMetaOptProperty.fromName and passed, with the new value, to the owner's
 * cmdCallBack. doAction, getCurrentBillkey and getMetaFieldCollection all return null.
 */
package unnamed;

import com.vellelia.myerp.billdesign.opt.EMetaOptProperty;
import com.vellelia.myerp.billform.prop.IPropertyTableListener;

import javax.swing.JTable;

final class PropertyTableListenerAdapter3 implements IPropertyTableListener {
	private OptionPanel owner;

	PropertyTableListenerAdapter3(OptionPanel owner) {
		this.owner = owner;
	}

	public final Object doAction(String action, JTable table, Object value) {
		return null;
	}

	public final void cellchanged(JTable table, String propertyName, Object value) {
		this.owner.cmdCallBack.OptPropertyChange(EMetaOptProperty.fromName(propertyName), value,
				1);
	}

	public final String getCurrentBillkey() {
		return null;
	}

	public final Object getMetaFieldCollection() {
		return null;
	}
}
