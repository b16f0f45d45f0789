/*
 * Combo box that can sit in a host component or a grid, using a wrapped text editor as its editor.
 * processKeyBinding decides for each key whether the combo, the wrapped editor or the surrounding
 * component acts on it.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;

import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public final class ComboBoxEditorHost extends JComboBox implements IHostComponent {
   private JComponent host = null;
   public ComboBoxEditorWrapper editor = null;
   public boolean consumeNavigationKeys = false;
   public boolean forGrid = false;
   private boolean ignoreFocus = false;

   public ComboBoxEditorHost(JComponent host, FocusListener listener, boolean forGrid) {
      super();
      this.host = host;
      this.forGrid = forGrid;
      this.editor = new ComboBoxEditorWrapper(host, listener, forGrid);
      // Tab and Enter are consumed by the wrapped text editor.
      this.editor.wrappedEditor.consumeTabEnter = true;
      this.setEditor(this.editor);
   }

   /**
    * Valid here means the wrapped text editor reports its text as changed.
    */
   public final boolean isEditorValid() {
      TextEditorComponent textEditorComponent = this.editor.wrappedEditor;
      return textEditorComponent.textChanged;
   }

   public final JComponent getTopParent() {
      return this.host;
   }

   /**
    * Public entry to processKeyBinding, which JComponent declares protected.
    */
   public final boolean processKeyBindingHost(KeyStroke stroke, KeyEvent event, int condition, boolean pressed) {
      return this.processKeyBinding(stroke, event, condition, pressed);
   }

   public final boolean processKeyBinding(KeyStroke stroke, KeyEvent event, int condition, boolean pressed) {
      boolean keyBinding = super.processKeyBinding(stroke, event, condition, pressed);
      // In grid mode, arrows and space return the combo's own result directly, skipping the editor
      // forwarding and the overrides below.
      if (this.forGrid && (event.getKeyCode() == KeyEvent.VK_UP || event.getKeyCode() == KeyEvent.VK_DOWN || event.getKeyChar() == ' ' || event.getKeyCode() == KeyEvent.VK_LEFT || event.getKeyCode() == KeyEvent.VK_RIGHT)) {
         return keyBinding;
      }

      boolean horizontalArrow = false;
      if (stroke != null) {
         horizontalArrow = stroke.getKeyCode() == KeyEvent.VK_LEFT || stroke.getKeyCode() == KeyEvent.VK_RIGHT;
      }

      // A key the combo did not bind goes on to the text editor when the combo is editable; the
      // editor's result is not used.
      if (!keyBinding && this.isEditable() && this.editor != null && this.editor.wrappedEditor != null) {
         this.editor.wrappedEditor.processKeyBinding(stroke, event, condition, pressed);
      }

      // On this path, with consumeNavigationKeys set, every stroke except Left and Right reports
      // false; Left and Right report true; otherwise the combo's own result is returned.
      if (this.consumeNavigationKeys && !horizontalArrow) {
         return false;
      } else {
         return horizontalArrow ? true : keyBinding;
      }
   }

   public final boolean isForGrid() {
      return this.forGrid;
   }

   /**
    * The flag is mirrored to the wrapped editor so both agree.
    */
   public final void setShouldIgnoreFocus(boolean ignoreFocus) {
      this.ignoreFocus = ignoreFocus;
      if (this.editor != null) {
         this.editor.wrappedEditor.setShouldIgnoreFocus(ignoreFocus);
      }

   }

   public final boolean shouldIgnoreFocus() {
      return this.ignoreFocus;
   }

   public final JComponent toHostComponent() {
      return this;
   }

   public final JComponent toFocusComponent() {
      return this;
   }

   public final void setEditorEnable(boolean enable) {
   }

   public final void selectAllContext() {
   }

   public final void setEditorCaption(String caption) {
   }

   public final void setError(String error) {
   }

   public final void setSelectedIndex(int index) {
      super.setSelectedIndex(index);
   }

   /**
    * After release, getTopParent returns null.
    */
   public final void release() {
      this.host = null;
   }

   public final boolean isContainer() {
      return false;
   }
}
