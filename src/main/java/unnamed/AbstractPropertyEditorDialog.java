/*
 * Re-declares PropertyEditorDialog's modification check and value getter as abstract, so
 * subclasses must implement both.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyEditorDialog;

public abstract class AbstractPropertyEditorDialog extends PropertyEditorDialog {

    /**
     * 是否有修改
     */
    @Override
    public abstract boolean isModifiy();


    /**
     * 得到当前属性值
     */
    @Override
    public abstract Object getValue();

}
