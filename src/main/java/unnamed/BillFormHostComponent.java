/*
 * AutoSearchCombo that serves as the host component for bill form editing, in a grid or on a panel
 * depending on forGrid. Key bindings, text selection and focus targeting are handed to the editor
 * inside the combo UI, while toHostComponent returns the combo itself. Besides the top parent it
 * keeps an ignore-focus flag that callers set and read back.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public final class BillFormHostComponent extends AutoSearchCombo implements IHostComponent {
   private JComponent topParent = null;
   private boolean forGrid = false;
   private boolean ignoreFocus = false;

   public BillFormHostComponent(JComponent topParent, IUnitFocusListener listener, boolean forGrid) {
      super(topParent, forGrid);
      this.topParent = topParent;
      this.forGrid = forGrid;
   }

   public final JComponent getTopParent() {
      return this.topParent;
   }

   public final boolean isForGrid() {
      return this.forGrid;
   }

   public final boolean processKeyBindingHost(KeyStroke stroke, KeyEvent event, int condition, boolean pressed) {
      // Hands the key stroke to the combo editor and returns that editor's result unchanged.
      return super.comboUi.getEditor().processKeyBindingHost(stroke, event, condition, pressed);
   }

   public final void selectAllContext() {
      super.comboUi.selectAllText();
   }

   public final void setError(String error) {
   }

   public final void setShouldIgnoreFocus(boolean ignoreFocus) {
      this.ignoreFocus = ignoreFocus;
   }

   public final boolean shouldIgnoreFocus() {
      return this.ignoreFocus;
   }

   /**
    * Focus goes to the editor inside the combo, not to the combo that toHostComponent returns.
    */
   public final JComponent toFocusComponent() {
      return super.comboUi.getEditor();
   }

   public final JComponent toHostComponent() {
      return this;
   }

   /**
    * Only the top parent reference is dropped, so getTopParent returns null after release.
    */
   public final void release() {
      this.topParent = null;
   }

   /**
    * Always reports itself as a single editor, not a container.
    */
   public final boolean isContainer() {
      return false;
   }

   public final void setEditorEnable(boolean enable) {
   }

   public final void setEditorCaption(String caption) {
   }
}
