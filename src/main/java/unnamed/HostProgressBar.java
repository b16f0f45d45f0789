/*
 * Progress bar adapted to the IHostComponent contract so that it can be placed where a host editor
 * is expected. It reports itself as both its host component and its focus component, is never a
 * container, and passes key bindings to JProgressBar's own handling. It keeps only three pieces of
 * state: the parent, the forGrid flag and the ignore-focus flag. Calls to set an error, caption or
 * enabled state, and to select all, are accepted and have no effect.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;

import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;

public final class HostProgressBar extends JProgressBar implements IHostComponent {
   private JComponent parent = null;
   /**
    * Public so that callers can set it after wrap; isForGrid returns it, and it starts false.
    */
   public boolean forGrid = false;
   private boolean ignoreFocus = false;

   /**
    * Private, so instances are created only through wrap.
    */
   private HostProgressBar(final JComponent parent) {
      this.parent = parent;
   }

   @Override
   public final JComponent getTopParent() {
      return this.parent;
   }

   @Override
   public final boolean processKeyBindingHost(final KeyStroke stroke, final KeyEvent event, final int condition, final boolean pressed) {
      // Exposes the protected JComponent.processKeyBinding so that the host can route key strokes
      // through the bar's own bindings.
      return super.processKeyBinding(stroke, event, condition, pressed);
   }

   @Override
   public final boolean isContainer() {
      return false;
   }

   @Override
   public final boolean isForGrid() {
      return this.forGrid;
   }

   @Override
   public final void setError(final String error) {
   }

   @Override
   public final void setEditorCaption(final String caption) {
   }

   @Override
   public final void setShouldIgnoreFocus(final boolean ignoreFocus) {
      this.ignoreFocus = ignoreFocus;
   }

   @Override
   public final boolean shouldIgnoreFocus() {
      return this.ignoreFocus;
   }

   @Override
   public final void setEditorEnable(final boolean enable) {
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
   public final void selectAllContext() {
   }

   @Override
   public final void release() {
      // After release, getTopParent returns null.
      this.parent = null;
   }

   /**
    * Only the parent reaches the new bar; isForGrid reads the public forGrid field rather than the
    * argument.
    */
   public static HostProgressBar wrap(final JComponent parent, final FocusListener listener, final boolean forGrid) {
      return new HostProgressBar(parent);
   }
}
