/*
 * Provides a bill form whose visible Swing component is a separate BillFormImpl panel rather than
 * the form itself. The constructor runs beforeInit, which creates that panel with a light gray
 * border and a BillFormLayout, and then initContainers. Most painting, layout, focus,
 * child-component and listener calls are forwarded to the panel, and toComponent hands it out for
 * embedding. hitTestPanel maps a point to the deepest Swing component there and returns the bill
 * form panel that component hosts.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.BillFormImpl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.IPanelHostImpl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Graphics;
import java.awt.event.ComponentListener;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

public final class DefaultBillForm extends BillForm {
   private BillFormImpl formImpl = null;

   public DefaultBillForm(boolean userMode) {
      super(userMode);
      // beforeInit runs first because the forwarding methods below dereference formImpl, which is
      // null until beforeInit creates it.
      this.beforeInit();
      this.initContainers();
   }

   @Override
   protected final void beforeInit() {
      // The guard keeps an existing formImpl if beforeInit is called again, so a repeat call only
      // resets its border and layout.
      if(this.formImpl == null) {
         this.formImpl = new BillFormImpl(this);
      }

      this.formImpl.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
      this.formImpl.setLayout(new BillFormLayout(this));
   }

   @Override
   protected final void onActivePanelChanged() {
      this.formImpl.repaint();
   }

   @Override
   protected final void onClear() {
      // Clearing the form removes every child Swing component from the hosting panel.
      this.formImpl.removeAll();
   }

   @Override
   public final IBillFormPanel hitTestPanel(int x, int y) {
      IBillFormPanel panel = null;
      // x and y are in formImpl's coordinates. The result is null when the deepest component there
      // is not itself an IPanelHostImpl, including a plain child nested inside a host.
      Component component = SwingUtilities.getDeepestComponentAt(this.formImpl, x, y);
      if(component instanceof IPanelHostImpl) {
         panel = ((IPanelHostImpl)component).getPanel();
      }

      return panel;
   }

   @Override
   public final void doLayout() {
      this.formImpl.doLayout();
   }

   @Override
   public final void updateUI() {
      this.formImpl.updateUI();
   }

   @Override
   public final void paint(Graphics graphics) {
      this.formImpl.paint(graphics);
   }

   @Override
   public final void repaint(long time, int x, int y, int width, int height) {
      // Unlike the no-argument repaint, this overload goes to the superclass rather than formImpl.
      super.repaint(time, x, y, width, height);
   }

   @Override
   public final Component toComponent() {
      return this.formImpl;
   }

   @Override
   public final void repaint() {
      this.formImpl.repaint();
   }

   @Override
   public final void removeComponent(Component component) {
      this.formImpl.remove(component);
   }

   @Override
   public final void addComponent(Component component) {
      this.formImpl.add(component);
   }

   @Override
   public final void setFocusTraversalPolicy(FocusTraversalPolicy policy) {
      this.formImpl.setFocusTraversalPolicy(policy);
   }

   @Override
   public final void setFocusCycleRoot(boolean focusCycleRoot) {
      this.formImpl.setFocusCycleRoot(focusCycleRoot);
   }

   @Override
   public final void revalidate() {
      this.formImpl.revalidate();
   }

   @Override
   public final void invalidate() {
      this.formImpl.invalidate();
   }

   @Override
   public final Color getBackground() {
      return this.formImpl.getBackground();
   }

   @Override
   public final Dimension getPreferredSize() {
      return this.formImpl.getPreferredSize();
   }

   @Override
   public final boolean isEnabled() {
      // Reads the inherited enabled field rather than asking formImpl, which is why setEnabled
      // also calls the superclass.
      return this.enabled;
   }

   @Override
   public final FocusTraversalPolicy getFocusTraversalPolicy() {
      return this.formImpl.getFocusTraversalPolicy();
   }

   @Override
   public final void setEnabled(boolean enabled) {
      // Both calls are needed: formImpl gets the Swing enabled state, and the superclass call
      // keeps the value that isEnabled returns in step.
      this.formImpl.setEnabled(enabled);
      super.setEnabled(enabled);
   }

   @Override
   public final void removeComponentListener(ComponentListener listener) {
      this.formImpl.removeComponentListener(listener);
   }

   @Override
   public final void setName(String name) {
      this.formImpl.setName(name);
   }
}
