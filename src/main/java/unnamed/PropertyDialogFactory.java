package unnamed;

import com.vellelia.myerp.billform.prop.PropertyEditorDialog;
import com.vellelia.myerp.billform.prop.PropertyEditorDialogFactory;

import java.awt.Dialog;
import java.awt.Window;

final class PropertyDialogFactory implements PropertyEditorDialogFactory {

	/**
	 * Each call creates a new ExpressionPropertyEditor2; no instance is cached or reused.
	 */
	public final PropertyEditorDialog newPropertyEditorDialog(Window owner, Dialog.ModalityType modalityType) {
		return new ExpressionPropertyEditor2(owner, modalityType);
	}

}
