/*
 * Handles the main and sub property tables of a FormulaSource. doAction opens the editor dialog
 * for a property, and cellchanged writes an edited value back to the matching PropertyHolder. The
 * table object is compared by identity to choose which holder is used, and an editable change
 * marks the owner's editor as modified.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.IPropertyTableListener;
import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyDescriptor;
import com.vellelia.myerp.billform.prop.PropertyEditorDialogFactory;
import com.vellelia.myerp.billform.prop.PropertyHolder;

import java.awt.Dialog;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

final class PropertyTableListenerImpl implements IPropertyTableListener {
	final FormulaSource owner;

	PropertyTableListenerImpl(FormulaSource formulaSource) {
		owner = formulaSource;
	}

	@Override
	public Object getMetaFieldCollection() {
		return null;
	}

	@Override
	public String getCurrentBillkey() {
		return null;
	}

	@Override
	public Object doAction(String propertyName, JTable table, Object inputValue) {
		try {
			PropertyHolder ph = null;
			// A table that is neither of the two leaves ph null. The exception that follows is
			// caught below, so the original value is returned.
			if (table == owner.mainTable) {
				ph = owner.mainHolder;
			} else if (table == owner.subTable) {
				ph = owner.subHolder;
			}
			Property p = null;
			p = ph.getProperty(propertyName);
			PropertyDescriptor descriptor = PropertyDescriptors2
					.findDescriptor(p.name);
			PropertyEditorDialogFactory factory = descriptor.editorFactory;
			AbstractPropertyEditorDialog dig = (AbstractPropertyEditorDialog) factory
					.newPropertyEditorDialog(
							SwingUtilities.getWindowAncestor(table),
							Dialog.ModalityType.APPLICATION_MODAL);

			// Any dialog result other than 0 is treated as a cancel, and the cell keeps its input
			// value.
			if (dig.showDialog() != 0) {
				return inputValue;
			}

			if (dig.isModifiy()) {
				owner.editor.setModify(true, false);
			}

			return dig.getValue();
		} catch (Throwable t) {
			// Any error while opening or reading the dialog is printed, and the original value is
			// returned.
			t.printStackTrace();
		}
		return inputValue;
	}

	@Override
	public void cellchanged(JTable table, String propertyName, Object newValue) {
		PropertyHolder ph = null;
		if (table == owner.mainTable) {
			ph = owner.mainHolder;
		} else if (table == owner.subTable) {
			ph = owner.subHolder;
		}
		if (ph == null)
			return;
		Property p = ph.getProperty(propertyName);
		if (p == null)
			return;
		PropertyDescriptor descriptor = PropertyDescriptors2
				.findDescriptor(p.name);

		if (descriptor.editable) {
			// Properties of order 10 arrive as a NameValuePair, and only its value is stored.
			if ((descriptor.order.intValue() == 10) && (newValue != null)) {
				NameValuePair nvp = (NameValuePair) newValue;
				newValue = nvp.value;
			}

			ph.setPropertyValue(propertyName, newValue);

			boolean isCaptionPropertyChanged = propertyName.equals("caption");

			// The second flag is set only when the changed property is "caption".
			owner.editor.setModify(true, isCaptionPropertyChanged);
		}

		// The refresh is queued on the event thread even for properties that cannot be edited.
		SwingUtilities.invokeLater(new RefreshRunnable2(this));
	}
}
