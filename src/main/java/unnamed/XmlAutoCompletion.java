/*
 * Changes how completions are inserted in an XML editor. The completion's priority chooses the
 * form. Value 1 inserts an opening tag and a closing tag two lines below at the same indentation.
 * Value 2 inserts a self-closing tag. Value 3 inserts a quoted value that also replaces the rest
 * of the word after the caret. Other values insert the plain replacement over the typed prefix.
 */
package unnamed;

import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;

import org.fife.ui.autocomplete.AutoCompletion;
import org.fife.ui.autocomplete.Completion;
import org.fife.ui.autocomplete.CompletionProvider;

public final class XmlAutoCompletion extends AutoCompletion {

	public XmlAutoCompletion(CompletionProvider provider) {
		super(provider);
	}

	protected final void insertCompletion(Completion completion) {
		try {
			XmlCompletionTextArea textArea;
			int start;
			String entered = completion.getAlreadyEntered(textArea = (XmlCompletionTextArea) super.getTextComponent());
			super.hideChildWindows();
			Caret caret;
			int dot = (caret = textArea.getCaret()).getDot();
			// Start is the caret minus the typed prefix: with the caret at 20 and "ta" typed,
			// start is 18 and 18..20 is selected below.
			start = dot - entered.length();
			String replacement = this.getReplacementText(completion, textArea.getDocument(), start, entered.length());
			CodeCompletionItem item;
			int kind;
			if ((kind = (item = (CodeCompletionItem) completion).priority) == 1) {
				// opening tag: add the matching closing tag with the current indentation
				int lineStart = textArea.getLineStartOffset(textArea.getLineOfOffset(dot));
				// entered now holds the text from the line start up to the prefix, for example "
				// <" in "  <ta". It is reused before the slash, so the closing line reads "  </" +
				// name + ">".
				entered = textArea.getText(lineStart, start - lineStart);
				replacement = replacement + ">" + "\n\n" + entered + "/" + completion.getReplacementText() + ">";
			} else if (kind == 2) {
				replacement = replacement + " />";
			} else if (kind == 3) {
				replacement = "\"" + replacement + "\"";
			}

			caret.setDot(start);
			caret.moveDot(dot);
			if (kind != 3) {
				textArea.replaceSelection(replacement);
			} else {
				// The end is pushed past the caret to the end of the current word, so the rest of
				// the word after the caret is replaced too.
				textArea.replaceRange(replacement, start, dot + findTagNameEnd(textArea, dot));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Counts characters from offset up to the first newline, space, '/' or '>', or the end of the
	 * line: for "ble attr" it returns 3.
	 */
	private static int findTagNameEnd(XmlCompletionTextArea textArea, int offset) throws BadLocationException {
		String rest = textArea.getText(offset, textArea.getLineEndOffset(textArea.getLineOfOffset(offset)) - offset);

		int length;
		for (length = 0; length < rest.length() && rest.charAt(length) != '\n' && rest.charAt(length) != ' ' && rest.charAt(length) != '/' && rest.charAt(length) != '>'; ++length) {
		}

		return length;
	}
}
