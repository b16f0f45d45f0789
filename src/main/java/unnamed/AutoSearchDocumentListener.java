/*
 * Sends every kind of change to the combo editor's document (insert, remove or attribute change)
 * to AutoSearchComboUI.onEditorTextChanged for the one combo given at construction.
 */
package unnamed;

import com.vellelia.myerp.billform.autocombo.AutoSearchComboUI;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class AutoSearchDocumentListener implements DocumentListener
{

    public final void changedUpdate(DocumentEvent event)
    {
        AutoSearchComboUI.onEditorTextChanged(combo);
    }

    public final void insertUpdate(DocumentEvent event)
    {
        AutoSearchComboUI.onEditorTextChanged(combo);
    }

    public final void removeUpdate(DocumentEvent event)
    {
        AutoSearchComboUI.onEditorTextChanged(combo);
    }

    private AutoSearchComboUI combo;

    public AutoSearchDocumentListener(AutoSearchComboUI combo)
    {
        this.combo = combo;
    }
}
