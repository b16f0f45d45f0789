/*
 * Factory that answers every request for a property editor dialog with a new DataMapDialog for the
 * given owner window and modality.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyEditorDialog;
import com.vellelia.myerp.billform.prop.PropertyEditorDialogFactory;

import java.awt.Dialog;
import java.awt.Window;

/**
 * 属性对话框工厂一个实现类，这个工厂主要用于创建属性编辑窗口
 *
 */
public final class PropertyEditorDialogFactoryImpl9 implements PropertyEditorDialogFactory {
	public PropertyEditorDialogFactoryImpl9() {
	}

	@Override
	public PropertyEditorDialog newPropertyEditorDialog(Window owner, Dialog.ModalityType modality) {
		return new DataMapDialog(owner, modality);
	}
}
