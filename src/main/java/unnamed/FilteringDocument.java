package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

final class FilteringDocument extends PlainDocument
{
  private HostTextArea filter;

  FilteringDocument(HostTextArea paramHostTextArea)
  {
    this.filter = paramHostTextArea;
  }

  /**
   * A null string inserts nothing. The byte length is measured before insertion. The overflow
   * check, case and symbol filters run in that order. An empty result inserts nothing.
   */
  public final void insertString(int paramInt, String paramString, AttributeSet paramAttributeSet)
    throws BadLocationException
  {
    if (paramString == null) {
      return;
    }
    int i = this.filter.documentByteLength(this);
    getLength();
    paramString = this.filter.previewByteOverflow(paramString, i);
    paramString = this.filter.applyTextCase(paramString);
    paramString = this.filter.applySymbolFilter(paramString);
    if ((paramString == null) || (paramString.length() == 0)) {
      return;
    }
    super.insertString(paramInt, paramString, paramAttributeSet);
  }
}
