/*
 * Mouse handler for the popup list of a check-list combo box; only the release event does any
 * work. A release inside the square at the left of a list cell flips the checked flag of the
 * list's selected item. After any release, the combo's editor is refreshed with the selected keys
 * and the list is repainted.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.JCheckList;
import com.vellelia.myerp.common.struct.PropListItem;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

final class CheckListMouseListener2 implements MouseListener
{
    private CheckListComboPopup owner;

    private CheckListMouseListener2(CheckListComboPopup owner) {
        this.owner = owner;
    }

    public final void mouseClicked(MouseEvent e) {
    }

    public final void mousePressed(MouseEvent e) {
    }

    public final void mouseReleased(MouseEvent e) {
        if(e.getSource() == owner.list){
            Point pt = e.getPoint();
            int index = owner.list.locationToIndex(pt);
            Rectangle b = owner.list.getCellBounds(index, index);
            if(b != null){
                // Shrinking the cell bounds to a square as wide as the cell is tall gives the
                // check-box area. For a 200×20 cell, only x offsets 0 to 19 toggle the item.
                b.width = b.height;
                // 点击落在左侧勾选框区域时切换选中状态
                if(b.contains(pt)){
                    int selected = owner.list.getSelectedIndex();
                    JCheckList checkItems = owner.owner;
                    ((PropListItem) checkItems.getItemAt(selected)).selected = !((PropListItem) checkItems.getItemAt(selected)).selected;

                    if(owner.comboBox.isEditable() && owner.comboBox.getEditor() != null){
                    	owner.comboBox.configureEditor(owner.comboBox.getEditor(), owner.comboBox.getSelectedItem());
                    }
                }
            }
        }

        // This runs after every release, including ones from another source or outside the box, so
        // the editor text keeps tracking the selected keys.
        owner.checkList.getEditor().setItem(owner.checkList.getSelectedKeys());
        owner.checkList.setBackground(Color.red);

        owner.list.repaint();
    }

    public final void mouseEntered(MouseEvent e) {
    }

    public final void mouseExited(MouseEvent e) {
    }

	/**
	 * Package-visible entry point that delegates to the private constructor; the marker byte is
	 * ignored.
	 */
	CheckListMouseListener2(CheckListComboPopup owner, byte marker) {
		this(owner);
	}
}
