/*
 * Factory that builds each property editor dialog as an ExpressionPropertyEditor2 for the given
 * owner window and modality type.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyEditorDialog;
import com.vellelia.myerp.billform.prop.PropertyEditorDialogFactory;

import java.awt.Dialog;
import java.awt.Window;

/**
 * 属性编辑对话框工厂
 */
public final class PropertyEditorDialogFactoryImpl3 implements
		PropertyEditorDialogFactory {
	public final PropertyEditorDialog newPropertyEditorDialog(Window owner,
			Dialog.ModalityType modalityType) {
		return new ExpressionPropertyEditor2(owner, modalityType);
	}
	
}
