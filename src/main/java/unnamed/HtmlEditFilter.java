package unnamed;

import com.hexidec.ekit.component.ExtendedHTMLEditorKit;

import java.io.IOException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.html.HTML;

/**
 * This class filters the html editing for the Rte.
 */
final class HtmlEditFilter extends DocumentFilter
{
    private RichTextHostPanel editor;

    /**
     * Create a new instance.
     * @param rte RichTextHostPanel
     */
    HtmlEditFilter(RichTextHostPanel rte) {
	super();
	editor = rte;
    }

    
    /**
     * This is the method that filters the Enter keypress.
     * @param fb FilterBypass
     * @param offset int
     * @param string String
     * @param attr AttributeSet
     * @throws BadLocationException
     */
    public final void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {

	if (insertLineBreak(string)) {
	    return; 
	}
	fb.insertString(offset, toNonBreaking(string), attr);
    }

    /**
     * Implements the remove method for Filtering
     * @param fb FilterBypass
     * @param offset int
     * @param length int
     * @throws BadLocationException
     */
    public final void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
	fb.remove(offset, length);
    }

    /**
     * Implements the replace method for filtering
     * @param fb FilterBypass
     * @param offset int
     * @param length int
     * @param string String
     * @param attr AttributeSet
     * @throws BadLocationException
     */
    public final void replace(FilterBypass fb, int offset, int length, String string, AttributeSet attr) throws BadLocationException {

	if (insertLineBreak(string)) {
	    return; 
	}
	fb.replace(offset, length, toNonBreaking(string), attr);
    }

    /**
     * Replaces spaces and tabs with non-breaking spaces
     * @param string The string to convert
     * @return The string with non-breaking spaces
     */
    private static String toNonBreaking(String string) {
	string = string.replaceAll(" ", "\u00a0");
	string = string.replaceAll("\t", "\u00a0\u00a0\u00a0\u00a0");
	return string;
    }


    /**
     * Insert a line break when an Enter keypress occurs
     * @param string String
     * @return boolean
     */
    private boolean insertLineBreak(String string) {
	if (string.equals("\n")) {
	    try {
		ExtendedHTMLEditorKit tek = (ExtendedHTMLEditorKit) editor.editorKit.jtpMain.getEditorKit();
		tek.insertHTML(editor.editorKit.htmlDoc,
			       editor.editorKit.jtpMain.getCaretPosition(),
			       "<BR>", 
			       0, 0, 
			       HTML.Tag.BR);
		return true;
	    } catch (BadLocationException ble) {
		ble.printStackTrace();
	    } catch (IOException ioe) {
		ioe.printStackTrace();
	    }
	}
	return false;
    }
}
