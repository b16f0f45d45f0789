/*
 * Supplies a combo box editor whose editing component is a borderless KeyBindingFreeTextField,
 * built in createEditorComponent from the checkList field, an empty text and the value 9.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.JCheckList;

import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * 复选框下拉编辑控件
 *
 */
public final class CheckListComboBoxEditor extends BasicComboBoxEditor {

    private JCheckList checkList;

//***
    public CheckListComboBoxEditor(final JCheckList checkList) {
        super();
        this.checkList = checkList;
    }

//***
    @Override
    protected final JTextField createEditorComponent() {
        JTextField txt = new KeyBindingFreeTextField(checkList, "", 9);
        txt.setBorder(null);
        return txt;
    }
}
