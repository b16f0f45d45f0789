/*
 * Makes the characters in the editor's saved selection bold, leaving their other attributes in
 * place, and then selects that range again.
 */
package unnamed;

import com.vellelia.myerp.billform.tool.richtexteditor.Action;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public final class BoldAction extends PaneSelection implements Action
{
	public BoldAction(JTextPane editor)
	{
		super(editor);
	}

	@Override
    public final void doAction(RichTextEditorPanel target)
	{
		SimpleAttributeSet attrs;
		StyleConstants.setBold(attrs = new SimpleAttributeSet(), true);

		// Passing false merges bold into the existing attributes instead of replacing them. The
		// selection offsets are the ones held by PaneSelection.
		target.document.setCharacterAttributes(this.selectionStart, this.selectionEnd - this.selectionStart, attrs, false);
		target.selectRange(this.selectionStart, this.selectionEnd);
	}
}
