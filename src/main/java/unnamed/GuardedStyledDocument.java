/*
 * Styled document that keeps its expression editor in step with every edit. During each insert,
 * remove and replace, the editor's notifySelection flag is off while the change is applied.
 * Afterwards the flag goes back on and, if notifyChanges is set, the level at the caret is
 * selected. The same restoring steps run in a catch block before the exception is rethrown, so a
 * failed edit never leaves selection notification switched off.
 */
package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleContext;

public final class GuardedStyledDocument extends DefaultStyledDocument {
   private ExpressionEditor3 owner;

   public GuardedStyledDocument(ExpressionEditor3 editor, StyleContext context) {
      super(context);
      this.owner = editor;
   }

   @Override
   public final void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
      this.owner.notifySelection = false;

      try {
         super.insertString(offset, text, attributes);
         // The expression-changed event fires only after a successful insert. On failure, the
         // catch restores the flag but does not fire it.
         this.owner.fireExpressionChanged();
      } catch (Throwable ex) {
         this.owner.notifySelection = true;
         if(this.owner.notifyChanges) {
            this.owner.selectLevel(this.owner.getCaretPosition());
         }

         throw ex;
      }

      this.owner.notifySelection = true;
      if(this.owner.notifyChanges) {
         this.owner.selectLevel(this.owner.getCaretPosition());
      }

   }

   @Override
   public final void remove(int offset, int length) throws BadLocationException {
      this.owner.notifySelection = false;

      try {
         super.remove(offset, length);
         // As with insert, a failed remove restores the flag and reselects without firing the
         // change event.
         this.owner.fireExpressionChanged();
      } catch (Throwable ex) {
         this.owner.notifySelection = true;
         if(this.owner.notifyChanges) {
            this.owner.selectLevel(this.owner.getCaretPosition());
         }

         throw ex;
      }

      this.owner.notifySelection = true;
      if(this.owner.notifyChanges) {
         this.owner.selectLevel(this.owner.getCaretPosition());
      }

   }

   @Override
   public final void replace(int offset, int length, String text, AttributeSet attributes) throws BadLocationException {
      boolean previousNotifyChanges = this.owner.notifyChanges;
      // notifyChanges is also cleared, because the base replace works through remove and
      // insertString, and their own selectLevel calls would otherwise run partway through. The
      // saved value is restored afterwards, and the change event fires here whether or not the
      // replace succeeds.
      this.owner.notifyChanges = false;
      this.owner.notifySelection = false;

      try {
         super.replace(offset, length, text, attributes);
      } catch (Throwable ex) {
         this.owner.notifyChanges = previousNotifyChanges;
         this.owner.fireExpressionChanged();
         this.owner.notifySelection = true;
         if(this.owner.notifyChanges) {
            this.owner.selectLevel(this.owner.getCaretPosition());
         }

         throw ex;
      }

      this.owner.notifyChanges = previousNotifyChanges;
      this.owner.fireExpressionChanged();
      this.owner.notifySelection = true;
      if(this.owner.notifyChanges) {
         this.owner.selectLevel(this.owner.getCaretPosition());
      }

   }
}
