/*
 * A plain text document that passes each insertion through the host text area's byte-length limit,
 * then its case conversion, then its symbol filter, before storing it.
 */
package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

final class FilteringDocument extends PlainDocument
{
  private HostTextArea filter;

  FilteringDocument(HostTextArea textArea)
  {
    this.filter = textArea;
  }

  public final void insertString(int offset, String text, AttributeSet attributes)
    throws BadLocationException
  {
    if (text == null) {
      return;
    }
    // Measured before insertion, so the overflow check compares the new text against the current
    // contents.
    int byteLength = this.filter.documentByteLength(this);
    getLength();
    text = this.filter.previewByteOverflow(text, byteLength);
    text = this.filter.applyTextCase(text);
    text = this.filter.applySymbolFilter(text);
    // Any step may shrink the text to nothing, and then the insertion is dropped.
    if ((text == null) || (text.length() == 0)) {
      return;
    }
    super.insertString(offset, text, attributes);
  }
}
