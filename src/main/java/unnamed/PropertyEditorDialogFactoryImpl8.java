/*
 * Factory that answers every request with a new MultiDictSelectDialog, built from the given owner
 * window and modality type.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyEditorDialog;
import com.vellelia.myerp.billform.prop.PropertyEditorDialogFactory;

import java.awt.Dialog;
import java.awt.Window;

public final class PropertyEditorDialogFactoryImpl8 implements PropertyEditorDialogFactory {
	
	@Override
	public final PropertyEditorDialog newPropertyEditorDialog(Window owner, Dialog.ModalityType modalityType) {
		return new MultiDictSelectDialog(owner, modalityType);
	}
}
