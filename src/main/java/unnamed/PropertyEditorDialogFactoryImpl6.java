/*
 * Implements the property editor dialog factory by returning a new ResultInfoMappingDialog, built
 * with the given parent window and modality type, every time a dialog is requested; the factory
 * keeps no state.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyEditorDialog;
import com.vellelia.myerp.billform.prop.PropertyEditorDialogFactory;

import java.awt.Dialog;
import java.awt.Window;

/**
 * 设计器：结果集映射的属性编辑器对话框 工厂实现
 */
public final class PropertyEditorDialogFactoryImpl6 implements PropertyEditorDialogFactory {

    /**
     * 新建属性编辑器对话框
     * @param parent 父对象
     * @param modalityType 模式类型
     * @return 属性编辑器对话框 对象
     */
    @Override
    public final PropertyEditorDialog newPropertyEditorDialog(Window parent, Dialog.ModalityType modalityType) {
        PropertyEditorDialog dialog = new ResultInfoMappingDialog(parent, modalityType);
        return dialog;
    }
}
