/*
 * Supplies property editor dialogs as AttributeListDialog instances, passing the owner window and
 * modality through unchanged.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyEditorDialog;
import com.vellelia.myerp.billform.prop.PropertyEditorDialogFactory;

import java.awt.Dialog;
import java.awt.Window;

public final class PropertyDialogFactory2 implements PropertyEditorDialogFactory {
    @Override
    public final PropertyEditorDialog newPropertyEditorDialog(Window window, Dialog.ModalityType modalityType) {
        return new AttributeListDialog(window, modalityType);
    }
}
