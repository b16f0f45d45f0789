/*
 * A single-line text editor used as a host component. Input goes through a TextCaseTransDocument
 * that applies the maximum length, text case and character pattern set on it, and key,
 * input-method and document listeners are attached at construction. Most IHostComponent calls
 * either return the field itself or do nothing.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IEditorListener;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.tool.TextCaseTransDocument;
import com.vellelia.myerp.common.EnumTextCase;

import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public final class TextEditorComponent extends TabConsumingTextField implements IHostComponent {
   private JComponent host = null;
   public IEditorListener editorListener = null;
   public boolean selectAllOnFocus = false;
   boolean textChanged = false;
   private TextCaseTransDocument caseDocument = null;
   public int mode = 0;
   public boolean forGrid = false;
   private boolean shouldIgnoreFocus = false;

   @Override
   public final void setText(String text) {
      super.setText(text);
      // Reset after super.setText, so the flag ends false whatever the document events set during
      // that call; text set in code counts as unchanged.
      this.textChanged = false;
   }

   /**
    * Delegates to caseDocument, which exists from the constructor on, so these setters work on any
    * instance from create.
    */
   public final void setMaxLength(int maxLength) {
      this.caseDocument.setMaxLength(maxLength);
   }

   public final void setTextCase(EnumTextCase textCase) {
      this.caseDocument.textCase = textCase;
   }

   public final void setTextPattern(String pattern) {
      this.caseDocument.filterChars = pattern;
   }

   /**
    * Only the host is kept; the focus listener and forGrid are not used.
    */
   public static TextEditorComponent create(JComponent host, FocusListener focusListener, boolean forGrid) {
      return new TextEditorComponent(host);
   }

   private TextEditorComponent(JComponent host) {
      this.host = host;
      this.addKeyListener(new EnterKeyListener12(this));
      this.addInputMethodListener(new ImeTextListener(this));
      // The document must be built before setDocument, and the document listener is added after it
      // so that it attaches to caseDocument rather than the default document.
      this.caseDocument = new TextCaseTransDocument(this);
      this.setDocument(this.caseDocument);
      this.getDocument().addDocumentListener(new ChangedDocumentListener(this));
   }

   @Override
   public final JComponent getTopParent() {
      return this.host;
   }

   @Override
   public final boolean processKeyBindingHost(KeyStroke stroke, KeyEvent event, int condition, boolean pressed) {
      // Exposes the superclass's protected processKeyBinding to host code.
      return super.processKeyBinding(stroke, event, condition, pressed);
   }

   @Override
   public final boolean isForGrid() {
      // create never sets forGrid, so this is false unless the public field is assigned.
      return this.forGrid;
   }

   @Override
   public final void setShouldIgnoreFocus(boolean shouldIgnoreFocus) {
      this.shouldIgnoreFocus = shouldIgnoreFocus;
   }

   @Override
   public final boolean shouldIgnoreFocus() {
      return this.shouldIgnoreFocus;
   }

   @Override
   public final void setEditorEnable(boolean enable) {
   }

   @Override
   public final JComponent toHostComponent() {
      return this;
   }

   @Override
   public final JComponent toFocusComponent() {
      return this;
   }

   @Override
   public final void setError(String error) {
   }

   @Override
   public final void release() {
      // After release, getTopParent returns null.
      this.host = null;
   }

   @Override
   public final void selectAllContext() {
      this.selectAll();
   }

   @Override
   public final void setEditorCaption(String caption) {
   }

   @Override
   public final boolean isContainer() {
      return false;
   }
}
