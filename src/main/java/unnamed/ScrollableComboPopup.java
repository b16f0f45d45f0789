/*
 * Combo popup whose list can scroll sideways as well as up and down when items are wider than the
 * combo box. show syncs the list selection with the combo and sizes the scroller to the combo's
 * width and to the height of its maximum row count. It adds room for a horizontal bar when the
 * list is wider, then shows the popup just below the combo.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.plaf.basic.BasicComboPopup;

public final class ScrollableComboPopup extends BasicComboPopup {
   public ScrollableComboPopup(JComboBox comboBox) {
      super(comboBox);
   }
   /**
    * This replaces the basic popup's scroller so that a horizontal bar appears when needed.
    */
   protected final JScrollPane createScroller() {
      return new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
   } 
 
   public final void show() {
      int selectedIndex = comboBox.getSelectedIndex();
      // With no combo selection, the list selection is cleared rather than set to index -1.
      if (selectedIndex == -1) {
         list.clearSelection();
      } else {
         list.setSelectedIndex(selectedIndex);
         list.ensureIndexIsVisible(selectedIndex);
      }
 
      Insets insets = getInsets();
      int desiredWidth = list.getPreferredSize().width + insets.left + insets.right;
      Dimension popupSize = new Dimension(comboBox.getWidth(), getPopupHeightForRowCount(comboBox.getMaximumRowCount()));
 
      // leave room for the horizontal scroll bar when the list is wider than the combo box
      if (desiredWidth > popupSize.width) {
         popupSize.height += scroller.getHorizontalScrollBar().getPreferredSize().height;
      }
      // Setting the maximum, preferred and minimum sizes to the same value stops the layout from
      // shrinking or stretching the scroller.
      scroller.setMaximumSize(popupSize);
      scroller.setPreferredSize(popupSize);
      scroller.setMinimumSize(popupSize);
 
      list.revalidate();
      // A y offset equal to the combo's height places the popup directly under it.
      show(comboBox, 0, comboBox.getHeight());
   }
}
