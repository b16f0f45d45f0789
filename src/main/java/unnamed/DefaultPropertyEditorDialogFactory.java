/*
 * Supplies the property-editor popup: each call to newPropertyEditorDialog builds a fresh
 * CustomExecuteItemDialog with the caller's owner window and modality, so no dialog instance is
 * reused.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyEditorDialog;
import com.vellelia.myerp.billform.prop.PropertyEditorDialogFactory;

import java.awt.Dialog;
import java.awt.Window;

/**
 * 默认属性对话框工厂，用于创建对象属性编辑对话框（弹出窗体）。
 */
public final class DefaultPropertyEditorDialogFactory implements PropertyEditorDialogFactory {

	@Override
	public final PropertyEditorDialog newPropertyEditorDialog(Window owner, Dialog.ModalityType modalityType) {
		return new CustomExecuteItemDialog(owner, modalityType);
	}
}
