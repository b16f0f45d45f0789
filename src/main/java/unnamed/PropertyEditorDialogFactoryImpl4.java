/*
 * Factory that gives property editors an ExceptionHandlingDialog owned by the given window with
 * the requested modality scope.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyEditorDialog;
import com.vellelia.myerp.billform.prop.PropertyEditorDialogFactory;

import java.awt.Dialog;
import java.awt.Window;

final class PropertyEditorDialogFactoryImpl4 implements PropertyEditorDialogFactory {
	@Override
	public final PropertyEditorDialog newPropertyEditorDialog(Window w, Dialog.ModalityType scope) {
		return new ExceptionHandlingDialog(w, scope);
	}
}
