/*
 * Factory that builds every property editor dialog as a ReservedColumnEditorDialog, passing the
 * owner window and the modality type through.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyEditorDialog;
import com.vellelia.myerp.billform.prop.PropertyEditorDialogFactory;

import java.awt.Dialog;
import java.awt.Window;

public final class PropertyEditorDialogFactoryImpl11 implements PropertyEditorDialogFactory {
	@Override
	public final PropertyEditorDialog newPropertyEditorDialog(Window owner, Dialog.ModalityType modalityType) {
		return new ReservedColumnEditorDialog(owner, modalityType);
	}
}
