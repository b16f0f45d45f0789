/*
 * Reference input made of a ScrollEditorHost editor with a "..." button at its right, placed by
 * ThreeSectionLayout and exposed as an IHostComponent. Enabling switches editor, button and editor
 * background together; text and select-all calls go to the editor, while setError, setEditorEnable
 * and setEditorCaption do nothing. release drops the top parent reference.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.skin.SkinManager;
import com.vellelia.myerp.ui.override.JYIGOButton;
import com.vellelia.myerp.ui.override.JYIGOPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public final class ReferenceEditorPanel extends JYIGOPanel implements IHostComponent {
   private JComponent topParent = null;
   public ScrollEditorHost editor;
   public JYIGOButton dialogButton;
   public boolean forGrid = false;
   private boolean ignoreFocus = false;

   public ReferenceEditorPanel(String key, JComponent topParent, FocusListener listener, boolean forGrid) {
      this.editor = ScrollEditorHost.create(key, topParent, listener, forGrid);
      this.dialogButton = new JYIGOButton();
      this.dialogButton.setText("...");
      this.dialogButton.setMaximumSize(new Dimension(24, 24));
      this.dialogButton.setPreferredSize(new Dimension(16, 16));
      this.dialogButton.setMinimumSize(new Dimension(5, 5));
      // A non-focusable button does not take focus when clicked, so focus stays where it was.
      this.dialogButton.setFocusable(false);
      this.editor.addFocusListener(listener);
      // Both components are added first, then named as main and right parts, and the layout is
      // installed last.
      ThreeSectionLayout layout = new ThreeSectionLayout(this, false, true);
      this.add(this.editor);
      this.add(this.dialogButton);
      layout.setMainComponent(this.editor);
      layout.setRightComponent(this.dialogButton);
      this.setLayout(layout);
      this.topParent = topParent;
   }

   public final void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      this.editor.setEditorEnable(enabled);
      this.dialogButton.setEnabled(enabled);
      // Enabled editors get a white background, disabled ones the skin's disabled text background.
      if (enabled) {
         this.editor.setBackground(Color.white);
      } else {
         this.editor.setBackground(SkinManager.getSkin().getTextDisableBackground());
      }

   }

   public final JComponent getTopParent() {
      return this.topParent;
   }

   /**
    * Exposes the protected JComponent.processKeyBinding so a host can forward key bindings to this
    * panel.
    */
   public final boolean processKeyBindingHost(KeyStroke stroke, KeyEvent event, int condition, boolean pressed) {
      return super.processKeyBinding(stroke, event, condition, pressed);
   }

   public final boolean isForGrid() {
      return this.forGrid;
   }

   public final void setShouldIgnoreFocus(boolean ignoreFocus) {
      this.ignoreFocus = ignoreFocus;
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

   public final void setError(String error) {
   }

   public final void setEditorText(String text) {
      this.editor.setText(text);
   }

   public final void selectAllContext() {
      this.editor.selectAllContext();
   }

   public final void setEditorEnable(boolean enable) {
   }

   public final void setEditorCaption(String caption) {
   }

   /**
    * After this getTopParent returns null.
    */
   public final void release() {
      this.topParent = null;
   }

   public final boolean isContainer() {
      return false;
   }
}
