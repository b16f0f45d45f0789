package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleContext;

/** <p>A <code>StyledDocument</code> for the expression editor that notifies
 *  the editor of content changes and caret movements.</p>
 */
public final class NotifyingStyledDocument extends DefaultStyledDocument {
    // The editor to notify.
    private ExpressionTextPane editor;

    /**
     * Every edit turns off the editor's select notifications while the content changes and turns
     * them back on in finally.
     */
    public NotifyingStyledDocument(ExpressionTextPane edt, StyleContext context) {
super(context);
        editor = edt;
    }

    /** <p>Inserts some content into the document.
     *  This notifies the UI when the expression changes.</p>
     */
    @Override
	public final void insertString(int offs, String str, AttributeSet a)
    throws BadLocationException {
        // Setup first !
        editor.selectNotifyEnabled = false;

		
        try {
            super.insertString(offs, str, a);
            // Runs only when the insert succeeded; if it throws, the finally block still
            // re-enables select notifications.
            editor.notifyExpressionChanged();
        }
        finally {
            editor.selectNotifyEnabled = true;
            // A caret notification follows the edit only while change notifications are enabled.
            if (editor.changeNotifyEnabled)
                editor.notifyCaretMoved(editor.getCaretPosition());
        }
    }

    /** <p>Removes some content from the document.
     *  This notifies the UI when the expression changes.</p>
     */
    @Override
	public final void remove(int offs, int len)
    throws BadLocationException {
        // Setup first !
        editor.selectNotifyEnabled = false;

		
        try {
            // Same sequence as insertString.
            super.remove(offs, len);
            editor.notifyExpressionChanged();
        }
        finally {
            editor.selectNotifyEnabled = true;
            if (editor.changeNotifyEnabled)
                editor.notifyCaretMoved(editor.getCaretPosition());
        }
    }

    /** <p>Replaces some content in the document.
     *  This notifies the UI when the expression changes.</p>
     */
    @Override
	public final void replace(int offs, int len, String str, AttributeSet a)
    throws BadLocationException {
        // Setup first !
        boolean changeNotify = editor.changeNotifyEnabled;
        // AbstractDocument.replace goes through remove and insertString. Turning change
        // notifications off keeps those overrides from sending their own caret notifications.
        editor.changeNotifyEnabled = false;
        editor.selectNotifyEnabled = false;

		
        try {
            super.replace(offs, len, str, a);
        }
        finally {
            // The previous setting is restored, not forced on.
            editor.changeNotifyEnabled = changeNotify;
            // Sent from finally, so the expression-changed notification fires even when
            // super.replace throws.
            editor.notifyExpressionChanged();
            editor.selectNotifyEnabled = true;
            if (editor.changeNotifyEnabled)
                editor.notifyCaretMoved(editor.getCaretPosition());
        }
    }
}
