/*
 * Applies italic to the selection range held by PaneSelection, then selects the same range again
 * in the editor.
 */
package unnamed;

import com.vellelia.myerp.billform.tool.richtexteditor.Action;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public final class ItalicAction extends PaneSelection implements Action {
   public ItalicAction(JTextPane pane) {
      super(pane);
   }

   public final void doAction(RichTextEditorPanel editor) {
      SimpleAttributeSet attributes;
      StyleConstants.setItalic(attributes = new SimpleAttributeSet(), true);
      // Passing false merges italic into the existing attributes instead of replacing them, so
      // other styling on the range stays. The length is end minus start, so an empty selection
      // gives length 0.
      editor.document.setCharacterAttributes(this.selectionStart, this.selectionEnd - this.selectionStart, attributes, false);
      editor.selectRange(this.selectionStart, this.selectionEnd);
   }
}
