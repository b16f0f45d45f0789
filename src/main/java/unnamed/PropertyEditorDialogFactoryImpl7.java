/*
 * Supplies property editor dialogs; every call returns a new WorkflowSelectDialog built with the
 * requested modality.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyEditorDialog;
import com.vellelia.myerp.billform.prop.PropertyEditorDialogFactory;

import java.awt.Dialog;
import java.awt.Window;

public final class PropertyEditorDialogFactoryImpl7 implements PropertyEditorDialogFactory {
    @Override
    public final PropertyEditorDialog newPropertyEditorDialog(Window owner, Dialog.ModalityType modality) {
        return new WorkflowSelectDialog(modality);
    }
}
