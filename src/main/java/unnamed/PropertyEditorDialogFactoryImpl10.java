/*
 * For each request, creates a new JoinConditionDialog owned by the given window with the requested
 * modality, and returns it as a PropertyEditorDialog.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyEditorDialog;
import com.vellelia.myerp.billform.prop.PropertyEditorDialogFactory;

import java.awt.Dialog;
import java.awt.Window;

public final class PropertyEditorDialogFactoryImpl10 implements PropertyEditorDialogFactory {
    /** <p>Creates a new JoinConditionDialog.</p>
     */
    @Override
    public final PropertyEditorDialog newPropertyEditorDialog(Window owner, Dialog.ModalityType modality) {
        return new JoinConditionDialog(owner,modality);
    }
}
