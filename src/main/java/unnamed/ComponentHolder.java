/*
 * Pairs a TabButton with the JComponent it owns; the TabbedPanel argument is not stored.
 */
package unnamed;

import javax.swing.JComponent;

final class ComponentHolder {
   public TabButton owner = null;
   public JComponent component = null;

   public ComponentHolder(TabbedPanel panel, TabButton owner, JComponent component) {
      this.owner = owner;
      this.component = component;
   }
}
