/*
 * Renders every JList row with this one check box: NamedItem3 values supply the label and tick
 * state, and every row gets the list's selection or normal colours.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * 通过重写原方法改变JList条目样式为复选框
 * 
 */
final class CheckBoxListCellRenderer extends JCheckBox implements ListCellRenderer {

	public CheckBoxListCellRenderer() {
	}

	@Override
	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// Values of other types keep the text and tick from the previously rendered row, because
		// the same component is returned for every row.
		if(value instanceof NamedItem3) {
			NamedItem3 thisItem = (NamedItem3) value;
			setText(thisItem.text);
			setSelected(thisItem.selected);
			DebugUtil.debug("      " + thisItem.text + "           " + thisItem.selected);
		}
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		return this;
	}
}
