/*
 * Factory that answers every dialog request with a new ExpressionEditor2 for the given owner
 * window and modality, so callers of PropertyEditorDialogFactory get the expression editor.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyEditorDialog;
import com.vellelia.myerp.billform.prop.PropertyEditorDialogFactory;

import java.awt.Dialog;
import java.awt.Window;

/**
 * 单元格编辑对话框工厂类
 * 
 * @see PropertyEditorDialogFactory
 * @see ExpressionEditor2
 */
public final class PropertyEditorDialogFactoryImpl2 implements PropertyEditorDialogFactory {

	/**
	 * 创建表达式编辑对话框
	 * 
	 * @return 表达式编辑对话框
	 */
	@Override
	public final PropertyEditorDialog newPropertyEditorDialog(Window owner, Dialog.ModalityType modalityType) {
		return new ExpressionEditor2(owner, modalityType);
	}
}
