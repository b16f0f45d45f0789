/*
 * Combo box editor that puts a TextEditorComponent, built for the given parent and grid flag, in
 * place of BasicComboBoxEditor's editor, and adds the focus listener to it as well.
 */
package unnamed;

import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicComboBoxEditor;

public final class FocusComboBoxEditor extends BasicComboBoxEditor
{
    public TextEditorComponent editorComponent;
    
    public FocusComboBoxEditor(final JComponent parentComp, final FocusListener l, final boolean forGrid) {
        this.editorComponent = null;
        (this.editorComponent = TextEditorComponent.create(parentComp, l, forGrid)).addFocusListener(l);
        final TextEditorComponent editorComponent = this.editorComponent;
        editorComponent.forGrid = forGrid;
        this.editor = this.editorComponent;
    }
}
