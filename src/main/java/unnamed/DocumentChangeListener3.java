/*
 * Keeps a form editor's formula in step with its text document. On every insert, removal or
 * attribute change, it calls applyFormulaText and only then sets formulaEditor.textSetFlag, so the
 * flag is raised after the text has been applied.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class DocumentChangeListener3 implements DocumentListener
{
	private BillFormEditorPanel formEditor;

	DocumentChangeListener3(BillFormEditorPanel formEditor)
	{
		this.formEditor = formEditor;
	}

	@Override
	public final void changedUpdate(DocumentEvent documentEvent)
	{
		formEditor.applyFormulaText();
		formEditor.formulaEditor.textSetFlag = true;
	}

	@Override
	public final void insertUpdate(DocumentEvent documentEvent)
	{
		formEditor.applyFormulaText();
		formEditor.formulaEditor.textSetFlag = true;
	}

	@Override
	public final void removeUpdate(DocumentEvent documentEvent)
	{
		formEditor.applyFormulaText();
		formEditor.formulaEditor.textSetFlag = true;
	}
}
