/*
 * Factory that answers every request for a property editor dialog with a new ParticipatorDialog,
 * passing the owner window and modality type straight through to it.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyEditorDialog;
import com.vellelia.myerp.billform.prop.PropertyEditorDialogFactory;

import java.awt.Dialog;
import java.awt.Window;

public final class DefaultPropertyEditorDialogFactory2 implements PropertyEditorDialogFactory{

    @Override
	public final PropertyEditorDialog newPropertyEditorDialog(final Window owner, final Dialog.ModalityType mdt) {
        return new ParticipatorDialog(owner, mdt);
    }

}
