/*
 * Combo-box popup built on BasicComboPopup that exposes its protected scroll pane through a public
 * getter. The constructor passes only the combo box to the base class, and the two overrides just
 * call the base methods.
 */
package unnamed;

import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.plaf.basic.BasicComboPopup;

final class ComboPopupView extends BasicComboPopup {
   protected final void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
      super.firePropertyChange(propertyName, oldValue, newValue);
   }

   public ComboPopupView(DatePopup popup, JComboBox comboBox) {
      super(comboBox);
   }

   /**
    * Returns BasicComboPopup's scroller, the scroll pane that holds the popup list.
    */
   public final JScrollPane getScroller() {
      return this.scroller;
   }

   protected final ItemListener createItemListener() {
      return super.createItemListener();
   }
}
