/*
 * Renders each list row as a check box that shows a property item's caption and checked state,
 * coloured by the list's selection colours.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.JCheckList;
import com.vellelia.myerp.common.struct.PropListItem;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public final class CheckListCellRenderer extends JCheckBox implements ListCellRenderer {

	public CheckListCellRenderer(JCheckList checkList) {
   }

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      // The one check box is reused for every row, so a value that is not a property item keeps
      // the previous row's text and check state.
      if (value instanceof PropListItem) {
         PropListItem item = (PropListItem)value;
         this.setText(item.caption);
         this.setSelected(item.selected);
      }

      // Colours are set on every call, whatever the value's type, so a reused row never keeps an
      // earlier row's highlight.
      this.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
      this.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
      return this;
   }
}
