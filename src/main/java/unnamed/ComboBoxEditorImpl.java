/*
 * Gives callers direct access to the text field that BasicComboBoxEditor uses for editing; the
 * constructor ignores its argument.
 */
package unnamed;

import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/* 
 * 可编辑的ComboBox的编辑组件
 * */
final class ComboBoxEditorImpl extends BasicComboBoxEditor
{

    public ComboBoxEditorImpl(TextOnlyComboBox tocb){

    }

    public final JTextField getEditorField(){
        return this.editor;
    }
}
