/*
 * Adapts an IDesignPane to the child-pane notifier base. It hooks a config-change listener bound
 * to itself into the pane and forwards component, cancel and modified-state calls to it. Commit
 * and finish act only when the pane is a form designer panel.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.base.IDesignPane;

import java.awt.Component;

public class DesignPaneWrapper extends ConfigChangeNotifier {
   protected IDesignPane designPane;

   public DesignPaneWrapper(IDesignPane designPane) {
      designPane.setConfigChangedListener(new EditorConfigChangeListener(this));
      this.designPane = designPane;
   }

   protected void refresh2() {
   }

   protected boolean canClose() {
      return true;
   }

   public final Component getComponent() {
      return this.designPane.toComponent();
   }

   public final void cancelEdit() {
      this.designPane.cancel();
   }

   public final void commitChanges() {
      if (this.designPane instanceof FormDesignerPanel) {
         ((FormDesignerPanel)this.designPane).resetPropertyState();
      }

   }

   public final IDesignPane getDesignPane() {
      return this.designPane;
   }

   public final boolean isEnabled() {
      // Reports the wrapped pane's modified flag, so the wrapper counts as enabled only while
      // there are unsaved changes.
      return this.designPane.isModified();
   }

   public final void reset() {
   }

   public final void finishEdit() {
      if (this.designPane instanceof FormDesignerPanel) {
         ((FormDesignerPanel)this.designPane).endCurrentEdit();
      }

   }

   protected void onFinish() {
   }
}
