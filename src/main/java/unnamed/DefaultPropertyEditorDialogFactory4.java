/*
 * Property-editor factory: each call returns a new JudgeConditionDialog with the given owner
 * window and modality, so no dialog instance is shared between calls.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyEditorDialog;
import com.vellelia.myerp.billform.prop.PropertyEditorDialogFactory;

import java.awt.Dialog;
import java.awt.Window;

public final class DefaultPropertyEditorDialogFactory4 implements PropertyEditorDialogFactory {

	@Override
	public final PropertyEditorDialog newPropertyEditorDialog(Window owner, Dialog.ModalityType modalityType) {
		return new JudgeConditionDialog(owner, modalityType);
	}

}
