/*
 * Factory that answers every request for a property editor dialog with a new NodeSelectDialog
 * built from the given owner window and modality type.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyEditorDialog;
import com.vellelia.myerp.billform.prop.PropertyEditorDialogFactory;

import java.awt.Dialog;
import java.awt.Window;

public final class PropertyEditorDialogFactoryImpl implements PropertyEditorDialogFactory {
    @Override
    public final PropertyEditorDialog newPropertyEditorDialog(Window window, Dialog.ModalityType type) {
        return new NodeSelectDialog(window, type);
    }
}
