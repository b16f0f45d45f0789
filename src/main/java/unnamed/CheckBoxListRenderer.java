/*
 * List cell renderer that draws every cell with this one check box. For a KeyLabelPair value it
 * shows the label and the checked flag, and for any value it applies the list's selection or
 * normal colours.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * list给item加复选框的渲染器
 */
public final class CheckBoxListRenderer extends JCheckBox implements ListCellRenderer {
    @Override
    public final Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) 
    {

        // Other values keep the text and check state of the cell rendered before them, because the
        // same component is reused for every cell.
        if (value instanceof KeyLabelPair) {
            KeyLabelPair keyLabelPair=(KeyLabelPair)value;
            setText(keyLabelPair.label);
            setSelected(keyLabelPair.checked);
        }
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());

        return this;
    }
}
