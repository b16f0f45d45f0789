/*
 * Connects a property table to an OptConfigPane2. Cell edits are forwarded to the owner's
 * cmdCallBack as EMetaOptProperty changes, property keys are resolved by name, and the edited
 * object is the owner's option cast to BillMetaUIOpt. Exceptions thrown by a change are printed
 * and shown in an error box instead of being passed on.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.IPropertyTableListener2;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.EProperty;
import com.vellelia.myerp.uicontroldesign.opt.EMetaOptProperty;

import java.awt.Frame;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

final class MetaOptPropertyListener2 implements IPropertyTableListener2 {
	private OptConfigPane2 owner;

	MetaOptPropertyListener2(OptConfigPane2 owner) {
		this.owner = owner;
	}

	@Override
	public final void cellchanged(JTable table, String key, Object newValue) {
		try {
			this.owner.cmdCallBack.OptPropertyChange(
					EMetaOptProperty.fromName(key), newValue,
					0);
		} catch (Throwable e) {
			e.printStackTrace();
			App.showErrorBox(e);
		}
	}

	@Override
	public final Object doAction(String key, JTable table, Object propertyValue) {
		// getAncestorOfClass returns null when the table is not inside a Frame, and the dialog
		// then gets a null owner.
		Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class,
				table);

		// Only subOptKeys has an action, and for it propertyValue must be SubOpData. Any other
		// key returns null.
		if (key.equalsIgnoreCase(EMetaOptProperty.subOptKeys.toString())) {
			SubOperationDialog dlg = new SubOperationDialog(
					frame, (SubOpData) propertyValue);
			dlg.setVisible(true);
			return dlg.getResult();
		} else {
			return null;
		}
	}

	@Override
	public final String getCurrentBillkey() {
		// An empty key is returned because these options are not tied to a bill.
		return "";
	}

	@Override
	public final KeyPairObject getMetaObject() {
		return (BillMetaUIOpt) this.owner.getOpt();
	}

	@Override
	public final EProperty getProperty(String key) {
		return EMetaOptProperty.fromName(key);
	}

	@Override
	public final Object getMetaFieldCollection() {
		// No field collection is offered for option properties.
		return null;
	}
}
